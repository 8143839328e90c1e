/*
 * Resolves a picked picture's Uri to a readable file path and turns bitmaps upright. getPath tries
 * a file Uri first, then the media store's data column. Failing both, it falls back to getPath2,
 * which copies the stream into the cache folder. BitmapRotate reads the orientation from the
 * file's EXIF data.
 */
package com.dordevik.dordevik.operation

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.IOException

object PhotoUtilities {
    /** File path behind a picked picture: the file itself, the media store's path, or else a copy. */
    fun getPath(uri: Uri, context: Context): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                val path = if (column >= 0 && cursor.moveToFirst()) cursor.getString(column) else null
                // A path is accepted only when the file there can be read; otherwise a copy is
                // made.
                if (path != null && File(path).canRead()) return path
            }
        } catch (e: RuntimeException) {
            // The provider has no data column; fall back to a copy.
        }
        // Also reached when the query gives no cursor or no readable path.
        return getPath2(uri, context)
    }

    /** Copies the picture behind uri into the cache folder and gives the copy's path; null on failure. */
    fun getPath2(uri: Uri, context: Context): String? = try {
        // Null when the resolver gives no stream.
        context.contentResolver.openInputStream(uri)?.use { input ->
            val copy = File.createTempFile("picked", ".jpg", context.cacheDir)
            copy.outputStream().use { input.copyTo(it) }
            copy.absolutePath
        }
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    }

    /** The bitmap turned upright by the EXIF orientation of the file at path; null without a bitmap. */
    fun BitmapRotate(path: String, bitmap: Bitmap?): Bitmap? {
        bitmap ?: return null
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: IOException) {
            // An unreadable file counts as upright, so the bitmap comes back unchanged.
            ExifInterface.ORIENTATION_NORMAL
        }
        // Mirrored and unknown orientations also return the bitmap unchanged. Only the three
        // rotations make a new bitmap.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        // filter true smooths the rotated pixels. For example, 90 on a 400x300 bitmap gives
        // 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degrees) }, true)
    }
}
