/*
 * Gives a pager numTab pages, each a FollowersFollowingsFragment whose arguments carry idUser,
 * isMyPortfolio and a type. The type is 0 for the first page and 1 for every other page. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild its pages.
 */
package com.dordevik.dordevik.portfolio

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

@Suppress("DEPRECATION")
class FollowPageAdapter(
    fm: FragmentManager,
    private var numTab: Int,
    private var idUser: Int,
    private var isMyPortfolio: Boolean = false
) :
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment

        // A new Bundle on each call keeps pages from sharing one arguments object.
        val bundle = Bundle()
        bundle.putInt("idUser", idUser)
        bundle.putBoolean("isMyPortfolio", isMyPortfolio)

        if (position == 0) {
            fragment = FollowersFollowingsFragment()
            bundle.putInt("type", 0)
            fragment.arguments = bundle
        } else {
            fragment = FollowersFollowingsFragment()
            bundle.putInt("type", 1)
            fragment.arguments = bundle
        }

        return fragment

    }

    override fun getCount(): Int {
        return numTab
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }


}
