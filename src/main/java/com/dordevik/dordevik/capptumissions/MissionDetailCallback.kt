/*
 * Fills the mission detail screen once a Retrofit call for a mission returns successfully; a
 * failed call or an unsuccessful response changes nothing. The response body is stored on the
 * activity first, because the rest of the method reads the mission back from
 * activity.currentMission. The deadline and the open state come from comparing the finish date
 * with the server date, and isMissionOpen is assigned before hideByStatusMission runs. Open
 * missions get an upload button and a countdown timer, while closed ones lose the upload area. The
 * remaining sections (reward, winners, description, example photos and links) are then filled or
 * hidden from the mission's fields.
 */
package com.dordevik.dordevik.capptumissions

import android.graphics.Color
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.dordevik.dordevik.Enumerator.MissionsEnum
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The click listeners and the countdown timer it creates receive this callback rather than the
 * activity itself.
 */
class DetailMissionCallback(
    val activity: NewDetailMissionActivity
) : Callback<Missions> {

    override fun onFailure(call: Call<Missions>, t: Throwable) {
    }

    override fun onResponse(call: Call<Missions>, response: Response<Missions>) {
        if (response.isSuccessful) {
            val mission = response.body()
            activity.currentMission = mission
            val messageText = activity.context.resources.getString(R.string.m_reward) + " :"
            // Uses str_altreward when it is non-empty; otherwise it builds a dollar amount from
            // int_reward, so 25 gives "$25.00 USD".
            val reward =
                activity.currentMission?.str_altreward.orEmpty().ifEmpty { "$" + activity.currentMission?.int_reward + ".00 USD" }
            // Label, colon, space, then the reward; the span set further down colors only the
            // label part.
            val messageReward = SpannableString("$messageText $reward")
            val server = UtilitiesDordevik.ConvertStringToDate(activity.currentMission?.date_server!!)
            val date = UtilitiesDordevik.ConvertStringToDate(activity.currentMission?.date_finish!!)
            // Statuses up to OPEN get the open deadline label; every other status gets the
            // completed label.
            val deadline =
                activity.resources.getString(if (activity.currentMission!!.id_status <= MissionsEnum.OPEN.ordinal)R.string.m_detail_Deadline else R.string.m_detail_deadline_complete)
            activity.findViewById<TextView>(R.id.m_detail_date_mission_textView).text =
                String.format(deadline + " " + DateUtilitiesClass.getDateWithFormat(
                    date!!,
                    "dd MMMM yyyy"
                ))
            // Positive only when the finish date is after the server date: finishing at 10:00 with
            // the server at 09:59 gives 60000 ms and true, while equal times count as no time
            // left.
            val hasTimeLeft = date.time - server!!.time > 0
            // Both conditions are needed, so a mission with time left but a status above OPEN is
            // still treated as closed.
            activity.isMissionOpen = hasTimeLeft && activity.currentMission?.id_status!! <= MissionsEnum.OPEN.ordinal
            // The app bar's fade, started before the status was known, must not undo this.
            activity.findViewById<TextView>(R.id.m_detail_closed_mission_textView).animate().cancel()
            activity.hideByStatusMission()
            if (activity.isMissionOpen) {

                activity.findViewById<Button>(R.id.m_detail_photo_upload_button)
                    .setOnClickListener(UploadPhotoClickListener(this))

                // Milliseconds left by server time. The offset is the server clock minus the
                // device clock, e.g. 5000 when the server runs five seconds ahead.
                val countdown = date.time - server.time
                val serverOffset = server.time - Date().time
                // A reload replaces the running countdown; the activity cancels it when destroyed.
                activity.countDownTimer?.cancel()
                activity.countDownTimer = MissionCountDownTimer(
                    this,
                    serverOffset,
                    date,
                    countdown,
                    countdown,
                    1000
                ).start()

            } else {
                // For closed missions, all of the scroll view's margins are zeroed, the upload
                // layout is removed from the layout pass, and the active label turns white and
                // shows the mission title with a colon.
                val missionParams = activity.findViewById<NestedScrollView>(R.id.m_detail_missions)
                    .layoutParams as ViewGroup.MarginLayoutParams
                missionParams.setMargins(
                    0,
                    0,
                    0,
                    0
                )
                activity.findViewById<ConstraintLayout>(R.id.m_detail_uploadPhoto_Layout).visibility =
                    ConstraintLayout.GONE

                activity.findViewById<TextView>(R.id.m_detail_mission_active_textView).setTextColor(
                    activity.resources.getColor(R.color.White)
                )
                activity.findViewById<TextView>(R.id.m_detail_mission_active_textView).text =
                    String.format(activity.resources.getString(R.string.m_title_mission) + ":")
            }
            // Only characters from 0 up to the label's length turn black; the reward after it
            // keeps its default color.
            messageReward.setSpan(
                ForegroundColorSpan(Color.BLACK),
                0,
                messageText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Decided by status alone, unlike isMissionOpen, so a mission past its finish date
            // whose status is still at or below OPEN keeps the winners sections hidden instead of
            // calling setWinners.
            if (activity.currentMission?.id_status!! <= MissionsEnum.OPEN.ordinal) {
                activity.findViewById<ConstraintLayout>(R.id.m_detail_no_rewards).visibility =
                    ConstraintLayout.GONE
                activity.findViewById<ConstraintLayout>(R.id.m_detail_winners_photos).visibility =
                    ConstraintLayout.GONE
            } else {
                activity.setWinners()
            }
            activity.findViewById<TextView>(R.id.m_detail_descrip_desciption_textView).text =
                Html.fromHtml(activity.currentMission?.str_desc)
            activity.findViewById<ImageView>(R.id.m_descript_arrow_imageView)
                .setOnClickListener(DescriptionClickListener(this))
            // This view gets the bare reward string, without the label used in messageReward.
            activity.findViewById<TextView>(R.id.m_detail_rewards_textView).text = reward
            if (activity.currentMission?.example_photos!!.isNotEmpty()) {
                activity.findViewById<ConstraintLayout>(R.id.m_detail_reference_layout).visibility =
                    ConstraintLayout.VISIBLE
                // Example photo i goes into activity.examplePhotos[i] with its own click listener,
                // and a null micro URL is passed to Glide as an empty string.
                for ((position, photo) in activity.currentMission?.example_photos!!.withIndex()) {
                    // only the first three example photos are shown
                    if (position >= 3) break
                    activity.examplePhotos[position]
                        .setOnClickListener(ExamplePhotoClickListener(this, position))
                    activity.examplePhotos[position].visibility = ConstraintLayout.VISIBLE
                    GlideUtilities.setUrlImageInView(
                        activity.context,
                        activity.examplePhotos[position],
                        photo.micro ?: "",
                        R.drawable.placeholder_no_photo
                    )
                }
            } else {
                activity.findViewById<ConstraintLayout>(R.id.m_detail_reference_layout).visibility =
                    ConstraintLayout.GONE
            }
            if (activity.currentMission?.str_pathpdf == "http://www.google.com" || activity.currentMission?.str_pathpdf.isNullOrEmpty()) { //hide pdf button
                activity.findViewById<ConstraintLayout>(R.id.m_detail_know_more_layout).visibility =
                    ConstraintLayout.GONE
            }
            // Runs after currentMission is set, for both open and closed missions.
            activity.getListPhotosMission()
            activity.findViewById<ImageView>(R.id.m_detail_upload_photos_arrow_imageView)
                .setOnClickListener(ParticipantsPhotosClickListener(this))

            activity.findViewById<TextView>(R.id.m_detail_terms_textView)
                .setOnClickListener(TermsClickListener(this))
        }
    }
}
