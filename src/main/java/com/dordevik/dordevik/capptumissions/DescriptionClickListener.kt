/*
 * On click, calls setFirebaseTotalTime on the activity, then starts MissionDescriptionActivity
 * with the current mission's description as an extra.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Intent
import android.view.View

internal class DescriptionClickListener(private val callback: DetailMissionCallback) : View.OnClickListener {

    override fun onClick(v: View) {
        callback.activity.setFirebaseTotalTime()
        val intent = Intent(callback.activity.context, MissionDescriptionActivity::class.java)
        // With no current mission the ?. chain yields null, so the extra is null rather than an
        // exception.
        intent.putExtra(MissionDescriptionActivity.DESCRIPTION, callback.activity.currentMission?.str_desc)
        callback.activity.startActivity(intent)
    }
}
