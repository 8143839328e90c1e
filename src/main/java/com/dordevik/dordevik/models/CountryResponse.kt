/*
 * Country record holding an id, name, code and flag icon value.
 */
package com.dordevik.dordevik.models

class CountryResponse {
    var id_country: Int = 0
    var str_name: String? = null
    var str_code: String? = null
    var flag_ico: String? = null
}
