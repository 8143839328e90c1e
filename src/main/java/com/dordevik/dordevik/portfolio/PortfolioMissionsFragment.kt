package com.dordevik.dordevik.portfolio

import android.app.Activity

import com.dordevik.dordevik.models.CustomMissionsPhotosWins
import com.dordevik.dordevik.models.MyUserDataResponse

/**
 * These are top-level properties, so one copy exists per process. It is shared by every fragment
 * instance and outlives each fragment's view.
 */
var listCustomMission: ArrayList<CustomMissionsPhotosWins>? = null
var activity2: Activity? = null
var adapterMissionsPhotos: CustomMissionsPhotosWinsAdapter? = null

var loading: Boolean = true
var pastVisibleItems: Int = 0
var visibleItemCount: Int = 0
var totalItemCount: Int = 0

var user: MyUserDataResponse? = null
var isMyPortfolio: Boolean = false
