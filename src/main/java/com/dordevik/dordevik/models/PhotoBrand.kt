/*
 * A brand photo record that is passed between Android components as a Parcelable. The parcel
 * constructor reads fields in exactly the order that writeToParcel writes them, so a new field has
 * to go in the same place in both. Setting user also copies that user's id into id_user.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable
import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.util.Date

class PhotoBrand : Parcelable {

    /**
     * id_photo, id_brand and micro have no initializer, so every constructor must assign them; the
     * three-argument constructor sets only these three.
     */
    var id_photo: Int
    var id_brand: Int
    var id_user: Int = 0
    var str_title: String? = null
    var micro: String?
    var medium: String? = null
    var watermark: String? = null
    var date_upload: String? = null
    var status: String? = null
    var int_category: Int = 0
    var int_width: Int = 0
    var int_height: Int = 0
    var int_views: Int = 0
    var lobs: Int = 0
    var has_my_lob: Boolean = false
    var tags = ArrayList<TbPhotosTags>()

    var user: MyUserDataResponse? = null
        set(user) {
            field = user
            if (user != null)
                this.id_user = user.id_user
        }

    var address: Address? = null

    /**
     * Kept private and read only through getDate_server, which parses it and throws if it was
     * never set.
     */
    private var date_server: String? = null

    fun getDate_server(): Date? {
        return UtilitiesDordevik.ConvertStringToDate(date_server!!)
    }

    fun setDate_server(date_server: String) {
        this.date_server = date_server
    }

    /**
     * Read order mirrors writeToParcel, including id_user before id_brand. Because user is
     * assigned through its setter, a non-null parceled user then overwrites the id_user read just
     * before.
     */
    constructor(pc: Parcel) {
        id_photo = pc.readInt()
        id_user = pc.readInt()
        id_brand = pc.readInt()
        str_title = pc.readString()
        micro = pc.readString()
        medium = pc.readString()
        watermark = pc.readString()
        date_upload = pc.readString()
        status = pc.readString()
        int_category = pc.readInt()
        int_width = pc.readInt()
        int_height = pc.readInt()
        int_views = pc.readInt()
        lobs = pc.readInt()
        // The boolean travels as one byte, and any nonzero value reads as true.
        has_my_lob = pc.readByte().toInt() != 0
        user = pc.readParcelable(MyUserDataResponse::class.java.classLoader)
        address = pc.readParcelable(Address::class.java.classLoader)
        // Fills the existing tags list, which starts empty from its initializer.
        pc.readTypedList(tags, TbPhotosTags.CREATOR)
        date_server = pc.readString()
    }

    constructor(id_photo: Int, id_brand: Int, micro: String) {
        this.id_photo = id_photo
        this.id_brand = id_brand
        this.micro = micro
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_photo)
        dest.writeInt(id_user)
        dest.writeInt(id_brand)
        dest.writeString(str_title)
        dest.writeString(micro)
        dest.writeString(medium)
        dest.writeString(watermark)
        dest.writeString(date_upload)
        dest.writeString(status)
        dest.writeInt(int_category)
        dest.writeInt(int_width)
        dest.writeInt(int_height)
        dest.writeInt(int_views)
        dest.writeInt(lobs)
        // Writes 1 or 0 as a single byte, matching the byte read in the parcel constructor.
        dest.writeByte((if (has_my_lob) 1 else 0).toByte())
        dest.writeParcelable(user, flags)
        dest.writeParcelable(address, flags)
        dest.writeTypedList(tags)
        dest.writeString(date_server)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<PhotoBrand> = object : Parcelable.Creator<PhotoBrand> {
            override fun createFromParcel(pc: Parcel): PhotoBrand {
                return PhotoBrand(pc)
            }

            override fun newArray(size: Int): Array<PhotoBrand?> {
                return arrayOfNulls(size)
            }
        }
    }
}
