/*
 * Holds autocomplete predictions, a status string and a place-details result, each nullable.
 */
package com.dordevik.dordevik.models

class GooglePlacesResponse {
    var predictions: ArrayList<GooglePlaces>? = null
        get() = field
        set(value) {
            field = value
        }
    var status: String? = null
    var result: GooglePlaceDetails? = null
        get() = field
        set(value) {
            field = value
        }
}
