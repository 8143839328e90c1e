/*
 * Listens for upload-progress broadcasts and reflects them on the upload activity. Each broadcast
 * first marks the upload as started. Only broadcasts whose queue id matches activity.idqueue go
 * further. The status extra then chooses one step: reset the progress bar, show the percentage,
 * hide the share spinner and flag the S3 finish, store the completed photo's URLs and id before
 * showing the share dialog, or offer a retry when the upload fails.
 */
package com.dordevik.dordevik.photo

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.Constants

class UploadPhotoMessageReceiver(private val activity: UploadPhotoViewActivity) : BroadcastReceiver() {

    override fun onReceive(contexto: Context, intent: Intent) {
        // This is set before the queue-id check, so a broadcast for any other queue entry also
        // sets it.
        activity.startUploadBool = true
        // Missing extras read as 0 here, so an intent without a queue id only matches when idqueue
        // is also 0.
        val uploadPer = intent.getIntExtra(Constants.EXTENDED_DATA_PERCENTAGE, 0)
        val uploadState = intent.getIntExtra(Constants.EXTENDED_DATA_STATUS, 0)
        val queueID = intent.getLongExtra(Constants.EXTENDED_DATA_QUEUEID, 0)
        Log.e("Uploading ID ->", queueID.toString() + "")
        Log.e("Uploading ...", uploadPer.toString() + "")
        Log.e("Uploading status", uploadState.toString() + "")
        if (activity.idqueue == queueID) {
            // This is a separate if rather than part of the chain below, so the later branches are
            // still tested after the bar is reset.
            if (uploadState == Constants.STATE_ACTION_STARTED) {
                val mProgress = activity.findViewById<View>(R.id.progressBar) as ProgressBar
                mProgress.progress = 0
            }
            if (uploadState == Constants.STATE_ACTION_S3UPLOAD) {
                // Upload percentage is shown only when the photo has a license; otherwise S3
                // progress is ignored.
                if (activity.photoData.license != null) {
                    val mProgress = activity.findViewById<View>(R.id.progressBar) as ProgressBar
                    mProgress.visibility = View.VISIBLE
                    mProgress.progress = uploadPer
                }
            } else if (uploadState == Constants.STATE_ACTION_FINISHS3UPLOAD) {
                // This hides the share progress bar, not the upload bar updated in the branch
                // above.
                val mProgress = activity.findViewById<View>(R.id.ph_upload_share_progress) as ProgressBar
                mProgress.visibility = View.GONE
                Log.e("S3 ID ->", queueID.toString() + "")
                activity.finishS3Upload = true
            } else if (uploadState == Constants.STATE_ACTION_COMPLETE) {
                if (activity.finishUploadListener != null) {
                    // The listener is notified before the URLs and photo id below are stored.
                    activity.finishUploadListener!!.finishUpload(0)
                }
                activity.photoMediumString = intent.getStringExtra("com.dordevik.mediumimg")
                activity.photoWatermarkString = intent.getStringExtra("com.dordevik.misUrlShare")
                activity.shareString = intent.getStringExtra("com.dordevik.misShare")

                // A missing photo id defaults to 1.
                activity.photoID = intent.getIntExtra("com.dordevik.idphoto", 1)
                Log.e("SE QUITA", "")
                val uploadButton = activity.findViewById<Button>(R.id.ph_upload_photo_upload_button)
                uploadButton.isEnabled = true
                activity.finishUploadPhotoComplete = true
                // This runs last so the share dialog can read the URLs, id and completion flag set
                // just above.
                activity.showShareDialog()
            } else if (uploadState == Constants.STATE_ACTION_FAIL) {
                // Yes retries through resUpload, and No leaves through finishToActivity.
                AlertDialog.Builder(activity.context)
                        .setMessage(activity.context.resources.getString(R.string.ph_upload_photo_no_conexion))
                        .setPositiveButton(activity.context.resources
                                .getString(R.string.l_firstime_ok)) { dialog, whichButton -> activity.resUpload() }
                        .setNegativeButton(activity.context.resources
                                .getString(R.string.e_search_cancel)) { dialog, which -> activity.finishToActivity() }
                        .show()
            }
        }
    }
}
