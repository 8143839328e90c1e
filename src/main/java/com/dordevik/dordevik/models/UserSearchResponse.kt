/*
 * Holds one page of user search results with next and previous links. setPagination copies the
 * page query value from next into currentPage.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class UserSearchResponse : GeneralResponse() {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results: ArrayList<MyUserDataResponse>? = null
    var currentPage: String? = null

    /**
     * When next is null, currentPage keeps its previous value.
     */
    fun setPagination() {
        if (isHaveNextPage) {
            try {
                val params = UtilitiesDordevik.splitQuery(URL(next))
                // The first value listed under page becomes currentPage. If next has no page key,
                // !! throws NullPointerException, which is not one of the caught types.
                currentPage = params["page"]!![0]
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }

    val isHaveNextPage: Boolean
        get() = next!= null
}
