/*
 * Splits a prediction's text into main and secondary parts, each with its own list of matched
 * substrings.
 */
package com.dordevik.dordevik.models

class GooglePlacesStructureFormat {
    var main_text: String? = null
    var main_text_matched_substrings: ArrayList<GoogleGenericData>? =null
    var secondary_text: String? = null
    var secondary_text_matched_substrings: ArrayList<GoogleGenericData>? = null


}
