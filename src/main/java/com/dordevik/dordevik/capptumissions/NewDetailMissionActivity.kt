/*
 * Shows one mission's detail screen from the Missions object passed in the intent. The screen
 * covers the title, header image, logos, a muted video, the list of winners and a grid of
 * participants' photos. onCreate builds the player, attaches the scroll and app-bar listeners,
 * then setInfo fills the views and asks the server for details, and hideByStatusMission sets the
 * logo and open/closed views. The app-bar listener reads esPatrocinada and isMissionOpen, and the
 * scroll listener reads currentMission and player. The video is prepared the first time its view
 * is fully on screen, and time on screen is reported once from start.
 */
package com.dordevik.dordevik.capptumissions

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.Enumerator.MissionsEnum
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuviews.SortByPhotosMissionsAlertDialog
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.models.PhotoMission
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik.animationViewShowOrHide
import com.dordevik.dordevik.photo.PhotosUserAdapter
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.material.appbar.AppBarLayout

import kotlin.math.abs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewDetailMissionActivity : AppCompatActivity() {
    /**
     * Alias for this activity, passed to the analytics, session and adapter calls.
     */
    var context: NewDetailMissionActivity = this@NewDetailMissionActivity
    /**
     * Sort key sent with every GetMissionsPhotos request; starts as RECENTS.
     */
    var currentFilter = SortByPhotosMissionsAlertDialog.RECENTS
    /**
     * Picks between the join/end-date views and the closed label, both in hideByStatusMission and
     * in the app-bar listener.
     */
    var isMissionOpen:Boolean = false
    private var listPhotosUser: ArrayList<PhotoUser>? = null
    /**
     * Stays true until the scroll listener first prepares the media source; after that, visibility
     * changes only pause or resume.
     */
    var isFirstTimeVideo: Boolean = true
    private var photosUserResponse: PhotosUserResponse?=null
    private var adapter: PhotosUserAdapter? = null
    /**
     * Assigned in exoplayer(); reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var player: SimpleExoPlayer
    /**
     * Player volume captured before muting, restored when the user unmutes.
     */
    var currentVolume:Float = 0.toFloat()
    /**
     * Holds the three example photo views of the description section, in layout order.
     */
    var examplePhotos= ArrayList<ImageView>()
    /**
     * Reported to analytics in onDestroy.
     */
    var isClickInParticpantsPhotos:Boolean = false
    var currentMission: Missions? = null;
    /**
     * Set by hideByStatusMission; the app-bar listener swaps the large and circle logos only when
     * this is true.
     */
    var esPatrocinada: Boolean = false ;
    /**
     * Starts true to match the zero volume set in exoplayer().
     */
    var isMuteVideo:Boolean = true
    /**
     * Guards setFirebaseTotalTime so the time on screen is sent at most once.
     */
    internal var isTimeReported: Boolean = false
    /**
     * System.nanoTime() when onCreate ran; end is stamped when the time is reported.
     */
    internal var start: Long = 0
    internal var end: Long = 0
    /**
     * While true, back press neither reports time nor calls finish().
     */
    var isOpenSortFilterModel:Boolean = false
    /**
     * May stay null; onDestroy cancels it only if set.
     */
    var countDownTimer: CountDownTimer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_detail_mission)
        // Screen-name event is logged before any mission data is read.
        FirebaseDordevik.ScreenNameJoinMission(context)
        start = System.nanoTime()
        var scrollview = findViewById<NestedScrollView>(R.id.m_detail_missions)
        scrollview.setNestedScrollingEnabled(true);
        val m_detail_descrip_title = findViewById<TextView>(R.id.m_detail_descrip_title_textView);
        // Appends a colon to the instructions label.
        m_detail_descrip_title.setText(String.format(resources.getText(R.string.m_descrip_instructions).toString() + ':'));

        // Without a "mission" extra only the label above is set and every other view keeps its
        // layout defaults.
        if (intent.hasExtra("mission")) {
            currentMission = intent.getParcelableExtra<Missions>("mission");
            val    imageview_backpressed = findViewById<ImageView>(R.id.m_detail_backPressed_imageView);
            imageview_backpressed.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed();
                }
            });

            val m_detail_terms_textview = findViewById<TextView>(R.id.m_detail_terms_textView) ;
            // Html.fromHtml renders the markup held in the string resource.
            m_detail_terms_textview.setText(Html.fromHtml(resources.getString(R.string.m_detail_terms_conditions))) ;

            examplePhotos.add(findViewById<ImageView>(R.id.m_detail_descrip_photo1_imageview) );
            examplePhotos.add(findViewById<ImageView>(R.id.m_detail_descrip_photo2_imageview) );
            examplePhotos.add(findViewById<ImageView>(R.id.m_detail_descrip_photo3_imageview) );

            // Order matters: the player must exist before the scroll listener can use it, and
            // hideByStatusMission runs after setInfo so its logo visibility overrides the one
            // setInfo chose.
            exoplayer() ;
            scrollView(findViewById<NestedScrollView>(R.id.m_detail_missions));
            setInfo();
            hideByStatusMission();

            var appBarLayout = findViewById<AppBarLayout>(R.id.m_detail_appbar);
            // Thresholds come from half the scroll range. Example: totalScrollRange 400 gives
            // maxScroll 200, so the collapsed look applies once the offset's magnitude reaches
            // 300. AppBarLayout reports offsets from 0 down to minus the range, so the second
            // branch runs whenever the first does not.
            appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                val maxScroll = appBarLayout.totalScrollRange / 2
                if(abs(verticalOffset) >= (maxScroll + (maxScroll / 2))){
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_mission_active_textView),false)
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_title_expanded_textView),false)
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_date_mission_textView),false)
                    animationViewShowOrHide(findViewById<ConstraintLayout>(R.id.m_detail_bar_black_block_layout),false)
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_title_collapsed_textView),true)
                    // Sponsored missions trade the large logo for the small circle logo in the
                    // collapsed bar.
                    if(esPatrocinada) {
                        animationViewShowOrHide(findViewById<ImageView>(R.id.m_detail_circle_logo_imageView), true)
                        animationViewShowOrHide(findViewById<ImageView>(R.id.m_detail_logo_imageView), false)
                    }
                    // Open missions hide the join and end-date views; closed ones hide the closed
                    // label.
                    if(isMissionOpen){
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_join_textView),false)
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_end_date_textView),false)
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_end_date_title_textView),false)
                    }else{
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_closed_mission_textView),false)
                    }

                }else if(verticalOffset <= (maxScroll - (maxScroll / 3))){
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_mission_active_textView),true)
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_title_expanded_textView),true)
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_date_mission_textView),true)
                    animationViewShowOrHide(findViewById<ConstraintLayout>(R.id.m_detail_bar_black_block_layout),true)
                    animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_title_collapsed_textView),false)
                    if(esPatrocinada) {
                        animationViewShowOrHide(findViewById<ImageView>(R.id.m_detail_logo_imageView), true)
                        animationViewShowOrHide(findViewById<ImageView>(R.id.m_detail_circle_logo_imageView), false)
                    }
                    if(isMissionOpen){
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_join_textView),true)
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_end_date_textView),true)
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_end_date_title_textView),true)
                    }else{
                        animationViewShowOrHide(findViewById<TextView>(R.id.m_detail_closed_mission_textView),true)
                    }

                }
            }
        }
    }

    /**
     * Chooses the winners panel from the mission status, then builds a list of podium photos, a
     * title row and the winner photos, and shows it in a three-column grid. It sets typeHolder on
     * the mission's own photo objects.
     */
    fun setWinners(){
        when{
            // Status ids are compared with enum ordinals, so the order of MissionsEnum constants
            // must match the ids the server sends.
            currentMission?.id_status == MissionsEnum.DELIVERED.ordinal -> {
                findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.m_detail_winners_photos).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.m_detail_no_rewards).visibility = View.VISIBLE
                findViewById<TextView>(R.id.m_detail_no_rewards_title_textView).text = this.context.getText(R.string.m_winners_no_winners_yet_title)
                findViewById<TextView>(R.id.m_detail_no_rewards_description_textView).text = this.context.getText(R.string.m_winners_no_winners_yet_description)
                findViewById<TextView>(R.id.m_detail_closed_mission_textView).text = this.resources.getText(R.string.m_detail_mission_delivered)
                findViewById<TextView>(R.id.m_detail_closed_mission_textView).setTextColor(resources.getColor(R.color.orangeDordevik))
            }
            currentMission?.id_status == MissionsEnum.COMPLETED.ordinal -> {
                findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).visibility =  View.VISIBLE
                findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).visibility =  View.VISIBLE
                findViewById<ConstraintLayout>(R.id.m_detail_no_rewards).visibility = View.GONE
                findViewById<TextView>(R.id.m_detail_closed_mission_textView).text = resources.getText(R.string.m_detail_mission_closed)
                findViewById<TextView>(R.id.m_detail_closed_mission_textView).setTextColor(resources.getColor(R.color.Red))
            }
            currentMission?.id_status == MissionsEnum.INCOMPLETE.ordinal -> {
                findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.m_detail_winners_photos).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.m_detail_no_rewards).visibility = View.VISIBLE
                findViewById<TextView>(R.id.m_detail_no_rewards_title_textView).text = this.resources.getString(R.string.m_winners_no_winners_title)
                findViewById<TextView>(R.id.m_detail_no_rewards_description_textView).text = this.resources.getString(R.string.m_winners_no_winners_description)
                findViewById<TextView>(R.id.m_detail_closed_mission_textView).text = this.resources.getText(R.string.m_detail_mission_closed)
                findViewById<TextView>(R.id.m_detail_closed_mission_textView).setTextColor(resources.getColor(R.color.Red))
            }else -> {
                findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.m_detail_winners_photos).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.m_detail_no_rewards).visibility = View.VISIBLE
                findViewById<TextView>(R.id.m_detail_no_rewards_title_textView).text = this.context.getText(R.string.m_winners_no_winners_yet_title)
                findViewById<TextView>(R.id.m_detail_no_rewards_description_textView).text = this.context.getText(R.string.m_winners_no_winners_yet_description)
            }
        }
        var listWinners = ArrayList<PhotoMission>()

        // podium and winners must be non-null here; !! throws NullPointerException otherwise.
        if(currentMission?.podium!!.size > 0){
            currentMission?.podium!!.forEach{
                it.typeHolder = PhotoMission.TYPE_PODIUM
                listWinners.add(it)
            }
        }
        // The title row is added only when there are winners. Example: 3 podium and 4 winners give
        // 8 items: 3 podium, 1 title, 4 winners.
        if(currentMission?.winners!!.size > 0){
            val phototitle = resources.getString(R.string.m_winners_selected_photos)
            listWinners.add(PhotoMission(phototitle))

            currentMission?.winners!!.forEach{
                it.typeHolder = PhotoMission.TYPE_WIN
                listWinners.add(it)
            }
        }

        // 103 is the same request code that onActivityResult handles to refresh the screen.
        var adapter = MissionPhotosWinnersAdapter(listWinners,context,103,currentMission?.winners)
        // With the span lookup below, the 8-item example takes 6 rows: 3 podium rows, 1 title row,
        // then winners 3 and 1.
        var layoutmanager = GridLayoutManager(context,3)
        // Winner photos share a row, every other item takes the full width
        layoutmanager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.getItemViewType(position) == PhotoMission.TYPE_WIN) 1 else 3
            }
        }
        findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).adapter = adapter

        // The list does not scroll on its own, so it scrolls with the outer NestedScrollView.
        ViewCompat.setNestedScrollingEnabled(findViewById<RecyclerView>(R.id.m_detail_list_recycler_view),false)
        findViewById<RecyclerView>(R.id.m_detail_list_recycler_view).layoutManager = layoutmanager

        adapter.notifyDataSetChanged()
    }

    /**
     * Wires the mute toggle, then creates the player, records its volume and mutes it.
     */
    fun exoplayer(){
        // Unmuting restores currentVolume; muting sets the volume to zero. The flag flips after
        // either branch.
        findViewById<ImageView>(R.id.m_detail_mute_imageView).setOnClickListener {
            if(isMuteVideo){
                findViewById<ImageView>(R.id.m_detail_mute_imageView).setImageResource(R.drawable.ic_volume_up_white_24dp)
                player.setVolume(currentVolume)
            }else{
                player.setVolume(0.toFloat())
                findViewById<ImageView>(R.id.m_detail_mute_imageView).setImageResource(R.drawable.ic_volume_off_white_24dp)
            }
            isMuteVideo = !isMuteVideo
        }

        // The click handler reads player only when clicked, so assigning player after the listener
        // is set still works.
        player = ExoPlayerFactory.newSimpleInstance(this@NewDetailMissionActivity)
        currentVolume = player.volume!!
        // Starts muted to match isMuteVideo.
        player.setVolume(0.toFloat())
        player.addListener(object : Player.EventListener {
            // A toast appears only when the mission has a non-empty video path other than the one
            // excluded here. A null path throws through !!.
            override fun onPlayerError(error: ExoPlaybackException) {
                if(currentMission?.str_pathpdf!!.length > 0 && currentMission?.str_pathpdf != "http://www.google.com")
                    Toast.makeText(this@NewDetailMissionActivity, this@NewDetailMissionActivity.resources.getString(R.string.m_mission_video_error), Toast.LENGTH_SHORT).show();
            }
        })
    }

    /**
     * Progressive media source fetched over HTTP; the string is the user agent given to
     * DefaultHttpDataSourceFactory.
     */
    fun buildMediaSource(uri: Uri): MediaSource {
        return ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab")).createMediaSource(uri)
    }

    /**
     * Only pauses: playWhenReady false keeps the prepared media, and the player is freed in
     * onDestroy.
     */
    fun releasePlayer() {
        if(player != null){
            player.playWhenReady = false
            player.playbackState
        }
    }
    /**
     * Sets playWhenReady true; plays only once a source has been prepared.
     */
    fun resumePlayer() {
        if(player != null) {
            player.playWhenReady = true
            player.playbackState
        }
    }

    /**
     * After a restart onResume follows, so the play flag is set twice.
     */
    override fun onRestart() {
        super.onRestart()
        resumePlayer()
    }

    override fun onResume() {
        super.onResume()
        resumePlayer()
    }

    /**
     * From API 24 an activity can be paused yet still visible in multi-window mode, so pausing
     * waits for onStop there.
     */
    override fun onStop() {
        super.onStop()

        if(Build.VERSION.SDK_INT >= 24) {
            releasePlayer()
        }
    }
    /**
     * Sends the participants-photos flag, then the time on screen (skipped if already sent), frees
     * the player and cancels any timer.
     */
    override fun onDestroy() {
        FirebaseDordevik.ParticipantsPhotos(context,isClickInParticpantsPhotos)
        setFirebaseTotalTime()
        player.release()
        countDownTimer?.cancel()
        super.onDestroy()
    }
    /**
     * The time is reported here before the activity ends, so onDestroy's call does nothing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if(!isOpenSortFilterModel){
            setFirebaseTotalTime()
            finish()
        }
    }


   /**
    * Below API 24 the video pauses as soon as the activity is paused.
    */
   override fun onPause() {
        super.onPause()
        if(Build.VERSION.SDK_INT < 24) {
            releasePlayer()
        }
    }
    /**
     * Title-cases the title. Example: "SUMMER photo CONTEST" becomes lower case, is split on
     * single spaces, and each word is capitalized, giving "Summer Photo Contest". Repeated spaces
     * survive as empty pieces.
     */
    fun setInfo(){
        findViewById<TextView>(R.id.m_detail_title_expanded_textView).text =   currentMission?.str_title!!.toLowerCase().split(" ").joinToString(" "){it.capitalize()}
        findViewById<TextView>(R.id.m_detail_title_collapsed_textView).text =   currentMission?.str_title!!.toLowerCase().split(" ").joinToString(" "){it.capitalize()}

        var app_bar_image = findViewById<ImageView>(R.id.app_bar_image)
        // random_image must be non-null; the placeholder is shown while it loads or on failure.
        GlideUtilities.setUrlImageInView(this@NewDetailMissionActivity,app_bar_image,currentMission?.random_image!!,R.drawable.background_update_dordevik)




        // mission_type 1 hides the logo but keeps its space (INVISIBLE). Other types load
        // str_pathimg into both logo views.
        if(currentMission != null && currentMission?.mission_type == 1) {
            findViewById<ImageView>(R.id.m_detail_logo_imageView).visibility = View.INVISIBLE
        }
        else {
            findViewById<ImageView>(R.id.m_detail_logo_imageView).visibility = View.VISIBLE
            GlideUtilities.setUrlCircleImageInView(
                this,
                findViewById<ImageView>(R.id.m_detail_logo_imageView),
                currentMission?.str_pathimg!!,
                R.drawable.no_photo
            )

            GlideUtilities.setUrlCircleImageInView(
                this,
                findViewById<ImageView>(R.id.m_detail_circle_logo_imageView),
                currentMission?.str_pathimg!!,
                R.drawable.no_photo
            )
        }

        // Runs each time setInfo does, including after a request-code 103 result.
        getDetailMission()
    }
    /**
     * Sends the session token with a "token " prefix and the mission id as text;
     * DetailMissionCallback receives this activity and handles the reply.
     */
    fun getDetailMission(){
        var credential = SessionDordevik.getSession(context);
        val tokenDordevik = "token " + credential.token;
        var service = HttpDordevikApiAdapter.getApiService();
        var call = service.GetDetailMission(tokenDordevik,currentMission?.id_mission.toString()) ;
        call.enqueue(DetailMissionCallback(this))
    }
    /**
     * Fetches the mission's photos sorted by currentFilter and shows them in the three-column
     * grid.
     */
    fun getListPhotosMission(){
        val credential = SessionDordevik.getSession(context)
        val tokenDordevik = "token ${credential.token}"
        val service = HttpDordevikApiAdapter.getApiService()
        val call: Call<PhotosUserResponse> = service.GetMissionsPhotos(tokenDordevik,(currentMission?.id_mission).toString(),currentFilter, null,9)

        call.enqueue(object: Callback<PhotosUserResponse> {
            // Failures are ignored and the grid keeps its previous content.
            override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) { }
            override fun onResponse(call: Call<PhotosUserResponse>, response: Response<PhotosUserResponse>) {
                if (response.isSuccessful) {
                    photosUserResponse = response?.body()
                    // Pagination is set up on the response before its results are read.
                    photosUserResponse?.setPaginationPhotosUser()
                    // Later calls, such as after a filter change, reuse the adapter; the first
                    // call creates the grid and adapter. A null results list throws through !!.
                    if (adapter != null) {
                        listPhotosUser = photosUserResponse?.results
                        adapter?.ChangePhotosUser(listPhotosUser!!)
                        adapter?.notifyDataSetChanged()
                    }else{
                        val gridLayoutManager = GridLayoutManager(context, 3)
                        findViewById<RecyclerView>(R.id.m_detail_upload_photos_recycler).layoutManager = gridLayoutManager
                        listPhotosUser = photosUserResponse?.results
                        adapter = PhotosUserAdapter(listPhotosUser,context,false,103,"PHOTOS_MISSION")
                        findViewById<RecyclerView>(R.id.m_detail_upload_photos_recycler).adapter = adapter
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * A mission counts as sponsored unless its image path equals one of the two default-image
     * addresses; a null path matches neither, so it counts as sponsored. The open/closed views are
     * then set from isMissionOpen.
     */
    fun hideByStatusMission(){
        // Missions that use the default image are not sponsored
        var patrocinioList = arrayOf("https://www.missions.example/static/misiones02.png", "https://missions.example/static/misiones02.png")
        esPatrocinada = !patrocinioList.contains(currentMission?.str_pathimg)
        if(esPatrocinada){
            showOrHideViews(true);
        }else{
            showOrHideViews(false);
        }
        if(isMissionOpen){
            findViewById<TextView>(R.id.m_detail_join_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.m_detail_end_date_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.m_detail_end_date_title_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.m_detail_closed_mission_textView).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.m_detail_join_textView).visibility = View.GONE
            findViewById<TextView>(R.id.m_detail_end_date_textView).visibility = View.GONE
            findViewById<TextView>(R.id.m_detail_end_date_title_textView).visibility = View.GONE
            findViewById<TextView>(R.id.m_detail_closed_mission_textView).visibility = View.VISIBLE
        }
    }

    /**
     * true shows both logo views and false removes both from layout (GONE).
     */
    fun showOrHideViews(value:Boolean){
        if(value) {
            findViewById<ImageView>(R.id.m_detail_circle_logo_imageView).visibility = View.VISIBLE;
            findViewById<ImageView>(R.id.m_detail_logo_imageView).visibility = View.VISIBLE;
        } else {
            findViewById<ImageView>(R.id.m_detail_circle_logo_imageView).visibility = View.GONE;
            findViewById<ImageView>(R.id.m_detail_logo_imageView).visibility = View.GONE;
        }
    }

    /**
     * Only RESULT_OK with request code 103 refreshes the header and re-requests details; every
     * result still reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                103 -> {
                    setInfo();
                    hideByStatusMission();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The video counts as on screen only when its visible rectangle equals its full size. Example:
     * a 600-pixel-high player with 200 pixels scrolled off has a visible height of 400, so it
     * pauses.
     */
    fun scrollView(scroller: NestedScrollView){
        scroller.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, _, _, _, _ ->
            var scrollBounds = Rect();
            if (findViewById<SimpleExoPlayerView>(R.id.m_detail_exoPlayer).getGlobalVisibleRect(scrollBounds)
                && findViewById<SimpleExoPlayerView>(R.id.m_detail_exoPlayer).height == scrollBounds.height()
                && findViewById<SimpleExoPlayerView>(R.id.m_detail_exoPlayer).width == scrollBounds.width()) {

                // On the first full view the player is attached and prepared, then paused at once.
                // Playback starts on the next scroll event that finds the view fully visible.
                if (isFirstTimeVideo) {
                    findViewById<SimpleExoPlayerView>(R.id.m_detail_exoPlayer).player = player
                    val uri = Uri.parse(currentMission?.str_pathpdf)
                    val mediaSource = buildMediaSource(uri)
                    player.prepare(mediaSource)
                    releasePlayer()
                    isFirstTimeVideo = false
                } else
                    resumePlayer()

            } else
                releasePlayer()
        })
    }
    /**
     * Milliseconds come from nanoseconds divided by 1,000,000. Example: start 1,000,000,000 and
     * end 4,500,000,000 give 3,500 ms.
     */
    internal fun setFirebaseTotalTime() {
        if (!isTimeReported) {
            isTimeReported = true
            end = System.nanoTime()
            val milliseconds = (end - start) / 1000000
            FirebaseDordevik.TimeOnJoinMission(context, milliseconds)
        }
    }
}
