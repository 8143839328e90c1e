/*
 * Holds a nullable version string and a current flag that defaults to false.
 */
package com.dordevik.dordevik.models

class VersionResponse {
    var version: String? = null
    var current: Boolean = false
}
