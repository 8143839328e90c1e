/*
 * A plain holder of an id and a string, both settable after construction.
 */
package com.dordevik.dordevik.models

class Category {
    var id: Int = 0
    var string: String? = null
}
