/*
 * Feeds a ViewPager with tutorial pages, inflating the layout and title resources held by the
 * CustomPagerEnum entry at each position.
 */
package com.dordevik.dordevik.tutorials

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * One tutorial page per CustomPagerEnum entry, in declaration order.
 */
class TutorialPagerAdapter(private val context: Context) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // The page is inflated with attachToRoot false and then added by hand. The returned object
        // is therefore the very view that destroyItem removes and isViewFromObject matches.
        val page = LayoutInflater.from(context).inflate(CustomPagerEnum.values()[position].layoutResId, collection, false)
        collection.addView(page)
        return page
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }

    override fun getCount(): Int = CustomPagerEnum.values().size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun getPageTitle(position: Int): CharSequence = context.getString(CustomPagerEnum.values()[position].titleResId)
}
