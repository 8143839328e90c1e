/*
 * Banner record for Gson. The JSON key "bool_active" maps to the Int property isBool_active, so
 * activity is held as a number, not a Boolean.
 */
package com.dordevik.dordevik.models

import com.google.gson.annotations.SerializedName

class Banners {
    @SerializedName("bool_active")
    var isBool_active: Int = 0
    var id_banner: Int = 0
    var str_bannercaption: String? = null
    var str_bannertitle: String? = null
    var str_bannersubtitle: String? = null
    var str_urllead: String? = null
    var str_urlimage: String? = null
    var str_urlbrandimage: String? = null
    var str_urlcontent: String? = null
}
