/*
 * Shows a grid of PhotoUser items. Each cell loads its micro image URL through GlideUtilities with
 * a no-photo placeholder. Tapping a cell opens the photo detail screen with the whole list, the
 * tapped position, false, and activityToReport passed through unchanged.
 */
package com.dordevik.dordevik.photo

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities

class PhotoGridAdapter(private val list: ArrayList<PhotoUser>,
                       private val context: Context,
                        private var activityToReport : Int) : RecyclerView.Adapter<PhotoGridAdapter.PhotoGridViewHolder>() {


    inner class PhotoGridViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        var photo: ImageView = itemView.findViewById(R.id.cell_image)

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhotoGridViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_photo, viewGroup, false)

        return PhotoGridViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoGridViewHolder, position: Int) {
        val photoUser = list[position]
        // When micro is null, the load call is skipped for this cell.
        photoUser.micro?.let {
            GlideUtilities.setUrlImageInView(context, holder.photo, it, R.drawable.placeholder_no_photo)
        }
        holder.photo.setOnClickListener {
            // The full list and the position are passed so the detail screen can start at the
            // tapped photo.
            PhotoUserUtilities.goToDetailPhotoUserActivity(context, list, false, position, activityToReport)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
