/*
 * Shows one user's followers and followings as tabs over a ViewPager. The user id, starting tab
 * index, name and alias come from intent extras and fill the toolbar title and subtitle. The tabs
 * and pager are linked in both directions, and every tab selection or restart refreshes the
 * pager's pages. The starting tab is selected last, once all the listeners are attached.
 */
package com.dordevik.dordevik.portfolio

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.dordevik.dordevik.R
import com.google.android.material.tabs.TabLayout

class FollowersFollowingsActivity : AppCompatActivity() {

    var idUser: Int = 0
    lateinit var name: String
    lateinit var alias: String
    var type: Int = 0
    var viewPagerAdapter: FollowPageAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_followers_followings)
        setSupportActionBar(findViewById(R.id.po_follows_toolbar))

        // Extras are read only when idUser is present, and then name and alias must be present as
        // well, because the !! would throw without them. Otherwise idUser and type stay 0 and the
        // first tab is shown.
        if (intent.hasExtra("idUser")) {

            idUser = intent.getIntExtra("idUser", 0)
            type = intent.getIntExtra("type", 0)
            name = intent.getStringExtra("name")!!
            alias = intent.getStringExtra("alias")!!

            findViewById<Toolbar>(R.id.po_follows_toolbar).title = name
            findViewById<Toolbar>(R.id.po_follows_toolbar).subtitle = "@$alias"
            setSupportActionBar(findViewById(R.id.po_follows_toolbar))

        }
        //Adapter View Pager
        val tabAt = findViewById<TabLayout>(R.id.po_follows_tabLayout).getTabAt(type)
        viewPagerAdapter = FollowPageAdapter(supportFragmentManager,
            findViewById<TabLayout>(R.id.po_follows_tabLayout).tabCount,
            idUser, false)
        findViewById<ViewPager>(R.id.po_follows_ViewPager).adapter = viewPagerAdapter
        findViewById<ViewPager>(R.id.po_follows_ViewPager).addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(findViewById<TabLayout>(R.id.po_follows_tabLayout)))
        findViewById<TabLayout>(R.id.po_follows_tabLayout).addOnTabSelectedListener(
            TabLayout.ViewPagerOnTabSelectedListener(findViewById<ViewPager>(R.id.po_follows_ViewPager)))

        findViewById<TabLayout>(R.id.po_follows_tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                viewPagerAdapter!!.notifyDataSetChanged()
                tab?.select()
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })

        // getTabAt gives null when type has no tab (for example type 5 with two tabs); the default
        // first tab then stays selected.
        if (tabAt != null) {
            tabAt.select()
        }

    }

    /**
     * onCreate has always set viewPagerAdapter by now; returning to this screen rebuilds the pages
     * so the lists can be reloaded.
     */
    override fun onRestart() {
        super.onRestart()
        viewPagerAdapter!!.notifyDataSetChanged()
    }
}
