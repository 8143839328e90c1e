/*
 * Wraps two place endpoints, autocomplete and place details, resolved against
 * Constants.BASE_URL_PLACES, behind a Retrofit interface. Each public method builds its own
 * logging interceptor, OkHttp client and Retrofit instance on every call, so nothing is shared or
 * cached between requests. The request is enqueued asynchronously and the method returns at once.
 * The response or failure reaches only the caller's callback, parsed from JSON by Gson into
 * GooglePlacesResponse. The caller passes the API key on every request rather than it being stored
 * here.
 */
package com.dordevik.dordevik.services

import com.dordevik.dordevik.BuildConfig
import com.dordevik.dordevik.models.GooglePlacesResponse
import com.dordevik.dordevik.operation.Constants
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

class HttpService {

    interface ApiService {
        @GET("place/autocomplete/json")
        fun getGoogleAutocompletePlaces(@Query("input") input: String,
                        @Query("key") key: String): Call<GooglePlacesResponse>

        @GET("place/details/json")
        fun getGooglePlaceDetails(@Query("placeid") placeid: String,
                        @Query("fields") fields: String,
                        @Query("key") key: String): Call<GooglePlacesResponse>

    }

    fun getGoogleAutocompletePlaces(input: String, key: String, callback: Callback<GooglePlacesResponse?>) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // Only debug builds log full requests and responses, which hold the key query parameter.
        httpLoggingInterceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(httpLoggingInterceptor)
        Retrofit.Builder()
                .baseUrl(Constants.BASE_URL_PLACES)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService::class.java)
                .getGoogleAutocompletePlaces(input, key).enqueue(callback)
    }

    /**
     * Uses the same per-call setup as the autocomplete method, but the fields parameter is fixed
     * to name, geometry and address_components, so only those details are requested.
     */
    fun getGooglePlaceDeteails(placeid: String, key: String, callback: Callback<GooglePlacesResponse?>) {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(httpLoggingInterceptor)
        Retrofit.Builder()
                .baseUrl(Constants.BASE_URL_PLACES)
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService::class.java)
                .getGooglePlaceDetails(placeid, "name,geometry,address_components", key).enqueue(
                        callback)
    }

}
