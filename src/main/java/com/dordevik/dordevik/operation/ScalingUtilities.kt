/*
 * Works in two stages. decodeResourceFromFile picks a subsample from the file's bounds so the
 * decode stays near the box's size. createScaledBitmap then draws the exact source rectangle into
 * a new bitmap. FIT gives the largest bitmap that fits the box at the source's aspect, while CROP
 * gives exactly the box.
 */
package com.dordevik.dordevik.operation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect

/**
 * Scales pictures to a target box. FIT keeps the whole picture inside the box; CROP fills the box
 * and cuts the centre out of the picture.
 */
object ScalingUtilities {
    enum class ScalingLogic { CROP, FIT }

    /** Decodes the file subsampled by the whole factor that still leaves it at least the box's size. */
    fun decodeResourceFromFile(path: String, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        options.inJustDecodeBounds = false
        // For example, a 4000x3000 file for a 400x400 CROP box gives 3000/400 = 7, which
        // BitmapFactory rounds down to 4, decoding 1000x750.
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic)
        return BitmapFactory.decodeFile(path, options)
    }

    /** Always a new bitmap, so the caller may recycle the source. */
    fun createScaledBitmap(unscaledBitmap: Bitmap, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Bitmap {
        val width = unscaledBitmap.width
        val height = unscaledBitmap.height
        val srcAspect = width.toFloat() / height
        val dstAspect = dstWidth.toFloat() / dstHeight
        val srcRect = when {
            scalingLogic == ScalingLogic.FIT -> Rect(0, 0, width, height)
            // For example, 400x200 into a 100x100 CROP box keeps the centred 200-wide strip
            // Rect(100, 0, 300, 200).
            srcAspect > dstAspect -> (height * dstAspect).toInt().let { Rect((width - it) / 2, 0, (width + it) / 2, height) }
            else -> (width / dstAspect).toInt().let { Rect(0, (height - it) / 2, width, (height + it) / 2) }
        }
        val dstRect = when {
            scalingLogic == ScalingLogic.CROP -> Rect(0, 0, dstWidth, dstHeight)
            // FIT keeps the source aspect, so 400x200 into 100x100 gives 100x50; each side stays
            // at least 1 pixel.
            srcAspect > dstAspect -> Rect(0, 0, dstWidth, (dstWidth / srcAspect).toInt().coerceAtLeast(1))
            else -> Rect(0, 0, (dstHeight * srcAspect).toInt().coerceAtLeast(1), dstHeight)
        }
        val scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888)
        Canvas(scaled).drawBitmap(unscaledBitmap, srcRect, dstRect, Paint(Paint.FILTER_BITMAP_FLAG))
        return scaled
    }

    private fun sampleSize(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scalingLogic: ScalingLogic): Int {
        val widerThanBox = srcWidth.toFloat() / srcHeight > dstWidth.toFloat() / dstHeight
        // FIT divides along the side that limits the fit, and CROP along the side that limits the
        // fill. BitmapFactory reads a result below 1 as 1.
        return if (widerThanBox == (scalingLogic == ScalingLogic.FIT)) srcWidth / dstWidth else srcHeight / dstHeight
    }
}
