/*
 * Sizes grid cells by the adapter's view type at each position: winner title and podium rows take
 * three spans, and every other row takes one span.
 */
package com.dordevik.dordevik.capptumissions

import androidx.recyclerview.widget.GridLayoutManager

import com.dordevik.dordevik.models.PhotoMission

class WinnersSpanSizeLookup(private val adapter: MissionPhotosWinnersAdapter) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (adapter.getItemViewType(position)) {
            PhotoMission.TYPE_WIN_TITLE, PhotoMission.TYPE_PODIUM -> 3
            else -> 1
        }
    }
}
