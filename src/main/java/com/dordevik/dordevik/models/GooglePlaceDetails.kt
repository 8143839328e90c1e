/*
 * Gathers a place's name, geometry and address components, and getAdress sorts the components into
 * street, colonia, postal code, city, state and country fields that are read back through the
 * getters. Call getAdress before the getters, which return empty strings for anything unset.
 * getCodpost, getCiudad, getEstado and getPais also store that empty string in their field.
 */
package com.dordevik.dordevik.models

import android.util.Log

class GooglePlaceDetails {
    private var calle: String? = null

    private var colonia: String? = null
    var name: String? = null
    private var delegacion: String? = null
    private var codpost: String? = null
    private var ciudad: String? = null
    private var estado: String? = null
    private var pais: String? = null
    var address_components: ArrayList<GoogleAdressComponets>? = null
        get() = field
        set(value) {
            field = value
        }
    var geometry: GoogleGeometry = GoogleGeometry()
        get() = field
        set(value) {
            field = value
        }

    fun getCalle(): String{
        // Returns "" for a null street without storing it, unlike the postal code, city, state and
        // country getters.
        return if (calle == null) "" else this.calle!!
    }

    fun getColonia(): String{
        return if (colonia == null) "" else this.colonia!!
    }

    fun getDelegacion(): String{
        return if (delegacion == null) "" else this.delegacion!!
    }

    fun getCodpost(): String{
        // Storing "" does no harm here, because getAdress sets the postal code whether or not it
        // is null.
        if (codpost == null){
            codpost = ""
        }
        return this.codpost!!
    }

    fun getCiudad(): String{
        // Once this stores "", getAdress no longer fills the city, since it only writes ciudad
        // while it is null.
        if (ciudad == null){
           ciudad = ""
        }
        return this.ciudad!!
    }
    fun getEstado(): String{
        if (estado == null){
            estado = ""
        }
        return this.estado!!
    }
    fun getPais(): String{
        if (pais == null){
            pais = ""
        }
        return this.pais!!
    }

     /**
      * Each component is matched by its first type only. Street, colonia and ciudad keep the first
      * match. Postal code, state and country keep the last. An empty or missing list sets nothing.
      */
     fun getAdress() {
         if ((address_components?.size ?: 0) > 0) {
             address_components?.let {
                 for (component in it){
                     // A null types list gives null and matches no branch; an empty list makes
                     // get(0) throw.
                     when(component.types?.get(0)){

                         "street_address"        -> if (calle == null) calle = component.long_name
                         "route"                 -> if (calle == null) calle = component.long_name
                         "sublocality_level_1"   -> if (colonia == null) colonia = component.long_name
                         "neighborhood"          -> if (colonia == null) colonia = component.long_name
                         "postal_code"           -> codpost = component.long_name
                         "administrative_area_level_2" -> if (ciudad == null) ciudad = component.long_name
                         "locality"                    -> if (ciudad == null) ciudad = component.long_name
                         "administrative_area_level_1" -> estado = component.long_name
                         "country"                     -> pais = component.long_name
                     }
                     Log.d("","")
                 }


             }
         }


     }
}
