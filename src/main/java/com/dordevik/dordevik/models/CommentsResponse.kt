/*
 * Holds one page of comments plus its paging links, and derives the current page number from the
 * next link.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class CommentsResponse : GeneralResponse() {
    var date_server: String? = null
    var previous: String? = null
    var next: String? = null
    var count: Int = 0
    var currentPage: String? = null
    var results: ArrayList<Comment>? = null

    fun setPagination() {
        if (isHaveNextPage()) {
            try {
                // Takes the first "page" query value of next; a next URL whose query holds page=3
                // gives "3". When next is null, or the URL is malformed or hits an encoding error,
                // currentPage keeps its previous value.
                currentPage = UtilitiesDordevik.splitQuery(URL(next))["page"]!!.get(0)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }

    fun isHaveNextPage(): Boolean {
        return next != null
    }
}
