/*
 * Callback reporting changed upload data, its validity, and whether to enable next.
 */
package com.dordevik.dordevik.photo

interface PhotoListener {
    fun changeUploadData(photoToUploadData: PhotoToUploadData, valid: Boolean, activateNext: Boolean)
}
