/*
 * Shows the tutorial pages in a ViewPager and records the highest page index the user reaches. On
 * creation it logs a tutorial screen view and sets the intro_introStart_skip preference. goToLogin
 * later reports that index and finishes the activity.
 */
package com.dordevik.dordevik.tutorials

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.FirebaseDordevik

class Intro2Activity: AppCompatActivity() {

    /**
     * Highest page index selected so far, not a count of swipes; it starts at 0 for the first
     * page.
     */
    private var numScrolled = 0
    private lateinit var context: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro2)
        numScrolled = 0
        context = this

        FirebaseDordevik.ScreenNameTutorial(context)

        val prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // Set as soon as the screen opens, before any page is viewed, so leaving early still
        // stores it.
        editor.putBoolean("intro_introStart_skip", true)
        editor.apply()

        val viewPager = findViewById<ViewPager>(R.id.viewpager)
        val adapter = TutorialPagerAdapter(this)
        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }
            override fun onPageSelected(position: Int) {
                // para contar cuantas pulsadas tiene el tutorial
                numberOfScrollsTutorial(position)
            }
            override fun onPageScrollStateChanged(state: Int) { }
        })
    }

    fun goToLogin(v: View) {
        // para contar cuantas pulsadas tiene el tutorial
        FirebaseDordevik.TutorialScroll(context, numScrolled)

        // Cerrar Intro
        finish()
    }

    // para contar cuantas pulsadas tiene el tutorial
    private fun numberOfScrollsTutorial(position: Int) {
        // Only larger indices replace the value: selecting pages 1, 2, 3 and then 1 again leaves
        // numScrolled at 3.
        if (position>numScrolled){
            numScrolled = position
        }
    }

}
