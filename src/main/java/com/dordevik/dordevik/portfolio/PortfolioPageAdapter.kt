/*
 * Builds the portfolio tabs for a ViewPager. Every position gets a new fragment carrying the same
 * bundle with the user id, the isMyPortfolio flag and the parcelled user. Positions 0 to 4 map to
 * gallery, stats, balance, missions and brands, and any other position falls back to the gallery.
 */
package com.dordevik.dordevik.portfolio

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.dordevik.dordevik.models.MyUserDataResponse

/**
 * The resume-only-current behavior lets only the visible tab reach the resumed state; the others
 * stop at started.
 */
class PortfolioPageAdapter(fm: FragmentManager, internal var numOfTabs: Int, internal var isMyPortfolio: Boolean, private val user: MyUserDataResponse) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment
        val bundle = Bundle()
        bundle.putInt("idUser", user.id_user)
        bundle.putBoolean("isMyPortfolio", isMyPortfolio)
        bundle.putParcelable("User", user)

        when (position) {
            PortfolioPageAdapter.GALLERY -> {
                fragment = MyGalleryFragment()
                fragment.arguments = bundle
                return fragment
            }
            PortfolioPageAdapter.STATS -> {
                fragment = MyStatsFragment()
                fragment.arguments = bundle
                return fragment
            }
            PortfolioPageAdapter.BALANCE -> {
                fragment = PhotoBalanceFragment()
                fragment.arguments = bundle
                return fragment
            }
            PortfolioPageAdapter.MISSIONS -> {
                fragment = PortfolioMissionsFragment()
                fragment.arguments = bundle
                return fragment
            }
            PortfolioPageAdapter.BRANDS -> {
                fragment = BrandsFragment()
                fragment.arguments = bundle
                return fragment
            }
            else -> {
                fragment = MyGalleryFragment()
                fragment.arguments = bundle
                return fragment
            }
        }
    }

    /**
     * The caller sets the tab count, so with numOfTabs 3 only gallery, stats and balance are
     * reachable.
     */
    override fun getCount(): Int {
        return numOfTabs
    }

    /**
     * Returning POSITION_NONE makes notifyDataSetChanged rebuild every tab fragment instead of
     * keeping the existing ones.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }

    companion object {
        val GALLERY = 0
        val STATS = 1
        val BALANCE = 2
        val MISSIONS = 3
        val BRANDS = 4
    }
}
