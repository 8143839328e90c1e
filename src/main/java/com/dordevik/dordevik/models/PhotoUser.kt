/*
 * Holds one photo with its metadata, counters, owner, address and tags, and moves it between
 * Android components as a Parcelable. Secondary constructors build partial photos from
 * PhotoMission or RecommendedUserPhoto objects, copying only the id, one image size and, for
 * missions, the owner. writeToParcel and the Parcel constructor share one fixed field order that
 * must stay in step. The server date stays a raw string and is parsed to a Date only when read
 * through getDate_server.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable
import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.util.Date

class PhotoUser : Parcelable {
    var id_photo: Int = 0
    var str_title: String? = null
    var str_classification: String? = null
    var original: String? = null
    var micro: String? = null
    var medium: String? = null
    var watermark: String? = null
    var date_upload: String? = null
    var int_status: Int = 0
    var id_license: Int = 0
    var int_numphoto: Int = 0
    var int_width: Int = 0
    var int_height: Int = 0
    var flt_price: Int = 0
    var int_totalrate: Int = 0
    var has_my_like: Boolean = false
    var likes: Int = 0
    var comments: Int = 0
    var my_winner: Int = 0
    var my_download: Int = 0
    var the_original: Int = 0
    var views: Int = 0
    var user: MyUserDataResponse? = null
    var address: Address? = null
    var tags: ArrayList<TbPhotosTags>? = arrayListOf()
    /**
     * Kept private so it is reached only through getDate_server and setDate_server; it is also the
     * last field written to and read from the Parcel.
     */
    private var date_server: String? = null

    /**
     * Convierte la categoria en formato string a un número
     *
     * @return los valores de las cateogrias dordevik
     */
    val categoryId: Int
        get() {
            // Maps the Spanish category label to its numeric id by exact string match; a null or
            // unknown label, or one differing in spelling or case, yields 1, the same as the first
            // category, so "Viajes" gives 16 but "viajes" gives 1.
            when (str_classification) {
                "Animales y mascotas" -> return 1
                "Arquitectura y Edificios" -> return 2
                "Arte y Entretenimiento" -> return 3
                "Belleza y Salud" -> return 4
                "Celebraciones y Vacaciones" -> return 5
                "Ciencia y Medicina" -> return 6
                "Comida y Bebidas" -> return 7
                "Conceptos e Ideas" -> return 8
                "Deportes y Acondicionamiento" -> return 9
                "Estilo de vida y Gente" -> return 10
                "Industria" -> return 11
                "Naturaleza" -> return 12
                "Negocios" -> return 13
                "Tecnología" -> return 14
                "Transportes" -> return 15
                "Viajes" -> return 16
                else -> return 1
            }
        }

    /**
     * Parses the stored string through UtilitiesDordevik.ConvertStringToDate; date_server must be
     * non-null first, since the !! throws NullPointerException when it is null.
     */
    fun getDate_server(): Date? {
        return UtilitiesDordevik.ConvertStringToDate(date_server!!)
    }

    fun setDate_server(date_server: String?) {
        this.date_server = date_server
    }

    constructor()

    constructor(id_photo: Int, micro: String) {
        this.id_photo = id_photo
        this.micro = micro
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side without the other shifts every later read. The like flag comes back from
     * a single byte where any nonzero value means true.
     */
    protected constructor(`in`: Parcel) {
        id_photo = `in`.readInt()
        str_title = `in`.readString()
        str_classification = `in`.readString()
        original = `in`.readString()
        micro = `in`.readString()
        medium = `in`.readString()
        watermark = `in`.readString()
        date_upload = `in`.readString()
        int_status = `in`.readInt()
        id_license = `in`.readInt()
        int_numphoto = `in`.readInt()
        int_width = `in`.readInt()
        int_height = `in`.readInt()
        flt_price = `in`.readInt()
        int_totalrate = `in`.readInt()
        has_my_like = `in`.readByte().toInt() != 0
        likes = `in`.readInt()
        comments = `in`.readInt()
        my_winner = `in`.readInt()
        my_download = `in`.readInt()
        the_original = `in`.readInt()
        views = `in`.readInt()
        user = `in`.readParcelable(MyUserDataResponse::class.java.classLoader)
        address = `in`.readParcelable(Address::class.java.classLoader)
        tags = `in`.createTypedArrayList(TbPhotosTags.CREATOR)
        date_server = `in`.readString()
    }

    constructor(photoMission: PhotoMission) {
        this.id_photo = photoMission.id_photo
        this.micro = photoMission.micro

        // The owner is built only for a positive user id, so a mission with id_user 0 leaves user
        // null and callers must handle that.
        if (photoMission.id_user > 0) {
            user = MyUserDataResponse()
            user!!.id_user = photoMission.id_user
            user!!.str_firstname = photoMission.name
            user!!.str_prophoto = photoMission.profile_photo
        }
    }

    /**
     * Copies only the id and the medium image; micro and every other field keep their defaults.
     */
    constructor(recommendedUserPhoto: RecommendedUserPhoto) {
        this.id_photo = recommendedUserPhoto.id_photo
        this.medium = recommendedUserPhoto.medium
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_photo)
        dest.writeString(str_title)
        dest.writeString(str_classification)
        dest.writeString(original)
        dest.writeString(micro)
        dest.writeString(medium)
        dest.writeString(watermark)
        dest.writeString(date_upload)
        dest.writeInt(int_status)
        dest.writeInt(id_license)
        dest.writeInt(int_numphoto)
        dest.writeInt(int_width)
        dest.writeInt(int_height)
        dest.writeInt(flt_price)
        dest.writeInt(int_totalrate)
        // Stores the Boolean as one byte, 1 or 0, because the Parcel constructor reads it back
        // with readByte.
        dest.writeByte((if (has_my_like) 1 else 0).toByte())
        dest.writeInt(likes)
        dest.writeInt(comments)
        dest.writeInt(my_winner)
        dest.writeInt(my_download)
        dest.writeInt(the_original)
        dest.writeInt(views)
        dest.writeParcelable(user, flags)
        dest.writeParcelable(address, flags)
        dest.writeTypedList(tags)
        dest.writeString(date_server)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        val PHOTO_DELETED = 0

        @JvmField
        val CREATOR: Parcelable.Creator<PhotoUser> = object : Parcelable.Creator<PhotoUser> {
            override fun createFromParcel(`in`: Parcel): PhotoUser {
                return PhotoUser(`in`)
            }

            override fun newArray(size: Int): Array<PhotoUser?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Builds one PhotoUser per mission in list order through the PhotoMission constructor; an
         * empty list gives an empty result.
         */
        fun convertPhotoMissionToPhotoUser(listPhotoMission: ArrayList<PhotoMission>): ArrayList<PhotoUser> {
            val photos = ArrayList<PhotoUser>()
            for (i in listPhotoMission.indices) {
                val photoMission = listPhotoMission[i]
                photos.add(PhotoUser(photoMission))
            }

            return photos
        }
    }
}
