/*
 * Builds the pager's tab fragments: position 0 gets a MissionsListFragment for active missions and
 * any other position one for inactive missions. numTab fixes the number of tabs. The state adapter
 * may destroy and recreate off-screen fragments from these arguments.
 */
package com.dordevik.dordevik.capptumissions

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class MissionsPageAdapter (fm:FragmentManager, private var numTab:Int):FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        val bundle = Bundle()
        return when (position){

            0->{
                fragment= MissionsListFragment()
                // MissionsListFragment reads this key in onCreate and passes the string to the API
                // as its active filter.
                bundle.putString("active","true")
                fragment.arguments=bundle
                fragment

            }

            else ->{
                fragment= MissionsListFragment()
                bundle.putString("active","false")
                fragment.arguments=bundle
                fragment

            }
        }
    }

    override fun getCount(): Int {
        return numTab
    }
}
