/*
 * Shows a one-screen portfolio tip, sets tip_photo_portfolio to true in the private
 * "MyPreferences" file each time it opens, and closes when its button is pressed.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dordevik.dordevik.R

import kotlinx.android.synthetic.main.activity_tip_photo_portfolio.*

class TipPhotoPortfolioActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tip_photo_portfolio)

        val prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("tip_photo_portfolio", true).apply()

        po_tip_cardView_button.setOnClickListener {
            finish()
        }
    }
}
