/*
 * Keeps a header row's title text and top divider, looked up once when the holder is built so
 * later binding can reuse them.
 */
package com.dordevik.dordevik.notificaciones

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R

/**
 * View holder are used reduce the number of findViewById calls
 */
class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Both are nullable because findViewById returns null when the inflated layout lacks that id.
     */
    var textViewTitle: TextView?
    var dividerView: View?

    init {
        textViewTitle = itemView.findViewById(R.id.header_item_textView)
        dividerView = itemView.findViewById(R.id.header_item_top_divider)
    }
}
