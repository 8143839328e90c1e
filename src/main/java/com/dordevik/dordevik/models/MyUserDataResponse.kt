/*
 * Carries a member's profile and statistics between screens as a Parcelable. writeToParcel and the
 * Parcel constructor form a pair that walks the fields in the same fixed order. Booleans take one
 * byte each and the image lists are written as string lists. Adding, removing or reordering a
 * field on one side without the other shifts every later read. CREATOR is what Android uses to
 * rebuild an instance from a parcel.
 */
package com.dordevik.dordevik.models

import android.os.Parcel
import android.os.Parcelable

class MyUserDataResponse : Parcelable {
    var id_user: Int = 0
    var str_alias: String? = null
    var str_firstname: String? = null
    var str_lastname: String? = null
    var str_mail: String? = null
    var str_contactmail: String? = null
    var str_prophoto: String? = null
    /**
     * Non-null with an empty default, so readers never see null; the parcel read turns a null back
     * into an empty string.
     */
    var str_biography: String = ""
    var cover_photo: String? = null
    var random_image: String? = null
    var paypal_mail: String? = null
    var gender: String? = null
    var birthday: String? = null
    var age: Int = 0
    var since: String? = null
    var country: String? = null
    var state: String? = null
    var city: String? = null
    var has_contact_mail: Int = 0
    var isNotification: Boolean = false
    var isElite: Boolean = false
    /**
     * A JVM field, so Kotlin callers can use both `.is_following` and `is_following()`.
     */
    @JvmField
    var is_following: Boolean = false
    var photos_total: Int = 0
    var photos_sold: Int = 0
    var for_sale: Int = 0
    var views: Int = 0
    var likes: Int = 0
    var followers: Int = 0
    var following: Int = 0
    var missions: Int = 0
    var mission_photos: Int = 0
    var won: Int = 0
    var closeout: Double = 0.0
    var followers_images: ArrayList<String>? = null
    var following_images: ArrayList<String>? = null

    /**
     * Computed on each read; a missing alias gives just "@".
     */
    val aliasWithAt: String
        get() = "@" + (str_alias ?: "")

    fun is_following(): Boolean = is_following

    /**
     * Pairs with is_following() and writes the same field that the JVM field exposes.
     */
    fun set_following(is_following: Boolean) {
        this.is_following = is_following
    }

    constructor()

    /**
     * Builds a minimal instance with only the id and follow state; every other field keeps its
     * default.
     */
    constructor(id_user: Int, is_following: Boolean) {
        this.id_user = id_user
        this.is_following = is_following
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    protected constructor(`in`: Parcel) {
        id_user = `in`.readInt()
        str_alias = `in`.readString()
        str_firstname = `in`.readString()
        str_lastname = `in`.readString()
        str_mail = `in`.readString()
        str_contactmail = `in`.readString()
        str_prophoto = `in`.readString()
        str_biography = `in`.readString() ?: ""
        cover_photo = `in`.readString()
        random_image = `in`.readString()
        paypal_mail = `in`.readString()
        gender = `in`.readString()
        birthday = `in`.readString()
        age = `in`.readInt()
        since = `in`.readString()
        country = `in`.readString()
        state = `in`.readString()
        city = `in`.readString()
        has_contact_mail = `in`.readInt()
        // Each boolean is one byte, with nonzero meaning true, matching the writeByte calls below.
        isNotification = `in`.readByte().toInt() != 0
        isElite = `in`.readByte().toInt() != 0
        is_following = `in`.readByte().toInt() != 0
        photos_total = `in`.readInt()
        photos_sold = `in`.readInt()
        for_sale = `in`.readInt()
        views = `in`.readInt()
        likes = `in`.readInt()
        followers = `in`.readInt()
        following = `in`.readInt()
        missions = `in`.readInt()
        mission_photos = `in`.readInt()
        won = `in`.readInt()
        // Read as a double to match writeDouble; reading any other width would misalign the two
        // lists that follow.
        closeout = `in`.readDouble()
        // createStringArrayList returns null where null was written, so a missing list comes back
        // as null.
        followers_images = `in`.createStringArrayList()
        following_images = `in`.createStringArrayList()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id_user)
        dest.writeString(str_alias)
        dest.writeString(str_firstname)
        dest.writeString(str_lastname)
        dest.writeString(str_mail)
        dest.writeString(str_contactmail)
        dest.writeString(str_prophoto)
        dest.writeString(str_biography)
        dest.writeString(cover_photo)
        dest.writeString(random_image)
        dest.writeString(paypal_mail)
        dest.writeString(gender)
        dest.writeString(birthday)
        dest.writeInt(age)
        dest.writeString(since)
        dest.writeString(country)
        dest.writeString(state)
        dest.writeString(city)
        dest.writeInt(has_contact_mail)
        // Booleans are written as one byte, 1 or 0.
        dest.writeByte((if (isNotification) 1 else 0).toByte())
        dest.writeByte((if (isElite) 1 else 0).toByte())
        dest.writeByte((if (is_following) 1 else 0).toByte())
        dest.writeInt(photos_total)
        dest.writeInt(photos_sold)
        dest.writeInt(for_sale)
        dest.writeInt(views)
        dest.writeInt(likes)
        dest.writeInt(followers)
        dest.writeInt(following)
        dest.writeInt(missions)
        dest.writeInt(mission_photos)
        dest.writeInt(won)
        dest.writeDouble(closeout)
        dest.writeStringList(followers_images)
        dest.writeStringList(following_images)
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MyUserDataResponse> = object : Parcelable.Creator<MyUserDataResponse> {
            override fun createFromParcel(`in`: Parcel): MyUserDataResponse {
                return MyUserDataResponse(`in`)
            }

            // Filled with nulls; the caller sets the elements.
            override fun newArray(size: Int): Array<MyUserDataResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
