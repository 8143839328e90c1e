/*
 * Holds one page of brand photos with its count and page links; its results list starts empty
 * rather than null. setPaginationPhotosBrands reads currentPage from the next link's page
 * parameter when isHaveNextSearchPhotos is true.
 */
package com.dordevik.dordevik.models

import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL

class ListPhotosBrandsResponse {
    var count: Int = 0
    var next: String? = null
    var previous: String? = null
    var results:ArrayList<PhotoBrand> = ArrayList()
    private var photoToSearch:String? = null
    var currentPage:String? = null

    val isHaveNextSearchPhotos: Boolean
        get(){
            return next != null
        }

    fun setPaginationPhotosBrands(){
        if (isHaveNextSearchPhotos){
            try {
                val params = UtilitiesDordevik.splitQuery(URL(next))
                val listCurrent = params["page"]
                // A next link that is not a valid URL is only printed, and currentPage keeps its
                // earlier value.
                currentPage = listCurrent!![0]
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }

        }
    }
}
