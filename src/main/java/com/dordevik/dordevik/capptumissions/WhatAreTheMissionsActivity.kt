/*
 * Shows a one-time intro to missions. Opening it stores the MISSION_WHAT_SECION_SKIP flag, so
 * NewMissionsActivity will not launch it again, and its button only finishes it, returning to the
 * list.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.dordevik.dordevik.R

class WhatAreTheMissionsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_what_are_the_missions)

        val preference = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        preference.edit().putBoolean(NewMissionsActivity.MISSION_WHAT_SECION_SKIP, true).apply()

        findViewById<Button>(R.id.m_what_go_mission_button).setOnClickListener { finish() }

        // Emoji button text only from API 23 up; older devices get the plain string.
        if(Build.VERSION.SDK_INT >= 23){
            findViewById<Button>(R.id.m_what_go_mission_button).text = resources.getString(R.string.m_what_button_go_mission)
        }else{
            findViewById<Button>(R.id.m_what_go_mission_button).text = resources.getString(R.string.m_what_button_go_mission_no_emoji)
        }
    }
}
