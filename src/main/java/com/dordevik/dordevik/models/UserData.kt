/*
 * Holds a user's id, profile and background strings, alias, upload, sold and follower counts, and
 * a myfollow flag. It is Serializable for Java serialization.
 */
package com.dordevik.dordevik.models

import java.io.Serializable

class UserData : Serializable {
    var userid: Int = 0
    var profilephoto: String? = null
    var background: String? = null
    var alias: String? = null
    var uploadphotos: Int = 0
    var soldphotos: Int = 0
    var followers: Int = 0
    var myfollow: Boolean = false
}
