/*
 * Describes a brand with its owner, texts, links, counters and status flags; Gson can fill it from
 * JSON, and it can be written to an Android Parcel. The three-argument constructor builds a
 * minimal entry holding only an id, a name and a selection flag. Both booleans, including
 * isSelected, travel in the parcel as single bytes. The Parcel constructor reads values by
 * position, so it must follow writeToParcel's order exactly.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class BrandsResponse : Parcelable {
    var id_brand: Int = 0
    var id_sector: Int = 0
    var owner_id: Int = 0
    var owner_name: String? = null
    var str_name: String? = null
    var str_logo: String? = null
    var str_url: String? = null
    var str_image: String? = null
    var str_description: String? = null
    var str_comment: String? = null
    var str_terms: String? = null
    var visits: Int = 0
    var id_country: Int = 0
    var int_priority: Int = 0
    var int_status: Int = 0
    /**
     * Gson maps the JSON key "bool_anonymous" onto this is-prefixed property.
     */
    @SerializedName("bool_anonymous")
    var isBool_anonymous: Boolean = false
    var date_creation: String? = null
    var user: String? = null
    var photo_random: String? = null
    var total_likes: Int = 0
    var total_users: Int = 0
    var total_photos: Int = 0
    var total_photos_selected: Int = 0
    var total_views: Int = 0
    var isSelected: Boolean = false

    constructor() {}

    /**
     * Only id, name and selection are set; every other field keeps its default of 0, null or
     * false.
     */
    constructor(id_brand: Int, str_name: String, isSelected: Boolean) {
        this.id_brand = id_brand
        this.str_name = str_name
        this.isSelected = isSelected
    }

    /**
     * Protected, so other code rebuilds instances through CREATOR. Reads follow writeToParcel
     * field by field, and any mismatch would shift every later value.
     */
    protected constructor(parcel: Parcel) {
        id_brand = parcel.readInt()
        id_sector = parcel.readInt()
        owner_id = parcel.readInt()
        owner_name = parcel.readString()
        str_name = parcel.readString()
        str_logo = parcel.readString()
        str_url = parcel.readString()
        str_image = parcel.readString()
        str_description = parcel.readString()
        str_comment = parcel.readString()
        str_terms = parcel.readString()
        visits = parcel.readInt()
        id_country = parcel.readInt()
        int_priority = parcel.readInt()
        int_status = parcel.readInt()
        // A byte of 0 means false; any other value reads as true.
        isBool_anonymous = parcel.readByte().toInt() != 0
        date_creation = parcel.readString()
        user = parcel.readString()
        photo_random = parcel.readString()
        total_likes = parcel.readInt()
        total_users = parcel.readInt()
        total_photos = parcel.readInt()
        total_photos_selected = parcel.readInt()
        total_views = parcel.readInt()
        isSelected = parcel.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_brand)
        dest.writeInt(id_sector)
        dest.writeInt(owner_id)
        dest.writeString(owner_name)
        dest.writeString(str_name)
        dest.writeString(str_logo)
        dest.writeString(str_url)
        dest.writeString(str_image)
        dest.writeString(str_description)
        dest.writeString(str_comment)
        dest.writeString(str_terms)
        dest.writeInt(visits)
        dest.writeInt(id_country)
        dest.writeInt(int_priority)
        dest.writeInt(int_status)
        // Writes 1 or 0, matching the byte read back in the Parcel constructor.
        dest.writeByte((if (isBool_anonymous) 1 else 0).toByte())
        dest.writeString(date_creation)
        dest.writeString(user)
        dest.writeString(photo_random)
        dest.writeInt(total_likes)
        dest.writeInt(total_users)
        dest.writeInt(total_photos)
        dest.writeInt(total_photos_selected)
        dest.writeInt(total_views)
        dest.writeByte((if (isSelected) 1 else 0).toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BrandsResponse> = object : Parcelable.Creator<BrandsResponse> {
            override fun createFromParcel(`in`: Parcel): BrandsResponse {
                return BrandsResponse(`in`)
            }

            override fun newArray(size: Int): Array<BrandsResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
