/*
 * Holds one recommended user's photo: an integer id and a nullable medium string.
 */
package com.dordevik.dordevik.models

class RecommendedUserPhoto {
    var id_photo: Int = 0
    var medium: String? = null

}
