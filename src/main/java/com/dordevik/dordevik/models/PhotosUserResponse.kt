/*
 * Holds one page of a user's photos with the next and previous page links, and derives the current
 * page number from the next link.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class PhotosUserResponse {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<PhotoUser>? = null
    var date_server: String? = null
    var currentPage: String? = null
    private var photoToSearch: String? = null

    val isHaveNextPage: Boolean get() {
        return next != null
    }

    /**
     * Takes the first page value from the query of next, so a next link ending in ?page=3 sets
     * currentPage to "3"; a link without page sets null, while no next link or a parse exception
     * leaves currentPage unchanged.
     */
    fun setPaginationPhotosUser() {
        if (isHaveNextPage) {
            try {
                val params = UtilitiesDordevik.splitQuery(URL(next))
                currentPage = if (params["page"] != null) params["page"]!![0] else null
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }

}
