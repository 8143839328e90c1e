/*
 * Holds the id of a report reason and optional description text.
 */
package com.dordevik.dordevik.models

class CatalogReport {
    var id_reason: Int = 0
    var str_description: String? = null
}
