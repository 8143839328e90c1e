/*
 * Holds one page of notification results together with the server's current date. It takes the
 * next page number from the next URL, and currentPage stays null until setPagination runs with
 * next set.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.util.Date

class NotificationDordevikResponse {

    var count: Int = 0
    var date_server: String? = null
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<NotificationDordevik>? = null

    //For paginations
    var currentPage: String? = null

    /**
     * Throws if date_server was never set, because of the forced unwrap.
     */
    fun getDateServer(): Date? {
        return UtilitiesDordevik.ConvertStringToDate(date_server!!)
    }

    /**
     * Only the two caught exceptions are handled. If the next URL has no "page" parameter, the
     * forced unwrap throws out of this method.
     */
    fun setPagination() {
        if (isHaveNext()) {
            try {
                val listParams = UtilitiesDordevik.splitQuery(URL(next))
                currentPage = listParams["page"]!![0]
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
        }
    }

    fun isHaveNext(): Boolean {
        return next != null
    }
}
