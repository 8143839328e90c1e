/*
 * Feeds a ViewPager with one page per entry in listBanners. Each page is inflated from the given
 * layout resource and shows the banner image loaded through GlideUtilities. Tapping the image
 * opens WebViewGenericActivity on the banner's content URL. The inflated page view is also the key
 * object returned to the pager, so isViewFromObject and destroyItem work on that same view.
 */
package com.dordevik.dordevik.capptuexplorer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.dordevik.dordevik.R
import com.dordevik.dordevik.WebViewGenericActivity
import com.dordevik.dordevik.models.Banners
import com.dordevik.dordevik.operation.GlideUtilities

class BannersPagerAdapter(var listBanners: java.util.ArrayList<Banners>,
                          var context: Context,
                          var resource: Int)

    : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The context must be an Activity, or both this cast and the one in the Glide call throw
        // ClassCastException.
        val inflater = (context as Activity).layoutInflater
        // The view is inflated without a parent; it joins the pager only through the addView call
        // below.
        val view = inflater.inflate(resource, null, false)
        val imgView = view.findViewById<ImageView>(R.id.item_banner_imageView)
        val banner = listBanners[position]

        // The image load and the addView happen only when the banner has an image URL; the
        // placeholder drawable goes to GlideUtilities alongside it.
        if(banner.str_urlimage != null) {
            GlideUtilities.setUrlImageInView(context as Activity, imgView, banner.str_urlimage!!, R.drawable.placeholder_no_photo)
            container.addView(view)
        }

        imgView.setOnClickListener {
            val intent = Intent(context, WebViewGenericActivity::class.java)
            intent.putExtra(WebViewGenericActivity.URL, banner.str_urlcontent)
            context.startActivity(intent)
        }

        return view

    }

    /**
     * A page matches its key only by equality with the very view that instantiateItem returned.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return listBanners.size
    }

}
