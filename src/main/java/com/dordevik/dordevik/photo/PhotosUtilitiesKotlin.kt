/*
 * Gathers the image helpers of the photo flow: launching the JPEG gallery picker or the camera,
 * checking resolution, decoding a Uri into a Bitmap, undoing EXIF rotation, stamping a centred
 * mark, and saving the result as a JPEG in a public album folder. The picker and camera only start
 * activities; their results come back to the calling Activity under REQUEST_TAKE_FROM_GALLERY or
 * REQUEST_TAKE_PHOTO. The camera path returns the path of the file it prepared, so the caller must
 * keep that path to find the photo once the result arrives. Several methods cast their Context to
 * Activity, so they need an Activity context.
 */
package com.dordevik.dordevik.photo

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageDecoder
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.ContentUriProvider

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class PhotosUtilitiesKotlin {

    companion object {
        /**
         * A pixel count (width times height), not a unit of megapixels.
         */
        const val MIN_MEGAPIXELS = 2_000_000
        //image loader request
        const val REQUEST_TAKE_FROM_GALLERY = 3
        const val REQUEST_TAKE_PHOTO = 4

        /**
         * Lower-case extensions, to compare against what getMimeType returns. The list is a
         * mutable shared var, so any caller can change it.
         */
        var listExtensionAdmitted: ArrayList<String> = arrayListOf<String>().apply {
            add("jpg")
            add("jpeg")
        }

        fun startGalleryPicker(context: Context) {
            // Nothing is launched when the check returns false. Otherwise the pick arrives in the
            // activity's onActivityResult with code 3.
            if (Utility.checkGalleryAccessPermission(context)) {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    // Restricts the picker to JPEG documents, in line with the extensions listed
                    // above.
                    type = "image/jpeg"
                }
                (context as Activity).startActivityForResult(
                    Intent.createChooser(intent, "Select Picture in jpeg"), REQUEST_TAKE_FROM_GALLERY)
            }
        }

        fun galleryAddPic(mCurrentPhotoPath: String, context: Context) {
            val activity = context as Activity
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            val f = File(mCurrentPhotoPath)
            // From API 23 a content Uri is built with the provider authority, which must match the
            // provider declared for the app.
            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ContentUriProvider.getUriForFile(context, "com.dordevik.dordevik.provider", f)
            } else {
                Uri.fromFile(f)
            }
            mediaScanIntent.data = contentUri
            activity.sendBroadcast(mediaScanIntent)
        }

        fun dispatchTakePictureIntent(mContext: Context): String {
            val activity = mContext as Activity
            var photoURI: Uri
            var photoFile: File? = null
            if (!Utility.checkCameraAccessPermission(mContext) ||
                !Utility.checkGalleryAccessPermission(mContext)) return  ""

            val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // Without an app that handles the capture intent, no file is created and the method
            // returns an empty string.
            if (takePictureIntent.resolveActivity(activity.packageManager) != null) {
                // Create the File where the photo should go
                try {
                    photoFile = createImageFile(mContext)
                    if (Build.VERSION.SDK_INT >= 23) {
                        // getUriForFile throws IllegalArgumentException when the file lies outside
                        // the provider's configured paths, which leads to the last catch.
                        photoURI = FileProvider.getUriForFile(mContext, "com.dordevik.dordevik.provider", photoFile)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    } else {
                        photoURI = Uri.fromFile(photoFile)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    }
                    activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO)

                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Log.e("ioexception", "photoexception", ex)
                } catch (exx: IllegalArgumentException) {
                    // In this branch the VM policy is reset to a default one and a file Uri is
                    // built, but the camera is not started, even though the path of the created
                    // file is still returned.
                    val builder = StrictMode.VmPolicy.Builder()
                    StrictMode.setVmPolicy(builder.build())
                    photoURI = Uri.fromFile(photoFile)
                }
            }

            // The result is the absolute path of the temp file, or "" when permission was missing,
            // no camera app was found, or the file could not be created.
            return photoFile?.absolutePath?: ""
        }

        @Throws(IOException::class)
        private fun createImageFile(activity: Activity): File {
            // Create an image file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            // createTempFile adds random digits between this prefix and ".jpg", giving names like
            // JPEG_<yyyyMMdd_HHmmss>_<digits>.jpg, so two shots in the same second don't collide.
            val imageFileName = "JPEG_${timeStamp}_"
            // externalCacheDir can be null. createTempFile then falls back to the default
            // temporary directory.
            val storageDir: File? = activity.externalCacheDir
            return File.createTempFile(
                imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
            )
        }

        /**
         * Returns true when width times height reaches MIN_MEGAPIXELS. Otherwise it shows a dialog
         * that cannot be cancelled and returns false at once, and the runnable runs only after the
         * user confirms.
         */
        fun isMoreThan2MP(context: Context, width: Int, height: Int, runnable: Runnable): Boolean {
            val megapixels = width * height
            if (megapixels < MIN_MEGAPIXELS) {
                val builder = AlertDialog.Builder(context)
                // The %.2f value is the ratio to the minimum, not the real megapixels: 1600 x 1200
                // = 1,920,000 pixels shows as 0.96.
                val message = String.format("%s %s %s %s %s %s %.2f %s %s",
                    context.getString(R.string.p_your_photo_measures),
                    width,
                    context.getString(R.string.p_in_width_by),
                    height,
                    context.getString(R.string.p_in_height),
                    context.getString(R.string.p_hhis_equals_to),
                    megapixels.toFloat() / MIN_MEGAPIXELS,
                    context.getString(R.string.p_megapixels),
                    context.getString(R.string.p_minmegapixel))

                builder.setTitle(context.getString(R.string.l_firstime_verify))
                builder.setMessage(message)
                builder.setCancelable(false)
                builder.setPositiveButton(context.getString(R.string.l_firstime_ok)) { dialog, _ ->
                    if (!(context as Activity).isFinishing) {
                        dialog.dismiss()
                        runnable.run()
                    }
                }
                builder.show()
                return false
            }
            return true
        }

        /**
         * Returns a file extension rather than a MIME type. For content Uris it maps the
         * resolver's type, so "image/jpeg" gives "jpg", and an unknown type gives null. Other Uris
         * take the extension from the path.
         */
        fun getMimeType(context: Context, uri: Uri): String? {
            return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val mime = MimeTypeMap.getSingleton()
                mime.getExtensionFromMimeType(context.contentResolver.getType(uri))
            } else {
                val path = uri.path
                // A Uri without a path throws NullPointerException here.
                MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(File(path!!)).toString())
            }
        }

        fun getBitmapFromUri(uri: Uri, context: Context): Bitmap? {
            var bitmap: Bitmap? = null
            val contentResolver = context.contentResolver
            try {
                // Below API 28 the MediaStore getBitmap call is used; from 28 on, ImageDecoder
                // decodes the image. Any exception is printed and the method returns null.
                bitmap = if (Build.VERSION.SDK_INT < 28) {
                    MediaStore.Images.Media.getBitmap(contentResolver, uri)
                } else {
                    val source: ImageDecoder.Source =
                        ImageDecoder.createSource(contentResolver, uri)
                    ImageDecoder.decodeBitmap(source)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bitmap
        }

        @Throws(FileNotFoundException::class)
        fun bitmapRotate(photoURI: Uri, bitmap: Bitmap, context: Context): Bitmap {
            var bmp_ret = bitmap
            // A missing document throws FileNotFoundException to the caller, as declared, before
            // the try block.
            val inputStream = context.contentResolver.openInputStream(photoURI)
            try {
                // A null stream leaves orientation null, so the bitmap is returned unrotated. The
                // stream is closed once the EXIF data is read.
                val exif = inputStream?.use { ExifInterface(it) }
                val orientation  = exif?.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)

                val matrix = Matrix()
                // Only the three rotation tags produce a new bitmap. Normal, undefined or mirrored
                // orientations return the input bitmap itself.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> {
                        matrix.postRotate(90f)
                        // A 90 or 270 degree turn swaps the sides, so a 4000 x 3000 bitmap becomes
                        // 3000 x 4000. The filter flag smooths the resampling.
                        bmp_ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    }
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        matrix.postRotate(180f)
                        bmp_ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    }
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        matrix.postRotate(270f)
                        bmp_ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    }
                }
            } catch (e: IOException) {
                // If the EXIF data cannot be read, the unrotated bitmap is returned.
                e.printStackTrace()
            }
            return bmp_ret
        }

        fun overlayMark(photo: Bitmap, mark: Bitmap): Bitmap {
            val height = photo.height
            val width = photo.width
            val markHeight = mark.height
            val markWidth = mark.width
            // The output matches the photo's size, so any part of the mark beyond it is clipped.
            val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            canvas.drawBitmap(photo, 0f, 0f, null)
            // Integer halving puts the odd pixel on the left: width 1001 and mark 200 give 801 -
            // 400 = 401. A mark wider than the photo gets a negative offset, e.g. 100 and 200 give
            // -100 - (-50) = -50, so it is clipped equally on both sides.
            val centerX = ((width - markWidth).toFloat() - (width - markWidth) / 2)
            val centerY = ((height - markHeight).toFloat() - (height - markHeight) / 2)
            canvas.drawBitmap(mark, centerX, centerY, null)
            return result
        }

        fun getPathFileString(scaledBitmap: Bitmap): String? {
            var fos: FileOutputStream? = null
            return try {
                // Returns null without writing when external storage isn't mounted read/write.
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    // If getAlbumDir returns null, createTempFile writes to the default temporary
                    // directory instead.
                    val f = File.createTempFile("tempW", ".jpg", getAlbumDir())
                    fos = FileOutputStream(f)
                    // JPEG quality 90 is applied to every saved image.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                    val stringPath = f.absolutePath
                    try {
                        fos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    stringPath
                } else null
            } catch (e: Exception) {
                e.printStackTrace()
                // The stream is closed on failure too, and the method then returns null.
                if (fos != null) {
                    try {
                        fos.close()
                    } catch (e1: IOException) {
                        e1.printStackTrace()
                    }
                }
                null
            }
        }

        fun getAlbumDir(): File? {
            var storageDir: File? = null
            // When storage isn't mounted, storageDir stays null and null is returned.
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                storageDir = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES
                    ), "album_dordevik"
                )
                // mkdirs returns false both when creation fails and when the folder already
                // exists, so existence is checked before null is returned.
                if (!storageDir!!.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("album_dordevik", "failed to create directory")
                        return null
                    }
                }
            } else {
                Log.v("DORDEVIK", "External storage is not mounted READ/WRITE.")
            }
            return storageDir
        }

    }
}
