/*
 * On click, opens the photo detail screen on one of the current mission's example photos, chosen
 * by the index given at construction.
 */
package com.dordevik.dordevik.capptumissions

import android.view.View

import com.dordevik.dordevik.operation.PhotoUserUtilities

internal class ExamplePhotoClickListener(private val callback: DetailMissionCallback,
                                private val index: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // The !! throws if there is no current mission or it has no example photo list.
        PhotoUserUtilities.goToDetailPhotoUserActivity(callback.activity.context,
                callback.activity.currentMission?.example_photos!!, false, index,
                103, false,
                typePhoto = "PHOTOS_MISSION")
    }
}
