/*
 * On click, calls setFirebaseTotalTime, calls FirebaseDordevik.ReadTermsAndCon, and opens a
 * generic web view on the current mission's conditions path.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Intent
import android.view.View

import com.dordevik.dordevik.WebViewGenericActivity
import com.dordevik.dordevik.operation.FirebaseDordevik

internal class TermsClickListener(private val callback: DetailMissionCallback) : View.OnClickListener {

    override fun onClick(v: View) {
        callback.activity.setFirebaseTotalTime()
        FirebaseDordevik.ReadTermsAndCon(callback.activity.context, true)
        val intent = Intent(callback.activity.context, WebViewGenericActivity::class.java)
        // str_pathcond becomes the URL extra; with no current mission it is null.
        intent.putExtra(WebViewGenericActivity.URL, callback.activity.currentMission?.str_pathcond)
        callback.activity.startActivity(intent)
    }
}
