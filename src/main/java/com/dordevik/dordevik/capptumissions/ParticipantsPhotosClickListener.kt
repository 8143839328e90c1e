/*
 * On click, marks the activity as having clicked participants' photos, passes that flag to
 * FirebaseDordevik, then opens MissionPhotosActivity with the current mission.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Intent
import android.view.View

import com.dordevik.dordevik.operation.FirebaseDordevik

internal class ParticipantsPhotosClickListener(private val callback: DetailMissionCallback) : View.OnClickListener {

    override fun onClick(v: View) {
        // The flag is set before the call so FirebaseDordevik receives true, and it stays set on
        // the shared activity afterwards.
        callback.activity.isClickInParticpantsPhotos = true
        FirebaseDordevik.ParticipantsPhotos(callback.activity.context, callback.activity.isClickInParticpantsPhotos)
        val intentParticipants = Intent(callback.activity.context, MissionPhotosActivity::class.java)
        intentParticipants.putExtra(MissionPhotosActivity.MISSION, callback.activity.currentMission)
        callback.activity.startActivity(intentParticipants)

    }
}
