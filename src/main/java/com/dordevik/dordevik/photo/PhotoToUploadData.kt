/*
 * Plain serializable holder of one photo's upload fields, passed between screens and the queue.
 * The 24-argument constructor delegates to the 17-argument one, then sets the user and address
 * fields that one lacks. The 17-argument constructor fills the rest on top of the empty
 * constructor's defaults. Fields that no constructor sets stay null or 0.
 */
package com.dordevik.dordevik.photo

import java.io.Serializable

/**
 * A photo on its way up: filled by the picker and the upload form, queued as a row of
 * DordevikDBHandler and handed to BackgroundUploadService.
 */
class PhotoToUploadData() : Serializable {
    var photoId: String? = null
    var path: String? = null
    var title: String? = null
    var tags: List<String>? = null
    var latitude = 0.0
    var longitude = 0.0
    /**
     * The upload form stores the category number here as text.
     */
    var classification: String? = null
    var category = 0
    var userID = 0
    /**
     * Address parts. The upload form fills them from a chosen place, or fills only pais from the
     * typed text when no place is chosen.
     */
    var calle: String? = null
    var colonia: String? = null
    var delegacion: String? = null
    var estado: String? = null
    var codpost: String? = null
    var ciudad: String? = null
    var pais: String? = null
    /** Numeric text; the data step is sent only when it is set. */
    var license: String? = null
    var elementNumber = 0
    var sectionNumber = 0
    /**
     * Constructors take Float and truncate it, so 1080.9 becomes 1080.
     */
    var width = 0
    var height = 0
    var metadata: String? = null
    var brandID = 0
    var brandName: String? = null
    /**
     * Neither constructor sets this field.
     */
    var missionName: String? = null

    /** The address state, as the brand photo save reads it. */
    val state: String? get() = estado

    /**
     * estado is passed down to the 17-argument constructor; the other address fields are set here
     * after it runs.
     */
    constructor(photoId: String?, path: String?, title: String?, tags: List<String>?, latitude: Double, longitude: Double,
                classification: String?, category: Int, userID: Int, calle: String?, colonia: String?, delegacion: String?,
                estado: String?, codpost: String?, ciudad: String?, pais: String?, license: String?, elementNumber: Int,
                sectionNumber: Int, width: Float, height: Float, metadata: String?, brandID: Int, brandName: String?) :
            this(photoId, path, title, tags, latitude, longitude, classification, category, estado, license, elementNumber,
                sectionNumber, width, height, metadata, brandID, brandName) {
        this.userID = userID
        this.calle = calle
        this.colonia = colonia
        this.delegacion = delegacion
        this.codpost = codpost
        this.ciudad = ciudad
        this.pais = pais
    }

    /**
     * Leaves userID and every address field except estado at their defaults.
     */
    constructor(photoId: String?, path: String?, title: String?, tags: List<String>?, latitude: Double, longitude: Double,
                classification: String?, category: Int, estado: String?, license: String?, elementNumber: Int,
                sectionNumber: Int, width: Float, height: Float, metadata: String?, brandID: Int, brandName: String?) : this() {
        this.photoId = photoId
        this.path = path
        this.title = title
        this.tags = tags
        this.latitude = latitude
        this.longitude = longitude
        this.classification = classification
        this.category = category
        this.estado = estado
        this.license = license
        this.elementNumber = elementNumber
        this.sectionNumber = sectionNumber
        this.width = width.toInt()
        this.height = height.toInt()
        this.metadata = metadata
        this.brandID = brandID
        this.brandName = brandName
    }
}
