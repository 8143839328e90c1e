/*
 * Handles a Retrofit call returning GeneralResponse; both the response and the failure handlers
 * take no action.
 */
package com.dordevik.dordevik.photo

import com.dordevik.dordevik.models.GeneralResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SharePhotoPostCallback : Callback<GeneralResponse> {

    override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
    }

    override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
    }
}
