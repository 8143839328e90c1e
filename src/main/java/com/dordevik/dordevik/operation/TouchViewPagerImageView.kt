/*
 * Zooms by setting the view's own scale and pans by its translation, so the bitmap and the layout
 * are untouched. The scale detector sees every event first. Then the parent is told whether to
 * intercept, and moves pan only while zoomed and not pinching.
 */
package com.dordevik.dordevik.operation

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Photo of a ViewPager page that zooms with two fingers (up to MAX_ZOOM) and pans while zoomed.
 * While zoomed it keeps the touches from the pager; at normal size the pager swipes as usual.
 */
class TouchViewPagerImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    private var lastX = 0f
    private var lastY = 0f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val zoom = (scaleX * detector.scaleFactor).coerceIn(1f, MAX_ZOOM)
            scaleX = zoom
            scaleY = zoom
            // Clamps the offset again to the new bounds; back at 1x the limits are 0, which
            // recentres the photo.
            panBy(0f, 0f)
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // Set on every event, so the pager regains its swipes once the photo is back at 1x under
        // one finger.
        parent?.requestDisallowInterceptTouchEvent(scaleX > 1f || event.pointerCount > 1)
        if (event.actionMasked == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress && scaleX > 1f)
            panBy(event.rawX - lastX, event.rawY - lastY)
        // Raw screen coordinates are used because the view's own coordinates shift as it is
        // translated. They are stored on every event, so the first move counts from the down
        // event.
        lastX = event.rawX
        lastY = event.rawY
        return true
    }

    /** Moves the zoomed photo, never past its edges. */
    private fun panBy(dx: Float, dy: Float) {
        // For example, width 1000 at 2x allows 500 either way.
        val maxX = width * (scaleX - 1f) / 2f
        val maxY = height * (scaleY - 1f) / 2f
        translationX = (translationX + dx).coerceIn(-maxX, maxX)
        translationY = (translationY + dy).coerceIn(-maxY, maxY)
    }

    companion object {
        private const val MAX_ZOOM = 4f
    }
}
