/*
 * Holds one page of brand results with its total count and its next and previous links.
 * setPaginationBrands copies the first page value from the next link's query into currentPage, and
 * does nothing when next is null.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class ListBrandsResponse{
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<BrandsResponse>? = null
    var currentPage: String? = null
    private var brandsToSearch: String? = null

    val isHaveNextPage: Boolean
        get() = this.next != null

     fun setPaginationBrands() {
        if (isHaveNextPage) {
            try {
                val url: URL?
                url = URL(next)
                val params = UtilitiesDordevik.splitQuery(url)

                val listCurrent = params["page"]
                // A missing page parameter leaves listCurrent null, and !! then throws, which
                // neither catch handles.
                currentPage = listCurrent!![0]

            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }



}
