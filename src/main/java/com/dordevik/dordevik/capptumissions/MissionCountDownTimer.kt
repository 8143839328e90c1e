/*
 * Runs as an Android CountDownTimer, but each tick computes the remaining time from the device
 * clock shifted by serverOffset against dateFinish, not from millisUntilFinished. Each tick
 * rewrites the end-date TextView as days:hours:minutes:seconds and colours it by the days left.
 * When the timer's own millisInFuture runs out, a dialog announces that the mission is closed, and
 * the Runnable passed to it finishes the activity.
 */
package com.dordevik.dordevik.capptumissions

import android.os.CountDownTimer
import android.widget.TextView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Counts down to dateFinish. serverOffset is added to device time to get the current moment.
 */
class MissionCountDownTimer(private val callback: DetailMissionCallback,
                            private val serverOffset: Long, private val dateFinish: Date,
                            private val delta: Long, millisInFuture: Long, countDownInterval: Long)
    : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        // Adding serverOffset to device time gives the moment to compare; e.g. an offset of -60000
        // moves "now" back one minute before the diff with dateFinish.
        val diff = DateUtilitiesClass.DateUtilitiesClass.computeDiff(Date(Date().time + serverOffset), dateFinish)
        callback.activity.findViewById<TextView>(R.id.m_detail_end_date_textView).text = String.format("%02d:%02d:%02d:%02d", diff[TimeUnit.DAYS], diff[TimeUnit.HOURS], diff[TimeUnit.MINUTES], diff[TimeUnit.SECONDS])
        // Colour bands by whole days left: 8 or more is green, 6 to 7 yellow, 3 to 5 orange,
        // anything lower red; e.g. 4 days falls in 5 downTo 3 and turns orange.
        if (diff[TimeUnit.DAYS]!!.toInt() >= 8) {
            callback.activity.findViewById<TextView>(R.id.m_detail_end_date_textView).setTextColor(callback.activity.resources.getColor(R.color.green_text_clock))
        } else if (diff[TimeUnit.DAYS]!!.toInt() in 7 downTo 6) {
            callback.activity.findViewById<TextView>(R.id.m_detail_end_date_textView).setTextColor(callback.activity.resources.getColor(R.color.yellow_text_clock))
        } else if (diff[TimeUnit.DAYS]!!.toInt() in 5 downTo 3) {
            callback.activity.findViewById<TextView>(R.id.m_detail_end_date_textView).setTextColor(callback.activity.resources.getColor(R.color.orange_text_clock))
        } else {
            callback.activity.findViewById<TextView>(R.id.m_detail_end_date_textView).setTextColor(callback.activity.resources.getColor(R.color.red_text_clock))
        }
    }

    /**
     * Fires when millisInFuture has elapsed, which is set apart from dateFinish; the Runnable
     * closes the detail screen.
     */
    override fun onFinish() {
        UtilitiesDordevik.alertDialogShowPositive(callback.activity.context, callback.activity.resources.getString(R.string.m_missions_closed_dialog_title), callback.activity.resources.getString(R.string.m_missions_closed_dialog_description)
                , callback.activity.resources.getString(R.string.l_firstime_ok), Runnable { callback.activity.finish() })
    }
}
