/*
 * Builds a watermark-download task for the upload activity. When the task finishes, it overlays
 * the downloaded watermark on the activity's medium bitmap and opens the Facebook share dialog
 * with the combined image. Every outcome hides the share progress first. A successful share, a
 * missing watermark or running out of memory ends with finishToActivity. A cancelled or failed
 * share returns with onBackPressed.
 */
package com.dordevik.dordevik.photo

import android.graphics.Bitmap

import com.dordevik.dordevik.photo.UploadPhotoViewActivity.BitmapWatermarkDownload
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog

// BitmapWatermarkDownload is an inner class, so it is created with the activity as receiver
fun shareWatermarkDownload(activity: UploadPhotoViewActivity): BitmapWatermarkDownload = with(activity) {
    object : BitmapWatermarkDownload() {

        override fun onPostExecute(watermarkBitmap: Bitmap?) {
            super.onPostExecute(watermarkBitmap)
            try {
                //sharedialog de face
                if (watermarkBitmap != null) {
                    // The watermark is composited onto bitmapMedium, so that bitmap must already
                    // be loaded when the download completes.
                    val bitmapComplete = activity.overlayMark(activity.bitmapMedium, watermarkBitmap)
                    //create picture
                    val sharePhoto = SharePhoto.Builder().setBitmap(bitmapComplete).build()
                    val content = SharePhotoContent.Builder().addPhoto(sharePhoto).build()
                    //call facebook
                    val shareDialog = ShareDialog(activity)
                    // A new CallbackManager is stored on the activity just before registering,
                    // which is what makes the non-null assertion on the next line hold.
                    activity.callbackManager = CallbackManager.Factory.create()
                    shareDialog.registerCallback(activity.callbackManager!!, object : FacebookCallback<Sharer.Result> {
                        override fun onSuccess(result: Sharer.Result) {
                            activity.showShareProgress(false)
                            activity.finishToActivity()
                        }

                        override fun onCancel() {
                            activity.showShareProgress(false)
                            activity.onBackPressed()
                        }

                        override fun onError(error: FacebookException) {
                            activity.showShareProgress(false)
                            activity.onBackPressed()

                        }
                    })
                    // AUTOMATIC lets the Facebook SDK pick how the dialog is presented; the
                    // outcome arrives later through the callback registered above.
                    shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
                } else {
                    activity.showShareProgress(false)
                    activity.finishToActivity()
                }

            } catch (er: OutOfMemoryError) {
                // Catching OutOfMemoryError from compositing or building the share content still
                // hides the progress and leaves the screen instead of crashing.
                activity.showShareProgress(false)
                er.printStackTrace()
                activity.finishToActivity()
            }
        }
    }
}
