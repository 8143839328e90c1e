/*
 * Holds one page of missions with its count, its next and previous links and a wordToSearch
 * string. setPagination copies the first page value found in the next link into currentPage.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class ListMissionsResponse {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<Missions>? = null
    var wordToSearch: String? = null
    var currentPage:String? = null

    val isHaveNextPage: Boolean
        get() = this.next != null

    fun setPagination() {
        if (isHaveNextPage) {
            try {
                // A malformed next link is printed and skipped, so currentPage keeps its earlier
                // value.
                val params = UtilitiesDordevik.splitQuery(URL(next))
                val listCurrent = params["page"]
                currentPage = listCurrent!![0]

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }
}
