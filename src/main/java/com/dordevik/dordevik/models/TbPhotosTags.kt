/*
 * Carries a tag id, tag text and an integer hidden flag between Android components as a
 * Parcelable. The Parcel constructor reads the fields back in the order writeToParcel writes them,
 * and CREATOR lets the framework rebuild instances.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class TbPhotosTags : Parcelable {
    var id_tag: Int = 0
    var str_tag: String? = null
    var bool_hidden: Int = 0

    /**
     * The reads must stay int, string, int to match writeToParcel. Reordering either side shifts
     * every field after the change.
     */
    constructor(pc: Parcel) {
        this.id_tag = pc.readInt()
        this.str_tag = pc.readString()
        this.bool_hidden = pc.readInt()
    }

    constructor(id_tag: Int, str_tag: String, hidden: Int) {
        this.id_tag = id_tag
        this.str_tag = str_tag
        this.bool_hidden = hidden
    }

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_tag)
        dest.writeString(str_tag)
        dest.writeInt(bool_hidden)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TbPhotosTags> = object : Parcelable.Creator<TbPhotosTags> {
            override fun createFromParcel(pc: Parcel): TbPhotosTags {
                return TbPhotosTags(pc)
            }

            override fun newArray(size: Int): Array<TbPhotosTags?> {
                return arrayOfNulls(size)
            }
        }
    }
}
