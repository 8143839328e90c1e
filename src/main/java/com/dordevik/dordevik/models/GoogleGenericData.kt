/*
 * Parsed from Google Places prediction entries; fields an entry lacks stay at zero or null.
 */
package com.dordevik.dordevik.models

/**
 * One entry of matched_substrings (length, offset) or terms (offset, value).
 */
class GoogleGenericData {
    var length: Int = 0
    var offset: Int = 0
    var value: String? = null
}
