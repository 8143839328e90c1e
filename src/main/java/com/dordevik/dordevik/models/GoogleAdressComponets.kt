/*
 * One address component: its long and short names and its type list, all nullable.
 */
package com.dordevik.dordevik.models

class GoogleAdressComponets() {
    var long_name: String? = null
    var short_name: String? = null
    var types: ArrayList<String>? = null

}
