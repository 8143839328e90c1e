package com.dordevik.dordevik.photo

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.dordevik.dordevik.R

/**
 * Runtime permission helpers. Each one returns true only when the permission is already granted.
 * Otherwise it starts a request, either directly or after a rationale dialog, and returns false.
 * The answer then arrives later in the activity's onRequestPermissionsResult under the matching
 * request code.
 */
object Utility {
    /**
     * Distinct codes let the result callback tell apart requests from
     * checkGalleryAccessPermissionIntent, checkGalleryAccessPermission and
     * checkCameraAccessPermission. The first two ask for the same storage permission.
     */
    const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_INTENT = 122
    const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 123
    const val MY_PERMISSIONS_REQUEST_CAMERA = 124


    /**
     * The permission check works with any context. When the permission is missing, context must be
     * an Activity, because the cast throws ClassCastException otherwise.
     */
    fun checkGalleryAccessPermission(context: Context): Boolean {
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                val builder = AlertDialog.Builder(context)
                // The rationale dialog can be dismissed without pressing OK. Then no request is
                // made, no result arrives, and the caller only sees the false return.
                builder.setCancelable(true)
                builder.setTitle(context.getString(R.string.p_picker_permissiontitle))
                builder.setMessage(context.getString(R.string.p_picker_externalwritepermission))
                builder.setPositiveButton(context.getString(R.string.p_picker_okpermission)
                ) { dialog, which ->
                    ActivityCompat.requestPermissions(context,
                            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
                }
                val dialog = builder.create()
                dialog.show()

            } else {


                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)

            }
            // Returns false while the request is still pending too. The answer comes back with
            // code 123.
            return false
        } else {
            return true
        }
    }

    /**
     * Same flow as checkGalleryAccessPermission, but it reports under code 122.
     */
    fun checkGalleryAccessPermissionIntent(context: Context): Boolean {
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                val builder = AlertDialog.Builder(context)
                builder.setCancelable(true)
                builder.setTitle(context.getString(R.string.p_picker_permissiontitle))
                builder.setMessage(context.getString(R.string.p_picker_externalwritepermission))
                builder.setPositiveButton(context.getString(R.string.p_picker_okpermission)
                ) { dialog, which ->
                    ActivityCompat.requestPermissions(context,
                            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_INTENT)
                }
                val dialog = builder.create()
                dialog.show()

            } else {


                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_INTENT)

            }
            // Returns false while pending. The answer comes back with code 122.
            return false
        } else {
            return true
        }
    }

    /**
     * Same flow for CAMERA, reporting under code 124. Context must again be an Activity when the
     * permission is not granted.
     */
    fun checkCameraAccessPermission(context: Context): Boolean {
        if (ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(context as Activity,
                    android.Manifest.permission.CAMERA)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                val builder = AlertDialog.Builder(context)
                builder.setCancelable(true)
                builder.setTitle(context.getString(R.string.p_picker_permissiontitle))
                builder.setMessage(context.getString(R.string.p_picker_camerapermission))
                builder.setPositiveButton(context.getString(R.string.p_picker_okpermission)
                ) { dialog, which ->
                    ActivityCompat.requestPermissions(context,
                            arrayOf(android.Manifest.permission.CAMERA),
                            MY_PERMISSIONS_REQUEST_CAMERA)
                }
                val dialog = builder.create()
                dialog.show()

            } else {


                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(context,
                        arrayOf(android.Manifest.permission.CAMERA),
                        MY_PERMISSIONS_REQUEST_CAMERA)

            }
            return false
        } else {
            return true
        }
    }
}
