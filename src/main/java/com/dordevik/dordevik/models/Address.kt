/*
 * Holds the parts of a postal address plus its coordinates, builds two display strings from them,
 * and can be written to an Android Parcel. location returns the single most specific filled part,
 * while addressToString joins every filled part with commas. The Parcel constructor reads values
 * by position, so it must keep writeToParcel's field order.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class Address() : Parcelable {
    var str_street: String? = null
    var str_neighborhood: String? = null
    var str_substate: String? = null
    var str_zip: String? = null
    var str_state: String? = null
    var str_city: String? = null
    var str_country: String? = null
    var flt_longitude: Float = 0.toFloat()
    var flt_latitude: Float = 0.toFloat()

    val location: String
        get() {
            // Checks street, city, then state, and skips any that are null or empty. Country is
            // returned whenever it is non-null, even if empty. Example: street null and city
            // "Lyon" gives "Lyon".
            return if (str_street != null && str_street!!.length > 0 && str_street != "")
                str_street!!
            else if (str_city != null && str_city!!.length > 0 && str_city != "")
                str_city!!
            else if (str_state != null && str_state!!.length > 0 && str_state != "")
                str_state!!
            else if (str_country != null)
                str_country!!
            else
                ""
        }

    val addressToString: String
        get() {
            // Parts are joined with '|' and turned into ", " at the end. Example: street "Main
            // St", city "Lyon" and country "France" give "Main St, Lyon, France".
            var str_address = if (str_street != null && str_street!!.length > 0) str_street!! else ""

            if (str_city != null && str_city!!.length > 0)
                str_address += '|'.toString() + str_city!!

            if (str_state != null && str_state!!.length > 0)
                str_address += '|'.toString() + str_state!!

            if (str_country != null && str_country!!.length > 0) {

                // When no earlier part was added, country stands alone with no separator in front.
                if (str_address.isEmpty())
                    str_address = str_country!!
                else
                    str_address += '|'.toString() + str_country!!

            }
            // trim drops leading and trailing characters at or below a space before the separators
            // are replaced.
            return str_address.trim { it <= ' ' }.replace("|", ", ")
        }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this() {
        str_street = parcel.readString()
        str_neighborhood = parcel.readString()
        str_substate = parcel.readString()
        str_zip = parcel.readString()
        str_state = parcel.readString()
        str_city = parcel.readString()
        str_country = parcel.readString()
        flt_longitude = parcel.readFloat()
        flt_latitude = parcel.readFloat()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(str_street)
        parcel.writeString(str_neighborhood)
        parcel.writeString(str_substate)
        parcel.writeString(str_zip)
        parcel.writeString(str_state)
        parcel.writeString(str_city)
        parcel.writeString(str_country)
        parcel.writeFloat(flt_longitude)
        parcel.writeFloat(flt_latitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        var CREATOR: Parcelable.Creator<Address> = object : Parcelable.Creator<Address> {
            override fun createFromParcel(parcel: Parcel): Address {
                return Address(parcel)
            }

            override fun newArray(size: Int): Array<Address?> {
                return arrayOfNulls(size)
            }
        }
    }
}
