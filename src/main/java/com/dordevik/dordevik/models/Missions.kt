/*
 * Holds one mission record and lets Android pass it between components by flattening it into a
 * Parcel. writeToParcel writes every field in a fixed order, and the constructor reads them back
 * in exactly that order, so both sequences must change together. A field added or moved on one
 * side only shifts every later read onto the wrong value. The CREATOR in the companion object is
 * what the platform calls to rebuild instances and arrays.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

/**
 * This is the only constructor, and it rebuilds an instance from a Parcel; since the class is
 * final, it is reached through CREATOR.
 */
class Missions protected constructor(`in`: Parcel) : Parcelable {
    var id_mission: Int = 0
    var id_type: Int = 0
    var type_description: String? = null
    var id_status: Int = 0
    var int_reward: Int = 0
    var str_title: String? = null
    var str_desc: String? = null
    var str_client: String? = null
    var str_altreward: String? = null
    var str_pathcond: String? = null
    var str_pathimg: String? = null
    var str_pathpdf: String? = null
    var date_start: String? = null
    var date_finish: String? = null
    var date_server: String? = null
    var random_image: String? = null
    var mission_type: Int = 0
    var users_count: Int = 0
    var photos_count: Int = 0
    var podium: ArrayList<PhotoMission>? = null
    var winners: ArrayList<PhotoMission>? = null
    var example_photos: ArrayList<PhotoUser>? = null

    init {

        // Values carry no tags, so each read takes whatever the matching write left at that
        // position.
        this.id_mission = `in`.readInt()
        this.id_type = `in`.readInt()
        this.type_description = `in`.readString()
        this.id_status = `in`.readInt()
        this.int_reward = `in`.readInt()
        this.str_title = `in`.readString()
        this.str_desc = `in`.readString()
        this.str_client = `in`.readString()
        this.str_altreward = `in`.readString()
        this.str_pathcond = `in`.readString()
        this.str_pathimg = `in`.readString()
        this.str_pathpdf = `in`.readString()
        this.date_start = `in`.readString()
        this.date_finish = `in`.readString()
        this.date_server = `in`.readString()
        this.random_image = `in`.readString()
        this.mission_type = `in`.readInt()
        this.users_count = `in`.readInt()
        this.photos_count = `in`.readInt()
        // A null list written by writeTypedList comes back as null here, so podium, winners and
        // example_photos may be null after a round trip.
        this.podium = `in`.createTypedArrayList(PhotoMission.CREATOR)
        this.winners = `in`.createTypedArrayList(PhotoMission.CREATOR)
        this.example_photos = `in`.createTypedArrayList(PhotoUser.CREATOR)
    }

    /**
     * The flags are not used; writeTypedList has each list element write itself.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeInt(this.id_mission)
        parcel.writeInt(this.id_type)
        parcel.writeString(this.type_description)
        parcel.writeInt(this.id_status)
        parcel.writeInt(this.int_reward)
        parcel.writeString(this.str_title)
        parcel.writeString(this.str_desc)
        parcel.writeString(this.str_client)
        parcel.writeString(this.str_altreward)
        parcel.writeString(this.str_pathcond)
        parcel.writeString(this.str_pathimg)
        parcel.writeString(this.str_pathpdf)
        parcel.writeString(this.date_start)
        parcel.writeString(this.date_finish)
        parcel.writeString(this.date_server)
        parcel.writeString(this.random_image)
        parcel.writeInt(this.mission_type)
        parcel.writeInt(this.users_count)
        parcel.writeInt(this.photos_count)
        parcel.writeTypedList(podium)
        parcel.writeTypedList(winners)
        parcel.writeTypedList(example_photos)
    }

    /**
     * Returning 0 sets no special content flags for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {


        @JvmField
        val CREATOR: Parcelable.Creator<Missions> = object : Parcelable.Creator<Missions> {
            override fun createFromParcel(`in`: Parcel): Missions {
                return Missions(`in`)
            }

            // The array starts filled with nulls for the caller to fill.
            override fun newArray(size: Int): Array<Missions?> {
                return arrayOfNulls(size)
            }
        }
    }
}
