/*
 * Feeds a RecyclerView with brand photos. Each row inflates item_photo and loads the photo's micro
 * image URL through GlideUtilities, with a no-photo placeholder. Tapping an image hands the whole
 * list, the tapped position, the portfolio flag and activityToReport to PhotoUserUtilities, which
 * opens the photo detail. The list is nullable, but every method dereferences it with !!, so it
 * must be set before the adapter is attached, counted or cleared.
 */
package com.dordevik.dordevik.cappturebrand

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities
import java.util.ArrayList

class PhotosBrandsAdapter(
    var listPhotosBrands: ArrayList<PhotoBrand>?,
    val context: Context,
    val isMyPortfolio: Boolean,
    var activityToReport: Int
) :
    RecyclerView.Adapter<PhotosBrandsAdapter.PhotosBrandsViewHolder>() {

    /**
     * The cast throws ClassCastException when the adapter is built with a context that is not an
     * Activity, such as the application context.
     */
    private val activity = context as Activity

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PhotosBrandsViewHolder {
        return PhotosBrandsViewHolder(LayoutInflater.from(viewGroup.context).inflate(
            R.layout.item_photo, viewGroup, false))
    }

    override fun onBindViewHolder(holder: PhotosBrandsViewHolder, position: Int) {
        val photoBrand = listPhotosBrands!![position]

        // A null micro URL makes !! throw NullPointerException instead of falling back to the
        // placeholder.
        GlideUtilities.setUrlImageInView(context, holder.imageView, photoBrand.micro!!,
            R.drawable.placeholder_no_photo)
    }

    override fun getItemCount(): Int {
        return listPhotosBrands!!.size
    }

    fun clear() {
        // The size is read before clearing so that the removal notice covers the old rows; for
        // example, 12 photos report positions 0 to 11 as removed.
        val size: Int = listPhotosBrands!!.size
        listPhotosBrands!!.clear()
        notifyItemRangeRemoved(0, size)
    }

    fun ChangeTbPhotos(NewPhotos: ArrayList<PhotoBrand>) {
        // Swaps the list reference without any notify call, so the caller must notify the adapter
        // before the view shows the new photos.
        this.listPhotosBrands = NewPhotos
    }

    inner class PhotosBrandsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var imageView: ImageView = itemView.findViewById(R.id.cell_image)

        init {
            // layoutPosition is read when the tap happens, so it gives the row's current place
            // rather than the place where it was first bound.
            imageView.setOnClickListener {
                PhotoUserUtilities.goToDetailPhotoBrandActivity(
                    context,
                    listPhotosBrands!!,
                    isMyPortfolio,
                    layoutPosition,
                    activityToReport)
            }
        }

    }

}
