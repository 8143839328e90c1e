/*
 * Builds a red "Mode Debug" label in code and pins it to the top-right corner of a given
 * ConstraintLayout. The label is visible only in debug builds and hides itself when tapped.
 */
package com.dordevik.dordevik.operation

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.dordevik.dordevik.BuildConfig

class BuildUitilities {

    companion object {

        /**
         * The layout needs a usable id, because the label's top and right constraints point at
         * layout.id.
         */
        fun SetVisibleDebugMode(layout: ConstraintLayout, context: Context) {
            val constraintSet = ConstraintSet()
            val tvDebugMode = TextView(context)
            tvDebugMode.setBackgroundResource(android.R.color.holo_red_dark)
            tvDebugMode.setTextColor(ContextCompat.getColor(context, android.R.color.white))
            tvDebugMode.text = "Mode Debug"
            tvDebugMode.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
            tvDebugMode.gravity = Gravity.CENTER

            // The id must be set before the ConstraintSet calls below, because they address views
            // only by id.
            tvDebugMode.id = View.generateViewId()
            // Index 0 makes the label the first child, so siblings draw over it. It must be added
            // before clone() so that the cloned set includes it.
            layout.addView(tvDebugMode, 0)
            constraintSet.clone(layout)
            constraintSet.connect(tvDebugMode.id, ConstraintSet.TOP, layout.id, ConstraintSet.TOP, 0)
            constraintSet.connect(tvDebugMode.id, ConstraintSet.RIGHT, layout.id, ConstraintSet.RIGHT, 0)
            constraintSet.constrainWidth(tvDebugMode.id, ConstraintSet.WRAP_CONTENT)
            constraintSet.applyTo(layout)
            // Shown only in debug builds; tapping hides it again.
            tvDebugMode.setVisibility(if (BuildConfig.DEBUG) View.VISIBLE else View.GONE)

            // GONE also frees the label's layout space. Each call to this method adds a new label.
            tvDebugMode.setOnClickListener { btnAux -> btnAux.visibility = View.GONE }
        }
    }
}
