/*
 * Represents one row of a balance list, either a photo transaction or a header or footer, and
 * passes it between components as a Parcelable. The type field tells the row kind; header and
 * footer rows carry a title and a total string, while item rows carry photo and payment data. Item
 * rows can be made in bulk from PhotoUser objects, which fill only status, photo id, title and
 * thumbnail.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class PhotoUserBalance : Parcelable {
    var id_transaction: Int = 0
    var id_status: Int = 0
    var id_photo: Int = 0
    var id_dispersion: Int = 0
    var photo_title: String? = null
    var photo_micro: String? = null
    var price: Int = 0
    var dbl_ammount: Float = 0.toFloat()
    var dispersion_total: Int = 0
    var sold_date: String? = null
    var date_request: String? = null
    var date_dispersion: String? = null
    var cutoff_date: String? = null
    var pay_date: String? = null
    var headerTitle: String? = null
    /**
     * Defaults to TYPE_ITEM, so every row built from a PhotoUser is an item; only the
     * three-argument constructor or a Parcel sets another kind.
     */
    var type = TYPE_ITEM
    var total_price: String? = null

    /**
     * Reads fields in the same order writeToParcel writes them, which puts type, total_price and
     * headerTitle last regardless of declaration order; the two sides must change together.
     */
    protected constructor(`in`: Parcel) {
        id_transaction = `in`.readInt()
        id_status = `in`.readInt()
        id_photo = `in`.readInt()
        id_dispersion = `in`.readInt()
        photo_title = `in`.readString()
        photo_micro = `in`.readString()
        price = `in`.readInt()
        dbl_ammount = `in`.readFloat()
        dispersion_total = `in`.readInt()
        sold_date = `in`.readString()
        date_request = `in`.readString()
        date_dispersion = `in`.readString()
        cutoff_date = `in`.readString()
        pay_date = `in`.readString()
        type = `in`.readInt()
        total_price = `in`.readString()
        headerTitle = `in`.readString()
    }

    /**
     * Takes status from the photo's int_status and sets price to 0; transaction, dispersion,
     * amount and date fields stay at their defaults.
     */
    constructor(photo: PhotoUser) {
        this.id_status = photo.int_status
        this.id_photo = photo.id_photo
        this.photo_title = photo.str_title
        this.photo_micro = photo.micro
        this.price = 0
    }

    constructor(headerTitle: String, total_price: String, type: Int) {
        this.headerTitle = headerTitle
        this.total_price = total_price
        this.type = type
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_transaction)
        dest.writeInt(id_status)
        dest.writeInt(id_photo)
        dest.writeInt(id_dispersion)
        dest.writeString(photo_title)
        dest.writeString(photo_micro)
        dest.writeInt(price)
        dest.writeFloat(dbl_ammount)
        dest.writeInt(dispersion_total)
        dest.writeString(sold_date)
        dest.writeString(date_request)
        dest.writeString(date_dispersion)
        dest.writeString(cutoff_date)
        dest.writeString(pay_date)
        dest.writeInt(type)
        dest.writeString(total_price)
        dest.writeString(headerTitle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        var TYPE_HEADER = 0
        var TYPE_ITEM = 1
        var TYPE_FOOTER = 2

        @JvmField
        val CREATOR: Parcelable.Creator<PhotoUserBalance> = object : Parcelable.Creator<PhotoUserBalance> {
            override fun createFromParcel(`in`: Parcel): PhotoUserBalance {
                return PhotoUserBalance(`in`)
            }

            override fun newArray(size: Int): Array<PhotoUserBalance?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Wraps each photo, in input order, into an item row; the result has no header or footer
         * rows, and an empty input gives an empty list.
         */
        fun ConvertArrayToListPhotoUserBalance(listPhotoUser: ArrayList<PhotoUser>): ArrayList<PhotoUserBalance> {
            val listPUB = ArrayList<PhotoUserBalance>()

            for (photoUser in listPhotoUser) {
                listPUB.add(PhotoUserBalance(photoUser))
            }
            return listPUB

        }
    }
}
