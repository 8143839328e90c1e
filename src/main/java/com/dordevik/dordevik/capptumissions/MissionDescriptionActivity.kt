/*
 * Shows an HTML description passed in the launching intent and reports a screen view and the time
 * spent here to FirebaseDordevik. The start time is taken in onCreate only when the DESCRIPTION
 * extra is present. Both back press and destroy ask for the time report, and the isTimeReported
 * flag makes only the first of those calls send it.
 */
package com.dordevik.dordevik.capptumissions

import android.os.Bundle
import android.text.Html
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.FirebaseDordevik
import kotlinx.android.synthetic.main.activity_mission_description.*

class MissionDescriptionActivity : AppCompatActivity() {

    private val context          : MissionDescriptionActivity = this
    private var start            : Long = 0
    private var end              : Long = 0
    private var isTimeReported   : Boolean = false

    companion object {
        const val DESCRIPTION = "DESCRIPTION"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission_description)

        if(intent.hasExtra(DESCRIPTION)){
            start = System.nanoTime()
            FirebaseDordevik.ScreenNameCompletedMissionDescription(context)
            m_descripton_textView.text =  Html.fromHtml(intent.getStringExtra(DESCRIPTION))
        }

        m_description_close_imageView.setOnClickListener {
            finish()
        }

    }

    override fun onDestroy() {
        setFirebaseTotalTime()
        super.onDestroy()
    }

    // Back press normally finishes the activity, which later reaches onDestroy as well, so the
    // flag in setFirebaseTotalTime keeps this from reporting twice.
    override fun onBackPressed() {
        setFirebaseTotalTime()
        super.onBackPressed()
    }

    // Reports the time spent on this screen once, in milliseconds
    private fun setFirebaseTotalTime(){
        if(!isTimeReported){
            isTimeReported = true
            end         = System.nanoTime()
            // System.nanoTime values are in nanoseconds, so integer division by 1,000,000 gives
            // whole milliseconds; for example 2,500,400,000 ns becomes 2500 ms.
            val timeElapsed             = (end - start)/ (1000*1000)
            FirebaseDordevik.TimeOnCompletedDescriptionScreen(context,timeElapsed)
        }
    }

}
