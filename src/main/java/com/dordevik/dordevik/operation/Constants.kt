/*
 * Holds URLs, broadcast action names and upload-state codes read across the app. Values are fixed
 * when the object first loads, so a system property set after first access has no effect.
 */
package com.dordevik.dordevik.operation

import com.dordevik.dordevik.BuildConfig
import com.dordevik.dordevik.Enumerator.EnumTerms

/**
 * App-wide values. The base URLs are settings: a Java system property of the same name wins over
 * the BuildConfig default, so runs and tests can point the app at local servers.
 */
object Constants {
    val BASE_URL_DJANGO: String = System.getProperty("dordevik.url.api", BuildConfig.API_URL_DJANGO)
    val BASE_URL_CASHOUT: String = System.getProperty("dordevik.url.cashout", BuildConfig.API_URL_CASHOUT)
    val BASE_URL_WEB: String = System.getProperty("dordevik.url.web", BuildConfig.API_URL_WEB)
    val BASE_URL_PLACES: String = System.getProperty("dordevik.url.places", "https://maps.googleapis.com/maps/api/")
    /** Empty means the AWS default endpoint for the region. */
    val S3_ENDPOINT: String = System.getProperty("dordevik.url.s3", "")

    /**
     * The terms version the launcher sends when checking whether the member has accepted the
     * latest terms; newer terms mean changing this enum entry.
     */
    val CURRENT_VERSION_TERMS = EnumTerms.VERSION8.id

    /**
     * Action strings for broadcasts about follow, like, read and comment changes; sender and
     * receiver must use the same constant.
     */
    val IS_FOLLOWING_BROADCAST = "com.dordevik.dordevik.IS_FOLLOWING"
    val HAS_LIKED_PHOTO_DETAIL = "com.dordevik.dordevik.HAS_LIKED_PHOTO_DETAIL"
    val HAS_LIKED_PHOTO_FEED = "com.dordevik.dordevik.HAS_LIKED_PHOTO_FEED"
    val NOTFICATION_READ = "com.dordevik.dordevik.NOTIFICATION_READ"
    val NUMBER_OF_PHOTO_COMMENTS = "com.dordevik.dordevik.NUMBER_OF_PHOTO_COMMENTS"

    // Upload progress broadcast sent by BackgroundUploadService
    val BROADCAST_ACTION = "com.dordevik.dordevik.UPLOAD_BROADCAST"
    /**
     * Extra keys carried by the upload broadcast; EXTENDED_DATA_STATUS takes the STATE_ACTION
     * codes below.
     */
    val EXTENDED_DATA_STATUS = "com.dordevik.dordevik.UPLOAD_STATUS"
    val EXTENDED_DATA_QUEUEID = "com.dordevik.dordevik.UPLOAD_QUEUEID"
    val EXTENDED_DATA_PERCENTAGE = "com.dordevik.dordevik.UPLOAD_PERCENTAGE"
    /**
     * Codes 1 to 7 name the upload stages from start to completion and 8 the failure; receivers
     * compare against these numbers, so they must stay distinct.
     */
    val STATE_ACTION_STARTED = 1
    val STATE_ACTION_CONNECTING = 2
    val STATE_ACTION_S3UPLOAD = 3
    val STATE_ACTION_FINISHS3UPLOAD = 4
    val STATE_ACTION_DATAUPLOAD = 5
    val STATE_ACTION_FINISHDATAUPLOAD = 6
    val STATE_ACTION_COMPLETE = 7
    val STATE_ACTION_FAIL = 8
    /** Same id the service uses for its first and failure notifications, so they replace each other. */
    val ID_NOTIFICATION_UPLOAD = 1

    val TWITTER_KEY = "dordevik-twitter-key"
    val TWITTER_SECRET = "dordevik-twitter-secret"
}
