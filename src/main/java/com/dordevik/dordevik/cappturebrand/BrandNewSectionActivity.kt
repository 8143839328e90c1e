/*
 * Shows an intro screen for the brand section and closes itself when its button is pressed.
 */
package com.dordevik.dordevik.cappturebrand

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R

class BrandNewSectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_new_section)

        // Just opening the screen sets brand_new_section_skip to true in the private MyPreferences
        // file. apply writes it in the background without blocking onCreate.
        val sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean("brand_new_section_skip", true).apply()

        findViewById<Button>(R.id.br_new_section_gotolobs_button).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
