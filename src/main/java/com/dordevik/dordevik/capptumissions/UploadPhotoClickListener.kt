/*
 * On click, calls FirebaseDordevik.UploadPhoto, then opens the camera picker with a
 * PhotoToUploadData that carries the current mission's id and title.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Intent
import android.view.View

import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.photo.NewCameraPickerActivity
import com.dordevik.dordevik.photo.PhotoToUploadData

import java.io.Serializable

internal class UploadPhotoClickListener(private val callback: DetailMissionCallback) : View.OnClickListener {

    override fun onClick(v: View) {

            FirebaseDordevik.UploadPhoto(callback.activity.context, true)

        val newcamintent = Intent(callback.activity.context, NewCameraPickerActivity::class.java)
        val photoToUploadData = PhotoToUploadData()
        photoToUploadData.sectionNumber = 1
        // These !! calls throw if no mission is loaded, so currentMission must be set before a
        // click; the id fills elementNumber and the title fills missionName.
        photoToUploadData.elementNumber = callback.activity.currentMission!!.id_mission
        photoToUploadData.missionName = callback.activity.currentMission!!.str_title
        photoToUploadData.brandID = 0
        photoToUploadData.brandName = ""

        // The cast selects the Serializable overload of putExtra for the PHOTO_DATA key.
        newcamintent.putExtra(NewCameraPickerActivity.PHOTO_DATA, photoToUploadData as Serializable)
        callback.activity.startActivity(newcamintent)
    }
}
