/*
 * Serializable holder for a photo's micro, medium, detail, original and watermark strings plus an
 * integer photo field.
 */
package com.dordevik.dordevik.models

import java.io.Serializable

class PhotoPreNameResponse : Serializable {
    var micro: String? = null
    var medium: String? = null
    var detail: String? = null
    var original: String? = null
    var watermark: String? = null
    var photo: Int = 0
}
