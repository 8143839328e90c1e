/*
 * Carries a mission's id, title, winning photo id and two photo strings as a Parcelable.
 * writeToParcel writes int, string, int, string, string, and the Parcel constructor reads them
 * back in that order, so the two must change together.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class UserMission : Parcelable {
    var id_mission: Int = 0
    var title: String? = null
    var id_photowinner: Int = 0
    var photo_micro: String? = null
    var photo_medium: String? = null

    /**
     * Protected and the only constructor, so instances are built only through CREATOR or inside
     * this class.
     */
    protected constructor(`in`: Parcel) {
        id_mission = `in`.readInt()
        title = `in`.readString()
        id_photowinner = `in`.readInt()
        photo_micro = `in`.readString()
        photo_medium = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_mission)
        dest.writeString(title)
        dest.writeInt(id_photowinner)
        dest.writeString(photo_micro)
        dest.writeString(photo_medium)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UserMission> = object : Parcelable.Creator<UserMission> {
            override fun createFromParcel(`in`: Parcel): UserMission {
                return UserMission(`in`)
            }

            // Returns a null-filled array that the framework fills when unparceling arrays of
            // UserMission.
            override fun newArray(size: Int): Array<UserMission?> {
                return arrayOfNulls(size)
            }
        }
    }
}
