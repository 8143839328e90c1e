/*
 * The parsed body shared by API answers and error replies; callers compare type against the ids of
 * the error enumerations.
 */
package com.dordevik.dordevik.models

/**
 * Common body of the API answers and errors. Kotlin callers use both `.type` and `getType()`,
 * so the fields are plain JVM fields with explicit getters.
 */
open class GeneralResponse {
    @JvmField
    var type: Int = 0
    @JvmField
    var detail: String? = null
    var url: String? = null
    var enable: Boolean = false

    fun getType(): Int = type

    fun getDetail(): String? = detail
}
