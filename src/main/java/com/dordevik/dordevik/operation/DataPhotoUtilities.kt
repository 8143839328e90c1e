/*
 * Maps a category name to its number by letting a temporary PhotoUser do the mapping.
 */
package com.dordevik.dordevik.operation

import com.dordevik.dordevik.models.PhotoUser

object DataPhotoUtilities {
    /** Number (1-16) of a photo category name, as PhotoUser.categoryId maps it. */
    fun getKeyCategory(category: String): Int = PhotoUser().apply { str_classification = category }.categoryId
}
