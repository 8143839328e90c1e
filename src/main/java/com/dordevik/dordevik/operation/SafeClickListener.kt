/*
 * Debounces taps per listener instance; blocked taps don't move the timer, so of taps at 0, 600
 * and 1100 ms the first and third pass.
 */
package com.dordevik.dordevik.operation

import android.os.SystemClock
import android.view.View

/** Click listener that ignores taps coming less than a second after the last one it passed on. */
class SafeClickListener(private val onSafeClick: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < 1000) return
        lastClickTime = now
        onSafeClick(v)
    }
}
