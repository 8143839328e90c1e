/*
 * Parcelable carrier of four values about a reported photo, written and read as four ints in a
 * fixed order. The companion holds its result key and the from codes.
 */
package com.dordevik.dordevik.operation

import android.os.Parcel
import android.os.Parcelable

/**
 * Where a reported photo was opened from (from: EXPLORE_FEED, PORTFOLIO_GALLERY or NOTIFICATION);
 * PhotoReportActivity hands it back under REPORT_PHOTO_AUX in its result.
 */
class ReportPhotoAux(var isMyPhoto: Boolean, var idBrand: Int, var idUser: Int, var from: Int) : Parcelable {

    private constructor(parcel: Parcel) : this(parcel.readInt() == 1, parcel.readInt(), parcel.readInt(), parcel.readInt())

    /**
     * Write order must match the private constructor's read order: isMyPhoto as 1 or 0, then
     * idBrand, idUser and from.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (isMyPhoto) 1 else 0)
        dest.writeInt(idBrand)
        dest.writeInt(idUser)
        dest.writeInt(from)
    }

    override fun describeContents() = 0

    companion object {
        const val REPORT_PHOTO_AUX = "com.dordevik.dordevik.REPORT_PHOTO_AUX"
        const val EXPLORE_FEED = 1
        const val PORTFOLIO_GALLERY = 2
        const val NOTIFICATION = 3

        @JvmField
        val CREATOR = object : Parcelable.Creator<ReportPhotoAux> {
            override fun createFromParcel(parcel: Parcel) = ReportPhotoAux(parcel)
            override fun newArray(size: Int) = arrayOfNulls<ReportPhotoAux>(size)
        }
    }
}
