/*
 * Holds one place autocomplete prediction; the companion's SetArraysAutocomplte reduces a
 * prediction list to its description strings, in order.
 */
package com.dordevik.dordevik.models

class GooglePlaces {
     var description: String? = null
     var id: String? = null
     var reference: String? = null
     var matched_substrings: ArrayList<GoogleGenericData>? = null
     var place_id: String? = null
     var structured_formatting: GooglePlacesStructureFormat? = null
     var terms: ArrayList<GoogleGenericData>? = null
     var types: ArrayList<String>? = null


    companion object {
          fun SetArraysAutocomplte(listGooglePlaces: ArrayList<GooglePlaces>): ArrayList<String> {
              val listAutocomplete = ArrayList<String>()
              val lenArray = listGooglePlaces.size
              for (i in 0 until lenArray) {
                  val item = listGooglePlaces[i]
                  val descr = item.description
                  // Predictions without a description are skipped, so the result can be shorter
                  // than the input and positions need not line up; an empty input gives an empty
                  // list.
                  descr?.let { listAutocomplete.add(it) }
              }
              return listAutocomplete
          }
     }

}
