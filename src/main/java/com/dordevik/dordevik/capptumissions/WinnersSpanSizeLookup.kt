package com.dordevik.dordevik.capptumissions

import androidx.recyclerview.widget.GridLayoutManager

class WinnersSpanSizeLookup(private val adapter: MissionPhotosWinnersAdapter) :
    GridLayoutManager.SpanSizeLookup() {
    /**
     * View types 1 and 3 take three spans; all other items take one.
     */
    override fun getSpanSize(position: Int): Int {
        return when (adapter.getItemViewType(position)) {
            3, 1 -> 3
            else -> 1
        }
    }
}
