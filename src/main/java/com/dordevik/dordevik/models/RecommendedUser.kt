/*
 * Holds a recommended user's profile fields and photo list, and converts those photos into a
 * PhotoUser list.
 */
package com.dordevik.dordevik.models

class RecommendedUser {
    var id_user: Int = 0
    var alias: String? = null
    var profile_photo: String? = null
    var is_following: Boolean = false
    var photos: ArrayList<RecommendedUserPhoto>? = null
    var name: String? = null

    companion object {

        fun convertArrayListPhotoUser(recommendedUser: RecommendedUser): ArrayList<PhotoUser> {
            val photoUsers = ArrayList<PhotoUser>()
            // Throws NullPointerException when photos is null; an empty list gives an empty
            // result, one PhotoUser per photo.
            for (i in recommendedUser.photos!!.indices) {
                photoUsers.add(PhotoUser(recommendedUser.photos!![i]))
            }
            return photoUsers
        }
    }
}
