/*
 * Loads pictures into image views. URLs go through Glide, guarded by a check that the context's
 * Activity is still alive. Local Uris are decoded directly in two passes, the first reading only
 * the size.
 */
package com.dordevik.dordevik.operation

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.dordevik.dordevik.photo.PhotosUtilitiesKotlin
import java.io.IOException

object GlideUtilities {
    /** Largest side of the bitmap loadImageInView returns. */
    private const val MAX_SIDE = 4096

    /** False for a null context or one whose Activity is finishing or destroyed. */
    fun isValidContextForGlide(context: Context?): Boolean {
        var base = context ?: return false
        // Unwraps ContextWrapper layers until an Activity appears. An Application or other
        // non-Activity context counts as valid, and so does a wrapper with a null base.
        while (base !is Activity && base is ContextWrapper) base = base.baseContext ?: return true
        return base !is Activity || !(base.isDestroyed || base.isFinishing)
    }

    fun setUrlImageInView(context: Context, imageView: ImageView, url: String?, placeholder: Int) {
        if (!isValidContextForGlide(context)) return
        // The placeholder is shown while loading and again when loading fails.
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView)
    }

    fun setUrlCircleImageInView(context: Context, imageView: ImageView, url: String?, placeholder: Int) {
        if (!isValidContextForGlide(context)) return
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).circleCrop().into(imageView)
    }

    /**
     * Decodes the picture at once (downsampled so no side exceeds MAX_SIDE, turned upright from
     * its EXIF orientation), shows it in imageView and returns it; null when it can't be read.
     */
    fun loadImageInView(uri: Uri, imageView: ImageView, context: Context): Bitmap? {
        val bitmap = try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            val options = BitmapFactory.Options().apply { inSampleSize = 1 }
            // Doubles the sample size until the longest side fits. For example, 6000x4000 gives
            // 3000 at size 2, so the loop stops there; unreadable bounds of -1 skip the loop.
            while (maxOf(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?.let { PhotosUtilitiesKotlin.bitmapRotate(uri, it, context) }
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        } ?: return null
        // Reached only with a bitmap, so a failed read leaves the view's current picture.
        imageView.setImageBitmap(bitmap)
        return bitmap
    }
}
