/*
 * Keeps the latest Firebase messaging token on the device. onNewToken passes the token to
 * storeRegistrationId, which writes it together with the app's versionCode into the private
 * "MyPref" preferences. Nothing in this class sends the token anywhere else.
 */
package com.dordevik.dordevik

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Left open because MyFcmListenerService extends it and inherits onNewToken.
 */
open class MyInstanceIDListenerService : FirebaseMessagingService() {

    private lateinit var context: Context


    /**
     * Firebase calls this on first start and whenever the token rotates, so each call overwrites
     * the stored value.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        Log.e("NEW_TOKEN", "New token received")

        context = this

        Log.d(MyInstanceIDListenerService.TAG, "Refreshed token received")
        // Store the token in device

        storeRegistrationId(context, newToken)
    }

    companion object {

        private val TAG = "tokenInstance"

        val PROPERTY_REG_ID = "tokenFCMFirebase"
        private val PROPERTY_APP_VERSION = "appVersion"


        /**
         * Returns the versionCode of the running package; looking up its own package is expected
         * to succeed, and a failure is rethrown as an unchecked exception.
         */
        private fun getAppVersion(context: Context): Int {
            try {
                val packageInfo = context.packageManager
                        .getPackageInfo(context.packageName, 0)
                return packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // Should never happen
                throw RuntimeException("Could not get package name: $e")
            }

        }
    }


    /**
     * Stores the registration ID and app versionCode in the application's
     * [SharedPreferences].
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private fun storeRegistrationId(context: Context, regId: String) {

        val prefs = getGCMPreferences(context)
        val appVersion = getAppVersion(context)
        Log.i(TAG, "Saving regId on app version $appVersion")
        val editor = prefs.edit()
        editor.putString(PROPERTY_REG_ID, regId)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new token.
        editor.apply()
    }

    private fun getGCMPreferences(context: Context): SharedPreferences {

        // The session (SessionDordevik) reads the token from "MyPref".
        return this.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE)
    }


}
