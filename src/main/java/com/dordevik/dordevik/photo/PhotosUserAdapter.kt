/*
 * Shows PhotoUser thumbnails, loading each item's micro image URL into a cell through
 * GlideUtilities with a no-photo placeholder. Tapping a cell opens the detail screen through
 * PhotoUserUtilities. Binding, the click handler, clear and ChangePhotosUser all read or replace
 * one mutable list field, so later binds and taps see whichever list was set last.
 */
package com.dordevik.dordevik.photo

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities

class PhotosUserAdapter(private var listPhotosUser: ArrayList<PhotoUser>?,
                        private val context: Context,
                        private var isMyPortfolio: Boolean,
                        var activityToReport: Int,
                        var typePhoto: String = "PHOTOS_USER") :
    RecyclerView.Adapter<PhotosUserAdapter.PhotosUserViewHolder>() {

    /**
     * The cast needs an Activity context; any other Context throws ClassCastException when the
     * adapter is built.
     */
    private val activity: Activity = context as Activity

    inner class PhotosUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var imageView: ImageView = itemView.findViewById<View>(R.id.cell_image) as ImageView

        init {
            // The listener is set only if a list exists when the holder is created; it passes the
            // adapter's current list, also after ChangePhotosUser.
            listPhotosUser?.let {
                imageView.setOnClickListener {
                    // layoutPosition is the holder's position at tap time and serves as the index
                    // of the tapped photo in that list.
                    PhotoUserUtilities.goToDetailPhotoUserActivity(context, listPhotosUser!!,
                        isMyPortfolio, layoutPosition, activityToReport, typePhoto)
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int) : PhotosUserViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.item_photo, viewGroup, false)
        return PhotosUserViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotosUserViewHolder, position: Int) {

        listPhotosUser?.let {
            it[position]?.let { photoUser ->
                Glide.with(context).clear(holder.imageView)
                holder.imageView.setImageDrawable(null)
                holder.imageView.setImageResource(R.drawable.placeholder_no_photo)
                GlideUtilities.setUrlImageInView(context,
                    holder.imageView, photoUser.micro  ?: "",
                    R.drawable.placeholder_no_photo)
            }
        }
    }

    override fun getItemCount(): Int {
        return listPhotosUser?.size ?: 0
    }

    fun clear() {
        // The size is read before clearing so the removal notice covers every old row: 12 items
        // give notifyItemRangeRemoved(0, 12), and a null list gives 0.
        val size = listPhotosUser?.size ?: 0
        listPhotosUser?.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // Each position is its own view type, so a holder is only reused for the same position.
        return position
    }

    fun ChangePhotosUser(newPhotos: ArrayList<PhotoUser>) {
        // No change notification is sent, so rows already bound keep the old photos until the
        // adapter is notified.
        listPhotosUser = newPhotos
    }
}
