/*
 * Extension helpers that show or collapse a view, and set an image resource tinted by a color
 * resource.
 */
package com.dordevik.dordevik.operation

import android.view.View
import android.widget.ImageView

fun View.setVisibleOrGone(value: Boolean) {
	visibility = if (value) View.VISIBLE else View.GONE
}

fun ImageView.setImageDrawableAndColorFilter(intDrawable: Int, intColor: Int) {
	val drawable = resources.getDrawable(intDrawable)
	setImageDrawable(drawable)
	setColorFilter(resources.getColor(intColor))
}
