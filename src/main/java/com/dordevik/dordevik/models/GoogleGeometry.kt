/*
 * Holds a place's location, starting at GoogleLocation(0.0, 0.0) so it is never null.
 */
package com.dordevik.dordevik.models

class GoogleGeometry {
    var location: GoogleLocation = GoogleLocation(0.0,0.0)
        get() = field
        set(value) {
            field = value
        }

    init {
        this.location = GoogleLocation(0.0,0.0)
    }
}
