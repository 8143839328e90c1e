/*
 * Shows brand albums in a RecyclerView, one card per BrandsResponse, and opens
 * BrandDetailScrollingPhotosActivity when a card's overlay image is tapped. Binding, counting,
 * clearing, replacing and the click handler all use the same listBrands reference. Each of them
 * dereferences it with !!, so the list must be non-null before the adapter is attached.
 */
package com.dordevik.dordevik.cappturebrand

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.operation.GlideUtilities

class BrandListAdapter(
    private val context: Context, private var listBrands: ArrayList<BrandsResponse>?
) : RecyclerView.Adapter<BrandListAdapter.BrandsViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BrandListAdapter.BrandsViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val brandItemView = layoutInflater.inflate(R.layout.item_view_cappture_brand, parent, false)
        return BrandsViewHolder(brandItemView)
    }

    override fun onBindViewHolder(holder: BrandListAdapter.BrandsViewHolder, position: Int) {
        // The position comes from the RecyclerView and is below getItemCount, so it indexes the
        // same list that was counted.
        val brand: BrandsResponse = listBrands!![position]
        holder.titleTextView.text =
            context.getText(R.string.br_lobs_album).toString() + " " + brand.str_name
        //createdby
        if (brand.isBool_anonymous) {
            holder.createdTextView.visibility = View.INVISIBLE
        } else {
            holder.createdTextView.visibility = View.VISIBLE
            holder.createdTextView.text = context.resources.getText(R.string.br_brandAdpter_Createdby)
                .toString() + " @" + brand.user
        }
        //verify icon
        if (brand.int_status == 3) {
            holder.verifyAccountImage.visibility = View.VISIBLE
        } else {
            holder.verifyAccountImage.visibility = View.INVISIBLE
        }
        //image: an empty image falls back to the random photo or a default picture
        if (brand.str_image.isNullOrEmpty()) {
            if (brand.photo_random.isNullOrEmpty()) {
                brand.str_image = "https://www.buenosaires.travel/wp-content/buenosaires_uploads/florales-801x563.jpg"
            } else {
                brand.str_image = brand.photo_random
            }
        }
        if (brand.str_image != null) {
            // Glide is only started when GlideUtilities accepts the context, so no load is issued
            // for a context it rejects.
            if (GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(context).asBitmap().load(brand.str_image)
                    .centerCrop()
                    .into(holder.backgroundImageView)
            }
        }
    }

    override fun getItemCount(): Int {
        return listBrands!!.size
    }

    inner class BrandsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.br_item_title_textView)
        var createdTextView: TextView = itemView.findViewById(R.id.br_item_created_textView)
        var checkedImageView: ImageView = itemView.findViewById(R.id.br_item_verify_imageView)
        var backgroundImageView: ImageView = itemView.findViewById(R.id.br_item_background_imageView)
        var blackimage: ImageView = itemView.findViewById(R.id.br_black_imageView)
        var verifyAccountImage: ImageView = itemView.findViewById(R.id.br_item_verify_imageView)

        init {
            //click in image transparent
            blackimage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // layoutPosition is the position shown on screen at click time, so the brand
                    // opened matches the card the user tapped.
                    val brand = listBrands!![layoutPosition]
                    val intent = Intent(context, BrandDetailScrollingPhotosActivity::class.java)
                    intent.putExtra("brand", brand)
                    // The context must be an Activity or this cast throws. The animation pairs
                    // blackimage with the view that has the transition name brandCover in the
                    // target screen.
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        context as Activity, blackimage, "brandCover"
                    )
                    // start the new activity
                    context.startActivity(intent, options.toBundle())
                }
            })
        }
    }

    //function clear list
    fun clear() {
        // The size is read before clearing because notifyItemRangeRemoved needs the count of
        // removed rows: 12 rows give a removal of positions 0 to 11.
        val size = listBrands!!.size
        listBrands!!.clear()
        notifyItemRangeRemoved(0, size)
    }

    //replace the list of brands
    fun ChangeBrandList(brandsResponse: ArrayList<BrandsResponse>) {
        // Only the reference is replaced, and no change is notified here. The caller's list object
        // itself is stored, so a later clear() empties the caller's list too.
        listBrands = brandsResponse
    }

}
