/*
 * Shows a mission's preview video alongside its title, reward, logo, image and deadline, and
 * measures how long the screen stays open. onCreate reads a parcelled Missions from the intent
 * extras, wires the buttons and switch, then calls exoPlayer, which streams the mission's
 * str_pathpdf URL and starts the timer. The lifecycle callbacks pause and resume playback: below
 * Android N the pause happens in onPause, from N onward in onStop. SetFirebaseTotalTime sends the
 * elapsed milliseconds once per activity instance. currentMission must be assigned before
 * exoPlayer runs.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.Enumerator.MissionsEnum
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.GlideUtilities
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory

class MissionVideoActivity: AppCompatActivity() {
    private var context = this
    lateinit var player : SimpleExoPlayer
    var currentVolume: Float = 0.0f
    /**
     * Set by the first SetFirebaseTotalTime call; nothing resets it, so a later return through
     * onRestart is not timed again.
     */
    private var isTimeReported = false
    private var start: Long = 0
    private var end: Long = 0

    lateinit var currentMission: Missions

    companion object {
        const val CURRENT_MISSION = "currentMission"
        const val MISSION_BUTTON = "mission_skip_button"
        const val URL = "url"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mission_video)
        var currentIntent = intent.extras
        if(currentIntent != null){
            val missionData = currentIntent.getParcelable<Missions>(CURRENT_MISSION)
            if (missionData != null) {
                currentMission = missionData

                // The key is MISSION_BUTTON followed by the mission id, so mission 42 gives
                // "mission_skip_button42". The switch's starting value comes from the intent extra
                // under this key, and toggles are saved to preferences under the same key.
                var skipButtonKey = MISSION_BUTTON + currentMission.id_mission.toString()
                var skipButtonShow = intent.extras?.getBoolean(skipButtonKey) ?: false
                val mission_Switch_Show = findViewById<Switch>(R.id.m_video_misison_show_switch)
                // The checked state is set before the change listener is attached, so this
                // starting value is not written back to preferences.
                mission_Switch_Show.isChecked = skipButtonShow

                val settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)

                // Opens the detail screen with the mission under "mission" and finishes this one,
                // so Back does not come back to the video.
                findViewById<Button>(R.id.m_video_go_to_mission_button).setOnClickListener(){
                    val mIntent = Intent(context, NewDetailMissionActivity::class.java)
                    mIntent.putExtra("mission", currentMission)
                    context.startActivity(mIntent)
                    finish()
                }
                findViewById<ImageView>(R.id.m_video_close_imageView).setOnClickListener(){
                    onBackPressed()
                }

                findViewById<Switch>(R.id.m_video_misison_show_switch).setOnCheckedChangeListener { buttonView, isChecked ->
                    settings.edit().putBoolean(skipButtonKey, isChecked).apply()
                }

                exoPlayer()
                findViewById<TextView>(R.id.m_video_title_textView).text = currentMission.str_title

                var rewardTitle = resources.getString(R.string.m_reward) + " :"
                // An empty or null str_altreward falls back to a dollar amount built from
                // int_reward, so 25 becomes "$25.00 USD"; otherwise the alternate text is shown as
                // it is.
                var reward = if(currentMission.str_altreward.isNullOrEmpty()) "\$" + currentMission.int_reward.toString() + ".00 USD" else currentMission.str_altreward
                var spannableStringReward = SpannableString(rewardTitle + " $reward")

                // Only the label and " :" are coloured white; the reward value keeps the
                // TextView's own colour.
                spannableStringReward.setSpan(ForegroundColorSpan(Color.WHITE), 0, rewardTitle.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                findViewById<TextView>(R.id.m_video_title_reward_textView).text = spannableStringReward
                // Type 1 hides the logo with INVISIBLE, which keeps its space in the layout.
                if(currentMission.mission_type != 1){
                    findViewById<ImageView>(R.id.m_video_logo_imageView).visibility = View.VISIBLE
                    GlideUtilities.setUrlCircleImageInView(context, findViewById<View>(R.id.m_video_logo_imageView) as ImageView, currentMission.str_pathimg, R.drawable.dordevik_logo)
                }else{
                    findViewById<ImageView>(R.id.m_video_logo_imageView).visibility = View.INVISIBLE
                }
                GlideUtilities.setUrlImageInView(context, findViewById(R.id.m_video_photo_mission_imageView), currentMission.random_image ?: "", R.drawable.cargandoiphone5)

                // `!!` throws if date_finish is null, and `date!!` below throws if the conversion
                // returns null.
                var date = DateUtilitiesClass.convertStringToDate(currentMission.date_finish!!)
                var titledeadline: String
                // Statuses whose value is at or below the OPEN ordinal get the deadline label;
                // higher ones get the completed label.
                if(currentMission.id_status <= MissionsEnum.OPEN.ordinal){
                    titledeadline = resources.getString(R.string.m_detail_Deadline)
                }else{
                    titledeadline = resources.getString(R.string.m_detail_deadline_complete)
                }
                val deadline = String.format("%s %s", titledeadline, DateUtilitiesClass.getDateWithFormat(date!!, "dd MMMM yyyy"))
                findViewById<TextView>(R.id.m_video_date_mission_textView).text = deadline
            }
        }
    }

    fun exoPlayer(){
        player = ExoPlayerFactory.newSimpleInstance(context)
        currentVolume = player.volume
        findViewById<PlayerView>(R.id.m_video_exoPlayer).setPlayer(player)

        val uri = Uri.parse(currentMission.str_pathpdf)
        val mediaSource = buildMediaSource(uri)
        // Pausing right after prepare keeps the video from starting before onResume calls
        // resumePlayer. Because onResume follows onCreate, playback begins once the screen is
        // shown.
        player.prepare(mediaSource)
        releasePlayer()
        player.addListener(object : Player.EventListener{
            // Any playback error, such as a bad URL or a network failure, only shows a short
            // toast.
            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(context, resources.getString(R.string.m_mission_video_error), Toast.LENGTH_SHORT).show()
            }
        })
        FirebaseDordevik.ScreenNameMissionVideoGif(context)
        // Timing starts once the player is set up, not when the activity is created.
        start = System.nanoTime()
    }

    fun buildMediaSource(uri: Uri): MediaSource {
        // ExtractorMediaSource plays a single progressive file over HTTP; the string is sent as
        // the user agent.
        return ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri)
    }
    private fun releasePlayer() {
        // Pausing only sets playWhenReady, so the player keeps its position and resources until
        // onDestroy releases it.
        player.notNull {
            it.playWhenReady = false
            it.playbackState
        }
    }

    private fun resumePlayer() {
        player.notNull {
            player.playWhenReady = true
            it.playbackState
        }
    }

    override fun onRestart() {
        super.onRestart()
        resumePlayer()
    }

    override fun onResume() {
        super.onResume()
        resumePlayer()
    }

    override fun onStop() {
        super.onStop()
        // From API N, several windows can be visible at once, so pausing and reporting wait until
        // the activity is fully stopped. Below N this happens in onPause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SetFirebaseTotalTime()
            releasePlayer()
        }
    }
    override fun onDestroy() {
        // If onStop already reported, this call does nothing because of isTimeReported.
        SetFirebaseTotalTime()
        player.release()
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    /**
     * Runs the block only when the receiver is non-null, passing it in as a non-null value.
     */
    fun <T> T?.notNull(f: (T) -> Unit) {
        if (this != null) {
            f(this)
        }
    }

    private fun SetFirebaseTotalTime() {
        // if the activity is only invoked once. (Prevent double data sending)
        if (!isTimeReported) {
            isTimeReported = true
            end = System.nanoTime()
            // Dividing nanoseconds by 1,000,000 gives milliseconds, so 3,500,000,000 ns is
            // reported as 3500.
            val estimatedTime = (end - start) / 1000000
            FirebaseDordevik.TimeOnVideGifScreen(context, estimatedTime)
        }
    }
}
