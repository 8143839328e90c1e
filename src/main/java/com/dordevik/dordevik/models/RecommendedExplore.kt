/*
 * Holds a recommended user's id, alias, profile photo and photos, with a nullable following flag
 * behind explicit accessor methods.
 */
package com.dordevik.dordevik.models

class RecommendedExplore {
    var id_user: Int = 0
    var alias: String? = null
    var profile_photo: String? = null
    private var is_following: Boolean? = null
    var photos: ArrayList<PhotoUser>? = null

    fun is_following(): Boolean? {
        return is_following
    }

    fun set_following(is_following: Boolean?) {
        this.is_following = is_following
    }
}
