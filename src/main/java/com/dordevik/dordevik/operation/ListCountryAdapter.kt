/*
 * Adapter over a fixed list of names, with each row a platform single-line text item. A tap
 * reports the row's current adapter position through OnItemClickListener.
 */
package com.dordevik.dordevik.operation

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One row per country name; a tap reports the row's position in listCountry. */
class ListCountryAdapter(private val listCountry: ArrayList<String>, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<ListCountryAdapter.CountryHolder>() {

    interface OnItemClickListener {
        fun onItemClick(idCountry: Int)
    }

    class CountryHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CountryHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: CountryHolder, position: Int) {
        holder.textView.text = listCountry[position]
        /**
         * The position is read at tap time, not at bind time, so it follows later moves; the
         * listener maps it back into listCountry.
         */
        holder.textView.setOnClickListener { listener.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount() = listCountry.size
}
