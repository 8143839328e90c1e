/*
 * Feeds a ViewPager with one full-width page per PhotoBrand, loading each photo through Glide into
 * a zoomable TouchViewPagerImageView. instantiateItem builds a page and records it in views by
 * position, and destroyItem drops it again. setPrimaryItem keeps currentPosition on the page in
 * front. Together, views and currentPosition let other code reach the view of the visible page.
 */
package com.dordevik.dordevik.cappturebrand

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.TouchViewPagerImageView

class DetailPhotoBrandAdapter(
    private val context: Context,
    private val listPhotoBrand: ArrayList<PhotoBrand>,
    private val resource: Int
) :
    PagerAdapter() {
    /**
     * Holds only the pages the ViewPager currently keeps alive, keyed by their position.
     */
    var views: SparseArray<View> = SparseArray()
    /**
     * Updated by setPrimaryItem each time the ViewPager settles on a page; 0 until then.
     */
    var currentPosition: Int = 0
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val mView: View
        // The context must be an Activity, and the resource layout must contain
        // e_detailphoto_imageview as a TouchViewPagerImageView, or the casts throw.
        val inflater = (context as Activity).layoutInflater
        mView = inflater.inflate(resource, null, false)
        val wallImageView =
            mView.findViewById<View>(R.id.e_detailphoto_imageview) as TouchViewPagerImageView

        val photoBrand = listPhotoBrand[position]
        // The medium image is preferred; micro is used only when medium is null or empty.
        if (photoBrand.medium != null && photoBrand.medium != "") {
            if (GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(this.context as Activity)
                    .load(photoBrand.medium)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_no_photo)
                    .priority(Priority.IMMEDIATE)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(wallImageView)
                container.addView(mView)
            }
        } else if (photoBrand.micro != null) {
            if (GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(this.context as Activity)
                    .load(photoBrand.micro)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_no_photo)
                    .priority(Priority.IMMEDIATE)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(wallImageView)
                container.addView(mView)
            }
        }
        views.put(position, mView)
        return mView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        views.remove(position)
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return listPhotoBrand.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view === `object`
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        currentPosition = position
    }

    override fun getPageWidth(position: Int): Float {
        // Each page takes the full width of the pager.
        return 1f
    }
}
