/*
 * One item of a photo mission list: a placed photo, a winning photo with its author's details, or
 * a title row, told apart by typeHolder. The companion object is itself the Parcelable creator and
 * also holds the typeHolder constants. Parcel fields are read back in the order writeToParcel
 * writes them, and each secondary constructor first runs the empty primary one and then overwrites
 * its defaults.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class PhotoMission(): Parcelable{

    companion object CREATOR: Parcelable.Creator<PhotoMission> {

        /**
         * Values stored in typeHolder to pick how an item is shown.
         */
        const val TYPE_PODIUM = 1
        const val TYPE_WIN = 2
        const val TYPE_WIN_TITLE = 3

        override fun createFromParcel(parcel: Parcel): PhotoMission {
            return PhotoMission(parcel)
        }

        override fun newArray(size: Int): Array<PhotoMission?> {
            return arrayOfNulls(size)
        }
    }

    var micro: String? = null
    var medium: String? = null
    var id_photo: Int = 0
    /**
     * Nullable, so it is written with writeValue, which keeps null distinct from a number.
     */
    var place: Int? = null
    var typeHolder: Int = 0
    var titleInList: String = ""

    //For photo winner
    var id_user: Int = 0
    var name: String? = null
    var alias: String? = null
    var profile_photo: String? = null

    /**
     * Leaves typeHolder at 0, which matches none of the TYPE constants.
     */
    constructor(micro: String?, medium: String?, id_photo: Int, place: Int?, titleInList: String) : this() {
        this.micro = micro
        this.medium = medium
        this.id_photo = id_photo
        this.place = place
        this.titleInList = titleInList
    }

    constructor(micro: String?, medium: String?, id_photo: Int, place: Int?,
                typeHolder: Int, titleInList: String, id_user: Int, name: String,
                alias: String, profile_photo: String) : this() {
        this.micro = micro
        this.medium = medium
        this.id_photo = id_photo
        this.place = place
        this.typeHolder = typeHolder
        this.titleInList = titleInList
        this.id_user = id_user
        this.name = name
        this.alias = alias
        this.profile_photo = profile_photo
    }

    /**
     * Builds a title row that carries only its text.
     */
    constructor(titleInList: String) : this() {
        this.typeHolder = TYPE_WIN_TITLE
        this.titleInList = titleInList
    }

    constructor(parcel: Parcel): this() {
        micro = parcel.readString()
        medium = parcel.readString()
        id_photo = parcel.readInt()
        // readValue gives back the boxed value or null, and the safe cast turns anything that is
        // not an Int into null.
        place = parcel.readValue(Int::class.java.classLoader) as? Int
        typeHolder = parcel.readInt()
        // titleInList is a non-null String whenever writeToParcel writes it, so the forced unwrap
        // matches the write side.
        titleInList = parcel.readString()!!
        id_user = parcel.readInt()
        name = parcel.readString()
        alias = parcel.readString()
        profile_photo = parcel.readString()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(micro)
        parcel.writeString(medium)
        parcel.writeInt(id_photo)
        parcel.writeValue(place)
        parcel.writeInt(typeHolder)
        parcel.writeString(titleInList)
        parcel.writeInt(id_user)
        parcel.writeString(name)
        parcel.writeString(alias)
        parcel.writeString(profile_photo)
    }

    override fun describeContents(): Int {
        return 0
    }

}
