package com.dordevik.dordevik

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.util.Log

import com.dordevik.dordevik.login.LoginActivity
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService

class MyInstanceIDListenerService : FirebaseMessagingService() {

    private lateinit var context: Context


    /**
     * Stores the token read back from FirebaseInstanceId rather than newToken. `!!` throws if that
     * token is still null.
     */
    override fun onNewToken(newToken: String) {
        super.onNewToken(newToken)

        Log.e("NEW_TOKEN", "New token received")

        context = this

        // Get updated InstanceID token.
        val refreshedToken = FirebaseInstanceId.getInstance().token!!
        Log.d(MyInstanceIDListenerService.TAG, "Refreshed token received")
        // Store the token in device

        storeRegistrationId(context, refreshedToken)
    }

    companion object {

        private val TAG = "tokenInstance"

        val PROPERTY_REG_ID = "registration_id"
        private val PROPERTY_APP_VERSION = "appVersion"


        /**
         * Throws RuntimeException if the package is not found. For the app's own package name this
         * is not expected.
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
        // apply() writes asynchronously, so an immediate process kill can lose the token.
        editor.apply()
    }

    private fun getGCMPreferences(context: Context): SharedPreferences {

        // The file is named after LoginActivity's simple name, so any code opening that name
        // shares these keys. The context argument is not used.
        return this.getSharedPreferences(LoginActivity::class.java.simpleName,
                Context.MODE_PRIVATE)
    }


}
