/*
 * Shows the page named by the URL extra in a WebView with JavaScript enabled and media allowed to
 * autoplay. A mission extra adds an OK button that closes the screen and a switch whose changes
 * are saved to shared preferences under a per-mission key; without that extra, both controls are
 * hidden. A notification id extra marks that notification as read before the page loads.
 */
package com.dordevik.dordevik

import android.content.Context
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.operation.UtilitiesDordevik
import kotlinx.android.synthetic.main.activity_web_view_generic.*

class WebViewGenericActivity : AppCompatActivity() {

    companion object {
        const val URL = "url"
        const val CURRENT_MISSION = "currentMission"
        const val MISSION_BUTTON = "mission_skip_button"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_generic)

        // A missing URL extra makes the !! throw during onCreate.
        var url = intent.getStringExtra(URL)!!

        if(intent.hasExtra(CURRENT_MISSION)){
            val mission =  intent.getParcelableExtra(CURRENT_MISSION) as Missions?
            generic_ok_mission_button.visibility = View.VISIBLE
            generic_misison_show_switch.visibility = View.VISIBLE
            // Mission id 7 gives the key mission_skip_button7, and a null mission gives
            // mission_skip_buttonnull. The switch starts from the intent's boolean under this key,
            // false if absent, while changes go only to preferences.
            val missionButtonKey = "${MISSION_BUTTON}${mission?.id_mission}"
            val skipButton = intent.extras!!.getBoolean(missionButtonKey)
            generic_misison_show_switch.isChecked = skipButton
            val prefs = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

            generic_ok_mission_button.setOnClickListener {
                finish()
            }
            generic_misison_show_switch.setOnCheckedChangeListener { compoundButton, isChecked ->
                prefs.edit().putBoolean(missionButtonKey,isChecked).apply()
            }
        }else{
            generic_ok_mission_button.visibility = View.GONE
            generic_misison_show_switch.visibility = View.GONE
        }

        // Passing true clears disk-cached files as well as memory.
        generic_web_view.clearCache(true)

        generic_web_view.settings.mediaPlaybackRequiresUserGesture = false
        generic_web_view.settings.javaScriptEnabled = true
        if (intent.hasExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK)){
            val notificationIdString = intent.getIntExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK,0).toString()
            val readForm = intent.getIntExtra(MyFcmListenerService.READ_FORM,0)
            UtilitiesDordevik.putNotificationReed(this,notificationIdString,readForm,intent.extras)

        }

        generic_web_view.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view!!.loadUrl(url ?: "")

                // Returning false keeps followed links inside this WebView.
                return false
            }
        })

        // PDFs are shown through the Google Docs viewer
        if (url.contains(".pdf"))
            // Any URL containing .pdf, even inside a query string, takes this route. Uri.encode
            // escapes it so it fits as one url parameter.
            generic_web_view.loadUrl("https://docs.google.com/gview?embedded=true&url=${Uri.encode(url)}")
        else
            generic_web_view.loadUrl(url)
    }


    override fun getAssets(): AssetManager {
        return resources.assets
    }
}
