/*
 * Builds a TransferUtility for the photo uploads around a new S3 client on every call. Each system
 * property falls back to its default value when unset.
 */
package com.dordevik.dordevik.operation

import android.content.Context
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.S3ClientOptions

/**
 * S3 access for the photo uploads. Credentials, region and bucket are settings (Java system
 * properties) and the endpoint is Constants.S3_ENDPOINT, so runs can use a local S3 server.
 */
object UtilitiesAwsS3 {
    private val ACCESS_KEY: String = System.getProperty("dordevik.s3.key", "AKIADORDEVIKUPLOADS0")
    private val SECRET_KEY: String = System.getProperty("dordevik.s3.secret", "dordevik-uploads-secret-key")
    private val REGION: String = System.getProperty("dordevik.s3.region", "us-east-1")
    private val BUCKET: String = System.getProperty("dordevik.s3.bucket", "dordevik-fotos")

    /** Uploads go to BUCKET under the key the caller gives. */
    fun getTransferUtility(context: Context): TransferUtility {
        // Regions.fromName throws for a name it doesn't know.
        val client = AmazonS3Client(BasicAWSCredentials(ACCESS_KEY, SECRET_KEY), Region.getRegion(Regions.fromName(REGION)))
        // Path-style access puts the bucket in the URL path rather than the host name.
        client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build())
        // An empty endpoint leaves the SDK's own endpoint for the region.
        if (Constants.S3_ENDPOINT.isNotEmpty()) client.setEndpoint(Constants.S3_ENDPOINT)
        // The application context keeps the utility from holding an Activity.
        return TransferUtility.builder().context(context.applicationContext).s3Client(client).defaultBucket(BUCKET).build()
    }
}
