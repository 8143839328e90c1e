/*
 * Supplies ViewPager pages, one per PhotoUser, each inflated from the given layout resource with
 * its image loaded by Glide. It uses the medium URL and falls back to micro. Each live page's root
 * view is kept in views under its position until the pager destroys it, and the page the pager
 * marks as current is recorded in currentPosition. The context must be an Activity, since it is
 * cast to one for inflation and for Glide.
 */
package com.dordevik.dordevik.photo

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
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.TouchViewPagerImageView
import java.util.ArrayList

class PhotoPagerAdapter(private val context: Context, private val listPhotos: ArrayList<PhotoUser>,
                    private val resource: Int) : PagerAdapter() {
    /**
     * Starts at 0 and is updated by setPrimaryItem.
     */
    var currentPosition: Int

    // SparseArray to store the View of each page
    var views: SparseArray<View>

    init {
        //An array to group all the views
        views = SparseArray()
        currentPosition = 0
    }

    /**
     * A page is added to the container only when it has an image source and the context is valid
     * for Glide. The view is stored and returned in every case.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = (context as Activity).layoutInflater
        // Inflated without a parent; container.addView attaches it.
        val rootView = inflater.inflate(resource, null, false)
        val ivImage = rootView.findViewById<TouchViewPagerImageView>(R.id.e_detailphoto_imageview)
        ivImage.isClickable = false

        val photo = listPhotos[position]
        // For example, with medium "" and micro set, the micro image is loaded; with medium null
        // and micro null, no image is loaded.
        if(photo.medium != null && photo.medium != ""){
            if (GlideUtilities.isValidContextForGlide(context)){
                Glide.with((context as Activity?)!!)
                    .load(photo.medium)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_no_photo)
                    .priority(Priority.IMMEDIATE)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivImage)

                container.addView(rootView)
            }
        }else{
            if(photo.micro!=null){
                if (GlideUtilities.isValidContextForGlide(context)){
                    Glide.with((context as Activity?)!!)
                        .load(photo.micro)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_no_photo)
                        .priority(Priority.IMMEDIATE)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(ivImage)
                    container.addView(rootView)
                }
            }
        }
        views.put(position, rootView) //The first parameter is the index of the page
        return rootView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        views.remove(position) //Be sure to delete the associated View reference
        container.removeView(`object` as View)
    }

    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    /**
     * Each page's key object is its own root view, so identity comparison matches them.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {

        //this methods should return true if the "view" and "object" are the same
        return view === `object`
    }

    override fun getCount(): Int {
        return listPhotos.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        // The pager calls this for the page in view, so after moving to the third page,
        // currentPosition is 2.
        currentPosition = position
    }

    override fun getPageWidth(position: Int): Float {

        // Tells the viewPager to take all the space
        return 1f
    }

}
