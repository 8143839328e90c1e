/*
 * Shows an update prompt whose download button opens this app's own store listing. It first tries
 * a market: URI and falls back to an https store page when no installed app can handle that URI.
 */
package com.dordevik.dordevik.login

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.dordevik.dordevik.R

class UpdateDordevikActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_dordevik)

        // The font is loaded once from the assets folder and applied to both the title and the
        // detail text.
        val myFont2 = Typeface.createFromAsset(assets, "fonts/Gotham-Book.ttf")
        val textview = findViewById<TextView>(R.id.l_update_dordevik_TextView)
        textview.typeface = myFont2

        val textview2 = findViewById<TextView>(R.id.l_update_dordevik_detail2)
        textview2.typeface = myFont2

        val btnDownload = findViewById<Button>(R.id.l_update_dordevik_download)

        btnDownload.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the running app's package name, so the listing always matches the
                // application id of this build rather than a fixed id.
                val packageName: String = this@UpdateDordevikActivity.packageName
                // startActivity throws ActivityNotFoundException when no activity resolves the
                // market: intent, which sends control to the catch block below.
                try {
                    this@UpdateDordevikActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (ignored: ActivityNotFoundException) {
                    // No market app installed: open the store page in a browser
                    this@UpdateDordevikActivity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }

            }
        })

    }


}
