/*
 * Adapter over Places predictions that shows each description. The list can be replaced whole with
 * changeList, and a tap passes the prediction's place id together with the row position.
 */
package com.dordevik.dordevik.operation

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.models.GooglePlaces

/** Google Places autocomplete results; a tap reports the place id and the row's position. */
class ListPlacesLocationAdapter(private var listPlaces: ArrayList<GooglePlaces>, private val listener: OnItemClickListener) :
    RecyclerView.Adapter<ListPlacesLocationAdapter.PlaceHolder>() {

    interface OnItemClickListener {
        fun onItemClick(idPlaces: String, idListPlaces: Int)
    }

    class PlaceHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    fun changeList(listPlaces: ArrayList<GooglePlaces>) {
        /**
         * Replaces the reference rather than copying it, so the caller's list is what gets shown;
         * every row is redrawn.
         */
        this.listPlaces = listPlaces
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PlaceHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: PlaceHolder, position: Int) {
        val place = listPlaces[position]
        holder.textView.text = place.description
        // A null place_id is sent as an empty string. place is captured at bind time, while the
        // position is read at tap time.
        holder.textView.setOnClickListener { listener.onItemClick(place.place_id ?: "", holder.adapterPosition) }
    }

    override fun getItemCount() = listPlaces.size
}
