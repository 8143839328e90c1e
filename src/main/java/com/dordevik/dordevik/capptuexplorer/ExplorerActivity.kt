/*
 * Runs the Explore home screen. On creation it reads the session token, sets up the bottom bar and
 * three two-column photo grids, and starts four independent requests: banners, home content, the
 * signed-in user's data and a blocked-account check. getHome stores its result in exploreResponse
 * and userRecommend. Three local broadcast receivers read those fields to patch the feed card and
 * the recommended-user card when likes, comments or follows change on other screens, and they
 * ignore broadcasts until the first home response has arrived. The search icon opens a two-step
 * dialog flow. A blocked account goes to BlockedActivity, and an invalid token ends the session
 * and returns to login.
 */
package com.dordevik.dordevik.capptuexplorer

import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.dordevik.dordevik.DordevikApplication
import com.dordevik.dordevik.R
import com.dordevik.dordevik.login.BlockedActivity
import com.dordevik.dordevik.login.LoginActivity
import com.dordevik.dordevik.login.SendContactEmailActivity
import com.dordevik.dordevik.models.Banners
import com.dordevik.dordevik.models.ExploreResponse
import com.dordevik.dordevik.models.LoginResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.BottomNavigationViewHelper
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.ReportPhotoAux
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.photo.GridPhotoActivity
import com.dordevik.dordevik.photo.PhotoGridAdapter
import com.dordevik.dordevik.portfolio.PortfolioActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.common.util.Strings
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.twitter.sdk.android.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig

import io.fabric.sdk.android.Fabric

import java.io.IOException
import java.util.ArrayList

import me.relex.circleindicator.CircleIndicator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExplorerActivity : AppCompatActivity() {
    /**
     * Last successful home payload, replaced on every successful getHome. The like and comment
     * receivers and the card click listeners read it, so they check isInitialized before touching
     * it.
     */
    lateinit var exploreResponse: ExploreResponse
    /**
     * Starts as this at construction and is set again in onCreate; callbacks and lambdas use it as
     * their Context.
     */
    var context: Context = this
    /**
     * Authorization value built once in onCreate with the "token " prefix and used for banners,
     * home and the blocked check; verifyHasContactMail builds its own value with a "Token "
     * prefix.
     */
    lateinit var token: String
    /**
     * Replaced with a new adapter on each successful banners response, so a refresh swaps the
     * whole pager content instead of updating it.
     */
    var adapterBanners: BannersPagerAdapter? = null
    /**
     * Holds the recommended user's id and follow flag; the follow icon's click handler and the
     * follow receiver both work on this object.
     */
    lateinit var userRecommend: MyUserDataResponse
    /**
     * The three suggestion thumbnails in add order; getHome writes the recommended user's photo at
     * index i into entry i, so this order fixes which view shows which photo.
     */
    var viewsRecommended = ArrayList<ImageView>()

    //region LIFECYCLE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explorer)

        context = this

        val sessionDordevik = SessionDordevik.getSession(context)
        // Built only here, so a token change during the activity's life is not seen until the
        // activity is created again.
        this.token = "token ${sessionDordevik.token}"

        val navigation = findViewById<BottomNavigationView>(R.id.e_navigation)
        BottomNavigationViewHelper.initializeBottomNavigationView(navigation, context)
        navigation.menu.findItem(R.id.menu_explorer).isChecked = true
        FirebaseDordevik.ScreenNameExplorer(context)
        // The order of these three adds decides which view gets the first, second and third
        // recommended photo.
        viewsRecommended!!.add(findViewById<ImageView>(R.id.e_suggestions_photo_one_imageView))
        viewsRecommended!!.add(findViewById<ImageView>(R.id.e_suggestions_photo_two_imageView))
        viewsRecommended!!.add(findViewById<ImageView>(R.id.e_suggestions_photo_three_imageView))

        // Fabric is set up once per process; the guard skips it when this activity is created
        // again, for example after the restart in onActivityResult.
        if (!Fabric.isInitialized()) {
            val authConfig = TwitterAuthConfig(Constants.TWITTER_KEY, Constants.TWITTER_SECRET)
            val crashlyticsKit = Crashlytics.Builder().core(CrashlyticsCore.Builder()
                    .disabled(false)
                    .build())
                    .build()

            Fabric.with(context, Twitter(authConfig), crashlyticsKit)
        }

        // Crash reports are tagged with alias and ident joined by " :"; alias "user1" with ident
        // 42 gives "user1 :42".
        val name = SessionDordevik.getSession(context).alias + " :" + SessionDordevik.getSession(context).getIdent()
        Crashlytics.setUserIdentifier(name)

        // Each RecyclerView gets its own GridLayoutManager, because one LayoutManager instance
        // cannot be attached to two RecyclerViews.
        val gridLayoutManagerMostSold = GridLayoutManager(context, 2)
        val gridLayoutManagerRecientes = GridLayoutManager(context, 2)
        val gridLayoutManagerPopular = GridLayoutManager(context, 2)

        val recyclerViewMostSold = findViewById<RecyclerView>(R.id.e_most_sold_recyclerView)
        recyclerViewMostSold!!.layoutManager = gridLayoutManagerMostSold
        // With nested scrolling off, the grid does not take scroll gestures itself and moves with
        // the enclosing scroll.
        recyclerViewMostSold!!.isNestedScrollingEnabled = false

        val recyclerViewRecientes = findViewById<RecyclerView>(R.id.e_recent_recyclerView)
        recyclerViewRecientes!!.layoutManager = gridLayoutManagerRecientes
        recyclerViewRecientes!!.isNestedScrollingEnabled = false

        val recyclerViewPopular = findViewById<RecyclerView>(R.id.e_popular_recyclerView)
        recyclerViewPopular!!.layoutManager = gridLayoutManagerPopular
        recyclerViewPopular!!.isNestedScrollingEnabled = false

        // These four requests run in parallel and may finish in any order; each callback touches
        // only its own views and state.
        this.getBanners()
        this.getHome()
        verifyHasContactMail()
        isUserBlocked()

        // Each "more" link opens the same grid screen; only the TYPE_OF_GRID extra differs between
        // them.
        findViewById<TextView>(R.id.e_more_most_sold_textView).setOnClickListener {
            val intentGrid = Intent(context, GridPhotoActivity::class.java)
            intentGrid.putExtra(GridPhotoActivity.TYPE_OF_GRID, GridPhotoActivity.PHOTOS_MOST_SOLD)
            startActivity(intentGrid)
        }

        //Tab Grid Recientes
        findViewById<TextView>(R.id.e_more_recent_textView).setOnClickListener {
            val intentGrid = Intent(context, GridPhotoActivity::class.java)
            intentGrid.putExtra(GridPhotoActivity.TYPE_OF_GRID, GridPhotoActivity.PHOTOS_RECENTS)
            startActivity(intentGrid)
        }

        //Tab Grid Populares
        findViewById<TextView>(R.id.e_popular_textView).setOnClickListener {
            val intentGrid = Intent(context, GridPhotoActivity::class.java)
            intentGrid.putExtra(GridPhotoActivity.TYPE_OF_GRID, GridPhotoActivity.PHOTOS_POPULAR)
            startActivity(intentGrid)
        }

        //Tab Grid Recommended
        findViewById<TextView>(R.id.e_suggestions_more_textView).setOnClickListener {
            val intentGrid = Intent(context, GridPhotoActivity::class.java)
            intentGrid.putExtra(GridPhotoActivity.TYPE_OF_GRID, GridPhotoActivity.RECOMMENDED_USER)
            startActivity(intentGrid)
        }

        //Ir al feed explore
        findViewById<TextView>(R.id.e_feed_more_textView).setOnClickListener {
            val intent = Intent(context, FeedExploreActivity::class.java)
            startActivity(intent)
        }

        //Screem SwipeRefresh
        findViewById<SwipeRefreshLayout>(R.id.e_explore_swipe_container).setColorSchemeResources(R.color.orangeDordevik, R.color.orangeDordevik, R.color.orangeDordevik)
        // A pull reloads only banners and home content; user data and the blocked check run just
        // once in onCreate. getHome clears the spinner on success or failure, so the spinner stops
        // when the home request returns.
        findViewById<SwipeRefreshLayout>(R.id.e_explore_swipe_container).setOnRefreshListener {
            this.getBanners()
            this.getHome()
        }

        //cuadro de busqueda
        findViewById<ImageView>(R.id.e_search_imageView).setOnClickListener {
            goToSearch()
        }

        //Registrar broadcast para seguir o dejar de seguir al usuario recomendado
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverIsFollowing, IntentFilter(Constants.IS_FOLLOWING_BROADCAST))

        //Registrar broadcast para like de algun photouser
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverHasLiked, IntentFilter(Constants.HAS_LIKED_PHOTO_DETAIL))

        //Registrar broadcast para comments de algun feed
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverCommentFeed, IntentFilter(Constants.NUMBER_OF_PHOTO_COMMENTS))

    }

    private val mMessageReceiverIsFollowing = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Copies a follow change of the recommended user made on another screen into the
            // cached user and swaps the icon to match. A missing extra counts as not following.
            if (!::userRecommend.isInitialized || userRecommend.id_user != intent.getIntExtra("userID", 0)) return
            userRecommend!!.is_following = intent.getBooleanExtra("isFollowing", false)
            // Uses the same icon choice that getHome makes when it first fills the card, so both
            // paths show the same state.
            if (userRecommend!!.is_following) {
                (findViewById<ImageView>(R.id.e_suggestion_follow_imageView)).setImageResource(R.drawable.isfollowing)
            } else {
                (findViewById<ImageView>(R.id.e_suggestion_follow_imageView)).setImageResource(R.drawable.isnotfollowing)
            }
        }
    }

    /**
     * Acts only when the broadcast photo is the one shown in the feed card; it copies both the
     * like flag and the count, so a broadcast for photo 7 with likes 12 while the card shows photo
     * 7 sets the text to "12".
     */
    private val mMessageReceiverHasLiked = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val photoUser = intent.getParcelableExtra<PhotoUser>("PhotoUser")

            // Validacion para setear like en el shot feed
            if (photoUser != null && ::exploreResponse.isInitialized && exploreResponse!!.feed != null) {
                if (exploreResponse!!.feed!!.id_photo == photoUser.id_photo) {
                    exploreResponse!!.feed!!.has_my_like = photoUser.has_my_like
                    exploreResponse!!.feed!!.likes = photoUser.likes

                    //Update views
                    val likeTextView = findViewById<TextView>(R.id.e_feed_like_textView)
                    likeTextView.text = exploreResponse!!.feed!!.likes.toString()
                    (findViewById<ImageView>(R.id.e_feed_like_imageView)).clearColorFilter()

                    if (exploreResponse!!.feed!!.has_my_like) {
                        (findViewById<ImageView>(R.id.e_feed_like_imageView)).setImageResource(R.drawable.ic_heart_mission_svg_on)
                    } else {
                        (findViewById<ImageView>(R.id.e_feed_like_imageView)).setColorFilter(getResources().getColor(R.color.textColor))
                        (findViewById<ImageView>(R.id.e_feed_like_imageView)).setImageResource(R.drawable.ic_heart_mission_black_off_svg)
                    }
                }
            }
        }
    }

    /**
     * Writes the new comment count only into the text view; the stored feed object keeps its old
     * values until the next getHome replaces it.
     */
    private val mMessageReceiverCommentFeed = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val photoUser = intent.getParcelableExtra<PhotoUser>("PhotoUser")

            // Validacion para setear comentarios en el shot feed
            if (photoUser != null && ::exploreResponse.isInitialized && exploreResponse.feed != null) {
                if (exploreResponse.feed!!.id_photo == photoUser.id_photo) {

                    //Update views
                    val commentTextView = findViewById<TextView>(R.id.e_feed_commnets_textView)
                    commentTextView.text = photoUser.comments.toString()
                }
            }
        }
    }

    /**
     * Removes every receiver registered in onCreate before the activity goes away, so none can
     * still reach this activity's views after it is destroyed.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverIsFollowing)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverHasLiked)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommentFeed)
        super.onDestroy()
    }

    /**
     * 103 is the request code passed to the photo grids and the feed detail; an OK result from
     * them starts a new Explorer and finishes this one, so all sections reload rather than being
     * patched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == 103) {
            startActivity(Intent(context, ExplorerActivity::class.java))
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    //endregion

    //region METHODS
    private fun getBanners() {
        val apiServiceBanners = HttpDordevikApiAdapter.apiService
        // The !! makes a missing api service throw right away.
        apiServiceBanners!!.GetBannersList(token).enqueue(object : Callback<ArrayList<Banners>> {
            override fun onResponse(call: Call<ArrayList<Banners>>, response: Response<ArrayList<Banners>>?) {
                // Only a successful response replaces the pager; on an HTTP error or a network
                // failure the banners shown before stay in place.
                if (response!!.isSuccessful) {
                    adapterBanners = BannersPagerAdapter(response.body()!!, context, R.layout.item_banner_pager)
                    findViewById<ViewPager>(R.id.e_tip_viewPager).adapter = adapterBanners
                    // The indicator is bound again after each adapter swap so its dot count
                    // matches the new banner list.
                    findViewById<CircleIndicator>(R.id.e_tip_indicator).setViewPager(findViewById<ViewPager>(R.id.e_tip_viewPager))
                }

            }

            override fun onFailure(call: Call<ArrayList<Banners>>?, t: Throwable?) {

                Log.d("", "")
            }
        })
    }

    /**
     * Fills the sections in page order: most sold, feed card, recents, recommended user, popular.
     * The three grid lists are required to be non-null by !!, while the feed and the recommended
     * user are optional and hide their cards when absent.
     */
    private fun getHome() {
        val apiServiceFeed = HttpDordevikApiAdapter.apiService
        apiServiceFeed!!.GetHome(token).enqueue(object : Callback<ExploreResponse> {

            override fun onResponse(call: Call<ExploreResponse>?, response: Response<ExploreResponse>?) {
                // Stopped before the body is checked, so the spinner ends whatever the response
                // holds.
                findViewById<SwipeRefreshLayout>(R.id.e_explore_swipe_container).isRefreshing = false
                if (response?.isSuccessful!!) {
                    // From here on, the receivers compare incoming broadcasts against this new
                    // payload.
                    exploreResponse = response!!.body()!!
                    //Set report Grids
                    ReportPhotoAux(false, 0, 0, ReportPhotoAux.EXPLORE_FEED)
                    //Most Sold
                    val adapterMostSold = PhotoGridAdapter(exploreResponse!!.most_sold!!, context, 103)
                    val recyclerViewMostSold = findViewById<RecyclerView>(R.id.e_most_sold_recyclerView)
                    recyclerViewMostSold!!.adapter = adapterMostSold
                    adapterMostSold!!.notifyDataSetChanged()
                    //Feed
                    if (exploreResponse!!.feed != null) {
                        (findViewById<CardView>(R.id.e_feed_cardView)).visibility = View.VISIBLE
                        PhotoUserUtilities.setInfoUser(context, exploreResponse!!.feed!!,
                                findViewById<ImageView>(R.id.e_feed_perfil_imageView),
                                findViewById<TextView>(R.id.e_feed_name_textView),
                                findViewById<TextView>(R.id.e_feed_alias_textView))


                        // The age is measured against the server's date rather than the device
                        // clock, so a wrong device time does not change the label; an upload five
                        // minutes before the server date reads like "5 min. ago".
                        val serverDate = UtilitiesDordevik.ConvertDateSimple(exploreResponse!!.date_server!!)
                        val photoDate = UtilitiesDordevik.ConvertStringToDate(exploreResponse!!.feed!!.date_upload!!)!!.time
                        // A minimum resolution of 0 lets spans shorter than a minute be shown in
                        // seconds instead of being rounded up.
                        val relativeDateString = DateUtils.getRelativeTimeSpanString(photoDate, serverDate!!.time, 0,
                                DateUtils.FORMAT_ABBREV_TIME)
                        (findViewById<TextView>(R.id.e_feed_datePhoto_textView)).text = relativeDateString

                        PhotoUserUtilities.setPhotosEvents(context, exploreResponse!!.feed!!,
                                findViewById<ConstraintLayout>(R.id.e_feed_userInfo),
                                findViewById<ImageView>(R.id.e_feed_share_imageView),
                                findViewById<ImageView>(R.id.e_feed_like_imageView),
                                findViewById<TextView>(R.id.e_feed_like_textView),
                                findViewById<ImageView>(R.id.e_feed_comments_imageView),
                                findViewById<TextView>(R.id.e_feed_commnets_textView),
                                findViewById<TextView>(R.id.e_feed_views_textView),
                                findViewById<ImageView>(R.id.e_feed_photo_imageView),
                                Constants.HAS_LIKED_PHOTO_FEED, getResources().getColor(R.color.textColor))

                        PhotoUserUtilities.setLocalePhoto(context, exploreResponse!!.feed!!, findViewById<TextView>(R.id.e_feed_locale_textView))

                        // The detail navigation takes a list, so the single feed photo is wrapped
                        // in a one-element list.
                        val photoFeed = ArrayList<PhotoUser>()
                        photoFeed!!.add(exploreResponse!!.feed!!)

                        findViewById<ImageView>(R.id.e_feed_photo_imageView).setOnClickListener { view ->
                            PhotoUserUtilities.goToDetailPhotoUserActivity(
                                    context, photoFeed, false, 0, 103, false, null, "PHOTOS_USER")
                        }

                    } else {
                        (findViewById<CardView>(R.id.e_feed_cardView)).visibility = View.GONE
                    }
                    // Recientes
                    val adapterRecent = PhotoGridAdapter(exploreResponse!!.recents!!, context, 103)
                    val recyclerViewRecent = findViewById<RecyclerView>(R.id.e_recent_recyclerView)
                    recyclerViewRecent!!.adapter = adapterRecent
                    adapterRecent!!.notifyDataSetChanged()

                    // Recomendados
                    if (exploreResponse!!.recommended != null) {
                        (findViewById<CardView>(R.id.e_suggestions_cardView)).visibility = View.VISIBLE

                        val recommendedPhoto = exploreResponse!!.recommended!!
                        if (recommendedPhoto.profile_photo != null)
                            GlideUtilities.setUrlCircleImageInView(context, findViewById<ImageView>(R.id.e_suggestions_perfil_imageView),
                                    recommendedPhoto.profile_photo!!, R.drawable.no_photo)

                        if (recommendedPhoto.photos != null) {
                            // Fills at most three thumbnails; photos [a, null, c] fill views 0 and
                            // 2, and views with no photo keep the image they had before.
                            for ((index, photo) in recommendedPhoto.photos.orEmpty().withIndex()) {
                                if (index >= 3) break

                                if (photo != null)
                                    GlideUtilities.setUrlImageInView(context, viewsRecommended[index], photo.medium!!,
                                            R.drawable.placeholder_no_photo)
                            }
                        }

                        (findViewById<TextView>(R.id.e_suggestion_alias_textView)).text = String.format("@${exploreResponse!!.recommended!!.alias}")

                        // userRecommend is assigned only here, when the home response carries a
                        // recommended user; the follow receiver ignores broadcasts until then.
                        userRecommend = MyUserDataResponse(exploreResponse!!.recommended!!.id_user, exploreResponse!!.recommended!!.is_following()!!)
                        (findViewById<ImageView>(R.id.e_suggestion_follow_imageView)).setImageResource(if (userRecommend.is_following) R.drawable.isfollowing else R.drawable.isnotfollowing)
                        (findViewById<ImageView>(R.id.e_suggestion_follow_imageView)).setOnClickListener { view ->
                            UtilitiesDordevik.eventFollowAndUnfollow(context, view as ImageView, userRecommend!!, false)
                        }

                        (findViewById<CardView>(R.id.e_suggestions_cardView)).setOnClickListener {
                            val intent = Intent(context, PortfolioActivity::class.java)
                            // Indicar cual usuario se cargara del portfolio
                            val idIdentUser = SessionDordevik.getSession(context).getIdent()
                            val idRecommendedUser = exploreResponse!!.recommended!!.id_user
                            if (idIdentUser != idRecommendedUser) {
                                intent.putExtra("idUser", idRecommendedUser)
                            }
                            context.startActivity(intent)
                        }
                    } else {
                        (findViewById<CardView>(R.id.e_suggestions_cardView)).visibility = View.GONE
                    }
                    //Popular
                    val adapterpopular = PhotoGridAdapter(exploreResponse!!.popular!!, context, 103)
                    val recyclerViewPopular = findViewById<RecyclerView>(R.id.e_popular_recyclerView)
                    recyclerViewPopular!!.adapter = adapterpopular
                    adapterpopular!!.notifyDataSetChanged()
                }

            }

            // A failure only stops the spinner; every section keeps its earlier content.
            override fun onFailure(call: Call<ExploreResponse>?, t: Throwable?) {
                findViewById<SwipeRefreshLayout>(R.id.e_explore_swipe_container).isRefreshing = false

            }
        })
    }

    /**
     * Shows a chooser whose neutral button leads to photo search, negative button to user search
     * and positive button just closes it. Each choice opens a text dialog where the keyboard
     * search action and the accept button run the same check: empty text shows a toast, otherwise
     * an analytics event is sent and SearchActivity starts with the text under SEARCH_PHOTOS or
     * SEARCH_USERS.
     */
    private fun goToSearch() {
        val mAlertDialog = AlertDialog.Builder(this)
        mAlertDialog.setTitle(getString(R.string.e_search_title))
        mAlertDialog.setMessage(getString(R.string.e_search_desc))

        mAlertDialog.setNeutralButton(getString(R.string.e_search_photos), DialogInterface.OnClickListener { arg0, arg1 ->
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(getString(R.string.e_search_photostitle))
            alertDialog.setMessage(getString(R.string.e_search_photodesc))
            val input = EditText(context)
            input.setSingleLine()
            input.setImeOptions(EditorInfo.IME_ACTION_SEARCH)
            // In the photo dialog this listener always returns false, so the search action is not
            // marked as handled even after a search starts.
            input!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // Only empty text is rejected; text made of spaces passes and is sent
                        // untrimmed.
                        if (input.getText().toString().length > 0) {
                            val activity: Activity = this@ExplorerActivity
                            val application = getApplication() as DordevikApplication
                            val mTracker = application.getTracker(DordevikApplication.TrackerName.APP_TRACKER)
                            // With no tracker the analytics event is skipped, but the search still
                            // starts.
                            if (mTracker != null) {
                                mTracker.send(HitBuilders.EventBuilder()
                                        .setCategory("Foto")
                                        .setAction("Ir_BusquedaFoto")
                                        .setLabel("Desde_Explora")
                                        .build())
                            }
                            val searchIntent = Intent(activity, SearchActivity::class.java)
                            searchIntent!!.putExtra(SearchActivity.SEARCH_PHOTOS, input.getText().toString())
                            activity!!.startActivity(searchIntent)
                        } else {
                            Toast.makeText(applicationContext, getString(R.string.e_search_photodesc), Toast.LENGTH_LONG).show()
                        }
                    }
                    return false
                }
            })
            alertDialog.setView(input)
            // AlertDialog buttons close the dialog after their listener runs, so an empty entry
            // shows the toast and the dialog still closes.
            alertDialog.setPositiveButton(getString(R.string.e_search_photoaccept),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (input.getText().toString().length > 0) {
                            val activity: Activity = this@ExplorerActivity
                            val application = getApplication() as DordevikApplication
                            val mTracker = application.getTracker(DordevikApplication.TrackerName.APP_TRACKER)
                            if (mTracker != null) {
                                mTracker.send(HitBuilders.EventBuilder()
                                        .setCategory("Foto")
                                        .setAction("Ir_BusquedaFoto")
                                        .setLabel("Desde_Explora")
                                        .build())
                            }
                            val searchIntent = Intent(activity, SearchActivity::class.java)
                            searchIntent!!.putExtra(SearchActivity.SEARCH_PHOTOS, input.getText().toString())
                            activity!!.startActivity(searchIntent)
                        } else {
                            Toast.makeText(applicationContext, getString(R.string.e_search_photodesc), Toast.LENGTH_LONG).show()
                        }
                    })
            alertDialog.setNegativeButton(getString(R.string.e_search_photocancel),
                    DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
            alertDialog.show()
        })

        // Mirrors the photo branch, differing only in the analytics category and action, the
        // SEARCH_USERS extra and the empty-text message.
        mAlertDialog.setNegativeButton(getString(R.string.e_search_users), DialogInterface.OnClickListener { arg0, arg1 ->
            val alertDialog = AlertDialog.Builder(context)
            alertDialog.setTitle(getString(R.string.e_search_userstitle))
            alertDialog.setMessage(getString(R.string.e_search_usersdesc))
            val input = EditText(context)
            input.setSingleLine()
            input.setImeOptions(EditorInfo.IME_ACTION_SEARCH)
            input!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (input.getText().toString().length > 0) {
                            val activity: Activity = this@ExplorerActivity
                            val application = getApplication() as DordevikApplication
                            val mTracker = application.getTracker(DordevikApplication.TrackerName.APP_TRACKER)
                            if (mTracker != null) {
                                mTracker.send(HitBuilders.EventBuilder()
                                        .setCategory("Perfil")
                                        .setAction("Ir_BusquedaUsuario")
                                        .setLabel("Desde_Explora")
                                        .build())
                            }
                            val searchIntent = Intent(activity, SearchActivity::class.java)
                            searchIntent!!.putExtra(SearchActivity.SEARCH_USERS, input.getText().toString())
                            activity!!.startActivity(searchIntent)
                        } else {
                            Toast.makeText(applicationContext, getString(R.string.e_search_correction), Toast.LENGTH_LONG).show()
                        }
                        // Unlike the photo dialog, the search action is reported as handled here.
                        return true
                    }
                    return false
                }
            })
            alertDialog.setView(input)
            alertDialog.setPositiveButton(getString(R.string.e_search_usersaccept),
                    DialogInterface.OnClickListener { dialog, which ->
                        if (input.getText().toString().length > 0) {
                            val activity: Activity = this@ExplorerActivity
                            val application = getApplication() as DordevikApplication
                            val mTracker = application.getTracker(DordevikApplication.TrackerName.APP_TRACKER)
                            if (mTracker != null) {
                                mTracker.send(HitBuilders.EventBuilder()
                                        .setCategory("Perfil")
                                        .setAction("Ir_BusquedaUsuario")
                                        .setLabel("Desde_Explora")
                                        .build())
                            }
                            val searchIntent = Intent(activity, SearchActivity::class.java)
                            searchIntent!!.putExtra(SearchActivity.SEARCH_USERS, input.getText().toString())
                            activity!!.startActivity(searchIntent)
                        } else {
                            Toast.makeText(applicationContext, getString(R.string.e_search_correction), Toast.LENGTH_LONG).show()
                        }
                    })
            alertDialog.setNegativeButton(getString(R.string.e_search_userscancel),
                    DialogInterface.OnClickListener { dialog, which -> dialog.cancel() })
            alertDialog.show()
        })

        // This button only closes the chooser; its listener does nothing.
        mAlertDialog.setPositiveButton(getString(R.string.e_search_cancel), DialogInterface.OnClickListener { dialog, which ->
        })
        mAlertDialog.show()
    }

    /**
     * Fetches the signed-in user's data with a "Token "-prefixed header and the ident as a string.
     * On success it sends the analytics user properties and, when has_contact_mail is 0, opens the
     * contact-email screen with str_mail passed along. Codes of 500 and above are logged to
     * Crashlytics and shown as a toast, while other error codes, such as 404, do nothing.
     */
    private fun verifyHasContactMail() {
        val idIdent = "" + SessionDordevik.getSession(context).getIdent()
        val token = "Token " + SessionDordevik.getSession(context).token
        val httpService = HttpDordevikApiAdapter.apiService
        httpService!!.GetUserData(token, idIdent).enqueue(object : Callback<MyUserDataResponse> {
            override fun onResponse(call: Call<MyUserDataResponse>, response: Response<MyUserDataResponse>) {
                if (response.isSuccessful) {
                    setUserProperties(response.body()!!)
                    if (response.body()!!.has_contact_mail == 0) {
                        val sendContact = Intent(applicationContext, SendContactEmailActivity::class.java)
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
                        sendContact.putExtra("POSSIBLE_EMAIL_CONTACT", response.body()!!.str_mail)
                        startActivity(sendContact)
                    }
                } else if (response.raw().code() >= 500) {
                    val responseError = "Error App Conection" + response.raw().code()
                    // Priority 6 is Log.ERROR's level.
                    Crashlytics.log(6, "Errors:", responseError)
                    Crashlytics.logException(
                            Exception(responseError))
                    Toast.makeText(applicationContext, "Ups hay un error en el servidor. Espera un momento ya lo estamos resolviendo", Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<MyUserDataResponse>, t: Throwable) {
                val myToast = Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_SHORT)
                // The toast is built in any case but shown only while the activity is not
                // finishing.
                if (!isFinishing)
                    myToast.show()
            }
        })
    }

    /**
     * Sends the user's profile fields as analytics properties and writes fallbacks into the passed
     * object: a city that is null, blank or "0" becomes the country, and a null or blank state
     * becomes the country. With city "0" and country "MX", city is sent as "MX".
     */
    private fun setUserProperties(userdata: MyUserDataResponse) {
        FirebaseDordevik.PutGender(context, userdata.gender)
        FirebaseDordevik.PutAgeGroup(context, userdata.age)
        FirebaseDordevik.PutTotalPhotos(context, userdata.photos_total)
        FirebaseDordevik.PutSoldPhotos(context, userdata.photos_sold)
        FirebaseDordevik.PutFollowers(context, userdata.followers)
        FirebaseDordevik.PutElite(context, userdata.isElite)

        userdata.city = if (!Strings.isEmptyOrWhitespace(userdata.city)
                && userdata.city != "0" && userdata.city != null) userdata.city else userdata.country
        userdata.state = if (!Strings.isEmptyOrWhitespace(userdata.state) && userdata.state != null) userdata.state else userdata.country

        // The country is sent as received; state and city are sent after the fallbacks above.
        FirebaseDordevik.PutCountry(context, userdata.country)
        FirebaseDordevik.PutState(context, userdata.state)
        FirebaseDordevik.PutCity(context, userdata.city)
    }

    /**
     * Checks whether the account is blocked and sends a blocked user to BlockedActivity. On an
     * error response it lets ErrorBackEndManager screen out server errors, reads the body as a
     * general response and ends the session only when its detail is the invalid-token message. An
     * IOException from reading the body is shown as a toast.
     */
    private fun isUserBlocked() {
        val httpService = HttpDordevikApiAdapter.apiService

        val callIsUserBlocked = httpService.IsUserBlocked(token, SessionDordevik.getSession(context).getIdent().toString())
        callIsUserBlocked.enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                if (response.isSuccessful) {
                    val loginResponse = response.body()!!
                    val isBlocked = loginResponse.isBlocked
                    if (isBlocked)
                        goToBlocked()

                } else {
                    try {
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            val generalResponse = ErrorBackEndManager.convertResponseToGeneralResponse(response)
                            // The detail must match this text exactly; any other message leaves
                            // the session open.
                            if (generalResponse!!.detail == "Token inv\u00e1lido.") {
                                closeSession()
                            }
                        }
                    } catch (e: IOException) {
                        Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
                    }

                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                val myToast = Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_SHORT)
                if (!isFinishing)
                    myToast.show()
            }
        })
    }

    /**
     * finish removes Explorer from the back stack, so Back from the blocked screen does not return
     * here.
     */
    private fun goToBlocked() {
        startActivity(Intent(context, BlockedActivity::class.java))
        finish()
    }

    //Se usara solo si el token no es valido
    private fun closeSession() {
        // The session is closed before leaving, so the login screen starts with no stored session.
        SessionDordevik.getSession(context).closeSession(context)
        //Ir al flujo del login
        goToLoginActivity()
    }

    private fun goToLoginActivity() {
        // CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and clears the
        // screens above it, instead of stacking a new one; this activity then finishes.
        val loginIntent = Intent(context, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(loginIntent)
        finish()
    }
    //endregion
}
