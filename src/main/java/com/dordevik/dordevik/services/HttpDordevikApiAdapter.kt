/*
 * Builds two Retrofit implementations of the same HttpDordevikApiService interface, one for each
 * base URL, and caches each one. Each is created the first time its property is read and reused
 * after that. The main service adds a User-Agent header to every request. The cashout service
 * instead logs its traffic, at body level in debug builds only, with the Authorization header
 * masked. Both use 60-second connect, read and write timeouts and parse bodies with Gson.
 */
package com.dordevik.dordevik.services

import android.os.Build
import com.dordevik.dordevik.BuildConfig
import com.dordevik.dordevik.operation.Constants
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object HttpDordevikApiAdapter {

    /**
     * Cache slots filled by the getters below; each stays null until its first read.
     */
    private var API_SERVICE: HttpDordevikApiService? = null
    private var API_SERVICE_CASHOUT: HttpDordevikApiService? = null
    /**
     * The properties already compile to getApiService/getApiServiceCashOut on the JVM, so these
     * functions get other JVM names to avoid a signature clash; they return the same cached
     * instances.
     */
    @JvmName("apiService0") fun getApiService() = apiService
    @JvmName("apiServiceCashOut0") fun getApiServiceCashOut() = apiServiceCashOut


    val apiService: HttpDordevikApiService
        get() {
            // The URL is read on every access but used only on the first, so the cached service
            // keeps the URL it was built with.
            val base_url = Constants.BASE_URL_DJANGO

            if (API_SERVICE == null) {
                // Defining the Retrofit using Builder
                val interceptor = Interceptor { chain ->
                    val requestBuilder = chain.request().newBuilder().addHeader(
                        "User-Agent",
                        "Dordevik/${BuildConfig.VERSION_NAME} | " +
                                "Android ${Build.VERSION.RELEASE} | " +
                                Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL
                    )
                    // With VERSION_NAME 2.1, Android 13, manufacturer acme and model X1, the
                    // header ends in "/2.1 | Android 13 | ACME X1". The header goes on a copy of
                    // the request, which is what proceeds.
                    chain.proceed(requestBuilder.build())
                }
                val logging = HttpLoggingInterceptor()

                val client = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()

                // Retrofit requires the base URL to end in "/", and relative endpoint paths
                // resolve under it.
                val retrofit = Retrofit.Builder()
                    .baseUrl(base_url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                API_SERVICE = retrofit.create(HttpDordevikApiService::class.java)
            }

            return API_SERVICE!!
        }


    val apiServiceCashOut: HttpDordevikApiService
        get() {
            val base_url = Constants.BASE_URL_CASHOUT

            if (API_SERVICE_CASHOUT == null) {
                // Defining the Retrofit using Builder
                val logging = HttpLoggingInterceptor()
                // Only debug builds log request and response headers and bodies of the calls made
                // through this client; payout data stays out of a release build's log.
                logging.level = if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
                // Masks the token value in logged headers, so the Authorization strings passed to
                // service methods do not appear in the log.
                logging.redactHeader("Authorization")

                // Only the logging interceptor is added, so calls through this service carry no
                // custom User-Agent header.
                val client = OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()

                val retrofit = Retrofit.Builder()
                    .baseUrl(base_url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

                API_SERVICE_CASHOUT = retrofit.create(HttpDordevikApiService::class.java)
            }

            // Not null here, because the branch above filled the slot on first access.
            return API_SERVICE_CASHOUT!!
        }


}
