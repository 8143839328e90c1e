/*
 * Shows a row of brands, each as a circular photo with a name and a selection marker, and feeds
 * RecyclerView from the listBrands list by position. onBindViewHolder loads photo_random through
 * Glide, or else the lobs_off drawable, and sets the marker from isSelected. Each holder sends its
 * clicks to OnItemClicked and shows its own marker at once. clear and changeBrandList empty or
 * replace the list and notify RecyclerView.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.operation.GlideUtilities

class ListUserBrandsAdapter(internal var listBrands: ArrayList<BrandsResponse>, internal var context: Context, private val listener: OnItemClicked) : RecyclerView.Adapter<ListUserBrandsAdapter.ListUserBrandsHolder>() {

    interface OnItemClicked {
        fun onItemClick(view: View, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListUserBrandsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_brand_cirlce, parent, false)
        return ListUserBrandsHolder(view)
    }

    override fun onBindViewHolder(holder: ListUserBrandsHolder, position: Int) {
        val brandResponse = listBrands[position]
        holder.titleTextView.text = brandResponse.str_name

        // Glide is used only when there is a photo and GlideUtilities accepts the context;
        // otherwise the static lobs_off image is set.
        if (brandResponse.photo_random != null && GlideUtilities.isValidContextForGlide(context)) {
            Glide.with(context)
                .asBitmap()
                .load(brandResponse.photo_random)
                .centerCrop()
                .placeholder(R.drawable.lobs_off)
                .error(R.drawable.lobs_off)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.photoBrandImageView)
        } else {
            // Context.getDrawable(int) exists from API 21 (LOLLIPOP), so older devices go through
            // Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.photoBrandImageView.setImageDrawable(context.getDrawable(R.drawable.lobs_off))
            } else {
                holder.photoBrandImageView.setImageDrawable(context.resources.getDrawable(R.drawable.lobs_off))
            }
        }

        // Both branches are needed because recycled holders keep the visibility of their last
        // bind; INVISIBLE keeps the marker's space in the layout.
        if (brandResponse.isSelected) {
            holder.selectedImageView.visibility = View.VISIBLE
        } else {
            holder.selectedImageView.visibility = View.INVISIBLE
        }

        // For a selected entry with id_brand 0, lobs_on is set after the image chosen above.
        if (brandResponse.id_brand == 0) {
            if (brandResponse.isSelected) {
                holder.photoBrandImageView.setImageDrawable(context.resources.getDrawable(R.drawable.lobs_on))
            }
        }
    }

    override fun getItemCount(): Int {
        return listBrands.size
    }

    fun clear() {
        // The size is read before clearing, since afterwards it is 0; with 5 items this notifies
        // removal of positions 0 to 4.
        val size = listBrands.size
        listBrands.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun changeBrandList(listBrands: ArrayList<BrandsResponse>, currentItemSelected: Int) {
        this.listBrands = listBrands
        // The range follows the new list: a new list of 3 marks positions 0 to 2 as changed.
        notifyItemRangeChanged(0, listBrands.size)
    }

    inner class ListUserBrandsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.po_item_my_brand_name_textView)
        var photoBrandImageView: ImageView = itemView.findViewById(R.id.po_item_my_brand_imageView)
        var selectedImageView: ImageView = itemView.findViewById(R.id.po_item_my_brand_selected_imageView)

        init {
            itemView.setOnClickListener { v ->
                listener.onItemClick(v, layoutPosition)
                // The marker is shown on the clicked view directly; other rows change only when
                // rebound from isSelected.
                val selectedImageView = v.findViewById<ImageView>(R.id.po_item_my_brand_selected_imageView)
                selectedImageView.visibility = View.VISIBLE
            }
        }
    }
}
