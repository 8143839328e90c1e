/*
 * Holds one page of user data results with its count and its next and previous links.
 * setPaginationMyUserData sets currentPage from the page query value of next, but only when next
 * exists.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class ListMyUserDataResponse {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<MyUserDataResponse>? = null
    var currentPage: String? = null

    val isHaveNextPage: Boolean
        get() = this.next != null

    fun setPaginationMyUserData() {
        if (isHaveNextPage) {
            try {
                val url: URL?
                url = URL(next)
                val params = UtilitiesDordevik.splitQuery(url)

                val listCurrent = params["page"]
                // Only element 0 of the page list is kept; a missing page makes the !! throw.
                currentPage = listCurrent!![0]

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }


}
