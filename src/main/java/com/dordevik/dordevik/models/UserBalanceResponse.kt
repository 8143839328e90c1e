/*
 * Carries three PhotoUserBalance lists (requested, payed, pending), two totals and a paypal_mail
 * string across Android components as a Parcelable. The Parcel constructor and writeToParcel must
 * keep the same six-field order, and each nested list is rebuilt through PhotoUserBalance.CREATOR.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class UserBalanceResponse : Parcelable {
    var requested: ArrayList<PhotoUserBalance>? = null
    var requested_total: Int = 0
    var paypal_mail: String? = null
    var payed: ArrayList<PhotoUserBalance>? = null
    var pending_total: Int = 0
    var pending: ArrayList<PhotoUserBalance>? = null

    /**
     * Protected and the only constructor, so outside code gets instances only through CREATOR. A
     * list written as null by writeTypedList comes back null from createTypedArrayList.
     */
    protected constructor(`in`: Parcel) {
        requested = `in`.createTypedArrayList(PhotoUserBalance.CREATOR)
        requested_total = `in`.readInt()
        paypal_mail = `in`.readString()
        payed = `in`.createTypedArrayList(PhotoUserBalance.CREATOR)
        pending_total = `in`.readInt()
        pending = `in`.createTypedArrayList(PhotoUserBalance.CREATOR)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedList(requested)
        dest.writeInt(requested_total)
        dest.writeString(paypal_mail)
        dest.writeTypedList(payed)
        dest.writeInt(pending_total)
        dest.writeTypedList(pending)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        var CREATOR: Parcelable.Creator<UserBalanceResponse> = object : Parcelable.Creator<UserBalanceResponse> {
            override fun createFromParcel(`in`: Parcel): UserBalanceResponse {
                return UserBalanceResponse(`in`)
            }

            override fun newArray(size: Int): Array<UserBalanceResponse?> {
                return arrayOfNulls<UserBalanceResponse>(size)
            }
        }
    }
}
