/*
 * Shows a full-screen, swipeable pager of photos, either brand photos or user and mission photos
 * depending on the "TYPE PHOTO" extra, and fills in the details of the page in view from the
 * backend. onCreate sends control to showPhotoBrand or showPhotoUser. Each one reads the photo
 * list from the extras, installs a pager adapter and adds a page listener. That listener starts
 * getDetailPhotoBrand or getDetailPhotoUser whenever the position changes. The fetch callback
 * stores the answer in currentPhotoBrand or currentPhotoUser, then rebinds the text views and
 * click handlers. The menu, edit, delete and comment actions all read that stored photo, so they
 * act on nothing until the first answer arrives.
 */
package com.dordevik.dordevik.photo

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.cappturebrand.DetailPhotoBrandAdapter
import com.dordevik.dordevik.capptuviews.UserView
import com.dordevik.dordevik.comments.CommentsActivity
import com.dordevik.dordevik.models.Address
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.ActivitiesUtilities
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.DialogUtilities
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.portfolio.PortfolioActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.IOException
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callbacks reuse outer names such as call, intent and context, so shadowing warnings are
 * suppressed.
 */
@Suppress("NAME_SHADOWING")
class PhotoDetailActivity : AppCompatActivity(), PhotoReportFragment.PhotoReportAnswer {

    /**
     * Holds the activity itself, so anonymous listeners and callbacks, where `this` is the
     * anonymous object, can still pass the activity as a Context.
     */
    var context: PhotoDetailActivity = this
    /**
     * Set from the "TYPE PHOTO" extra to "PHOTOS_BRAND", "PHOTOS_USER" or "PHOTOS_MISSION". It
     * selects which list, adapter, fetch and current-photo field are in use. Any other value
     * leaves the pager without an adapter.
     */
    private var typePhoto = ""
    /**
     * Read from "IS MINE" by getInfoCommon. When true, the options menu stays empty and showViews
     * reveals the edit and delete controls.
     */
    private var isMine = false
    /**
     * The session token with a "Token " prefix, passed as the first argument of every API call
     * here. It is built in onCreate before any fetch starts.
     */
    private var token = ""
    private lateinit var sessionDordevik: SessionDordevik
    /**
     * currentPage is the pager position being shown and indexes into whichever list is active.
     * previousPage is the last position a fetch was started for.
     */
    var currentPage = 0
    var previousPage = 0
    /**
     * Null until the fetch for the page in view answers, and replaced by each later successful
     * answer. Only one of the two is used for a given typePhoto.
     */
    var currentPhotoUser: PhotoUser? = null
    var currentPhotoBrand: PhotoBrand? = null
    /**
     * The initial empty lists are replaced by the "LIST PHOTOS" extra. For user photos the
     * replacement can be null when the extra holds no list.
     */
    var listPhotoUsers: ArrayList<PhotoUser>? = ArrayList()
    var listPhotoBrands: ArrayList<PhotoBrand>? = ArrayList()

    /**
     * Kept so the one-photo branch of each fetch callback can reach the page's view through the
     * adapter's views list.
     */
    private var adapterPhotoUser: PhotoPagerAdapter? = null
    private var adapterPhotoBrand: DetailPhotoBrandAdapter? = null
    /**
     * One-shot flag from the "GO TO COMMENTS" extra. The first successful user-photo answer clears
     * it and opens comments, so later page changes do not open them again.
     */
    var goToComments  = false

    /**
     * Request code for EditPhotoData. On RESULT_OK, onActivityResult fetches the current page
     * again so the edited fields are shown.
     */
    val EDIT_DATA_PHOTO = 999

    /**
     * Called through PhotoReportFragment.PhotoReportAnswer once a report is sent. It closes the
     * "DIALOG_REPORT" dialogs and shows a confirmation. Its button closes "DIALOG" dialogs, and
     * when response is false it also returns RESULT_OK with the launching intent and closes this
     * screen.
     */
    override fun onDialogPositiveAnswer(response: Boolean) {
        val dialogUtilities = DialogUtilities(supportFragmentManager)
        dialogUtilities.dismissAllDialogFragments("DIALOG_REPORT")
        DialogUtilities(supportFragmentManager).createDialog("Nuestro equipo revisará la publicación. La eliminaremos si no cumple nuestros Términos y Condiciones",
                "Entendido", "Imagen reportada", object : View.OnClickListener {
            override fun onClick(v: View) {
                dialogUtilities.dismissAllDialogFragments("DIALOG")
                if (!response) {
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }

    /**
     * The order matters: the layout must exist before any findViewById, and the token must be
     * built before showPhotoUser or showPhotoBrand can trigger a fetch.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_detail)
        // Hides the status bar for the whole window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        sessionDordevik = SessionDordevik.getSession(context)
        token = "Token " + sessionDordevik.token
        setSupportActionBar(findViewById(R.id.ph_detail_toolbar))
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val toolbar = findViewById<Toolbar>(R.id.ph_detail_toolbar)
        // Swaps the toolbar's overflow icon for the app's three-dots drawable.
        toolbar.overflowIcon = context.resources.getDrawable(R.drawable.ic_menu_points, null)
        val back = findViewById<ImageView>(R.id.ph_detail_back_imageView)
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        // With no "TYPE PHOTO" extra, or an unknown value, no list is loaded and no detail fetch
        // ever runs.
        if (intent.hasExtra("TYPE PHOTO")) {
            typePhoto = intent.getStringExtra("TYPE PHOTO") ?: ""
            when (typePhoto) {
                "PHOTOS_BRAND" -> showPhotoBrand()
                "PHOTOS_USER", "PHOTOS_MISSION" -> showPhotoUser()
            }
        }
    }

    /**
     * Menu items are offered only for photos that are not the user's own. Returning true with
     * nothing inflated leaves the menu without items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!isMine)
            menuInflater.inflate(R.menu.menu_brand_photo_detail, menu)
        return true
    }

    /**
     * Returns true for every item, including ids not handled here, so none reach the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Puts the type and the current photo, as a Parcelable under "PHOTO", into the bundle
            // for the info dialog. An unknown type carries only the type.
            R.id.br_MoreInfo -> {
                val bundle = Bundle()
                bundle.putString("TYPE PHOTO", typePhoto)
                // Until the page's details have arrived there is no photo to show, so the tap does
                // nothing.
                when (typePhoto) {
                    "PHOTOS_BRAND" -> bundle.putParcelable("PHOTO", currentPhotoBrand ?: return true)
                    "PHOTOS_USER", "PHOTOS_MISSION" -> bundle.putParcelable("PHOTO", currentPhotoUser ?: return true)
                }
                val dialogUtilities = DialogUtilities(supportFragmentManager)
                dialogUtilities.createPhotoInfoDialog(bundle)
                return true
            }
            // Sends the type and the id of the shown photo to the report dialog. Its answer comes
            // back through onDialogPositiveAnswer.
            R.id.br_Report -> {
                val idPhoto: Int
                val dialogUtilities = DialogUtilities(supportFragmentManager)
                // An unrecognised type reports photo id 0. Before the page's details have arrived
                // there is no photo to report, and the tap does nothing.
                idPhoto = when (typePhoto) {
                    "PHOTOS_BRAND" -> currentPhotoBrand?.id_photo ?: return true
                    "PHOTOS_USER", "PHOTOS_MISSION" -> currentPhotoUser?.id_photo ?: return true
                    else -> 0
                }
                dialogUtilities.createPhotoReportDialog(typePhoto, idPhoto)
                return true
            }
        }
        return true
    }

    /**
     * Only EDIT_DATA_PHOTO with RESULT_OK triggers a reload. currentPage is unchanged, so the
     * response guard in getDetailPhotoUser lets the answer through.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                EDIT_DATA_PHOTO -> {
                    if (listPhotoUsers != null) {
                        getDetailPhotoUser(listPhotoUsers!![currentPage].id_photo)
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * getInfoCommon must run first: showViews needs isMine, and the pager's starting item needs
     * currentPage.
     */
    private fun showPhotoUser() {
        getInfoCommon()
        showViews()
        // Passes the notification id as a string, and the READ_FORM extra, to putNotificationReed.
        // Both default to 0 when missing.
        if (intent.hasExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK)) {
            UtilitiesDordevik.putNotificationReed((context), intent.getIntExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK, 0).toString(),
                    intent.getIntExtra(MyFcmListenerService.READ_FORM, 0), null)
        }
        val arguments = intent.extras
        if (arguments != null) {
            // Read before the pager is set up, so the flag is in place when the first detail
            // answer arrives.
            if (arguments.containsKey("GO TO COMMENTS")) {
                goToComments = arguments.getBoolean("GO TO COMMENTS")
            }
            // Removes the system notification whose id is carried under NOTIFICATION_NAME.
            if (arguments.containsKey(MyFcmListenerService.NOTIFICATION_NAME)) {
                (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(arguments.getInt(MyFcmListenerService.NOTIFICATION_NAME))
            }
            // Without this extra, or with a null list, the pager gets no adapter and no fetch
            // happens.
            if (arguments.containsKey("LIST PHOTOS")) {
                listPhotoUsers = arguments.getParcelableArrayList("LIST PHOTOS")
                if (listPhotoUsers != null) {
                    adapterPhotoUser = PhotoPagerAdapter(context, listPhotoUsers!!, R.layout.item_detail_photo)
                    (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager).adapter = adapterPhotoUser
                    (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager).currentItem = currentPage
                    // Set to -1 so the first onPageScrolled callback, whatever the position,
                    // differs and fetches that page. Example: "INDEX CURRENT PHOTO" is 2, and the
                    // first callback reports 2, so list[2] is fetched.
                    previousPage = -1
                    (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager)
                            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                                // Fires repeatedly while a swipe is in progress. The previousPage
                                // check lets through only a change of position. Position is the
                                // leftmost visible page: dragging back from page 3 reports 2 at
                                // once, so page 2 is fetched before the swipe settles, while
                                // dragging forward keeps reporting 3 until page 4 settles.
                                override fun onPageScrolled(position: Int, positionOffset: Float,
                                                            positionOffsetPixels: Int) {
                                    currentPage = position
                                    if (previousPage != currentPage) {
                                        previousPage = currentPage
                                        if(listPhotoUsers != null){
                                            getDetailPhotoUser(listPhotoUsers!![currentPage].id_photo)
                                        }
                                    }
                                }

                                override fun onPageSelected(position: Int) {}
                                override fun onPageScrollStateChanged(state: Int) = Unit
                            })
                }
            }
        }
    }

    /**
     * Updates the comment count only when the broadcast carries a PhotoUser with the same id as
     * the photo shown. Null extras and other photos are ignored.
     */
    private var mMessageReceiverCommentFeed: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val photoUser = intent.getParcelableExtra<PhotoUser>("PhotoUser")
            if (photoUser != null) {
                if (currentPhotoUser?.id_photo == photoUser.id_photo) {
                    val commentsTextView = findViewById<View>(R.id.ph_detail_comments_textView) as TextView
                    commentsTextView.text = photoUser.comments.toString()
                }
            }
        }
    }

    /**
     * Runs the request asynchronously through Retrofit's enqueue. On success it rebinds every
     * detail view and listener for the answered photo, so the screen never mixes data from two
     * photos.
     */
    fun getDetailPhotoUser(idPhoto: Int) {
        val client = HttpDordevikApiAdapter.getApiService()
        val call = client.GetUserPhotoDetail(token, idPhoto.toString())
        call.enqueue(object : Callback<PhotoUser> {
            override fun onResponse(call: Call<PhotoUser>, response: Response<PhotoUser>) {
                // An answer for a page the user has already left is dropped, so the photo acted on
                // is always the one shown.
                if (listPhotoUsers?.getOrNull(currentPage)?.id_photo != idPhoto) return
                if (response.isSuccessful) {
                    // Stored before the listeners below are attached, because they read
                    // currentPhotoUser at click time rather than capturing it.
                    currentPhotoUser = response.body()
                    (findViewById<View>(R.id.ph_detail_title_photo_textView) as TextView)
                            .text = currentPhotoUser?.str_title ?: ""
                    (findViewById<View>(R.id.ph_detail_user_view) as UserView)
                            .setUser(currentPhotoUser?.user!!)
                    ActivitiesUtilities.goToUserPortfolio(context, currentPhotoUser?.user?.id_user!!,
                            findViewById<View>(R.id.ph_detail_user_view) as UserView)
                    (findViewById<View>(R.id.ph_detail_date_textView) as TextView)
                            .setText(DateUtils.getRelativeTimeSpanString(UtilitiesDordevik.ConvertStringToDate(currentPhotoUser?.date_upload!!)!!.time,
                                    currentPhotoUser?.getDate_server()!!.time, 0L,
                                    DateUtils.FORMAT_ABBREV_TIME))
                    // Hands the like icon, the like count view, the photo, the
                    // HAS_LIKED_PHOTO_DETAIL constant and white to PhotoUserUtilities to wire up
                    // liking.
                    PhotoUserUtilities.eventLikeInPhotoUser(findViewById<View>(R.id.ph_detail_like_imageView) as ImageView,
                            findViewById<View>(R.id.ph_detail_likes_textView) as TextView, context, currentPhotoUser!!, Constants.HAS_LIKED_PHOTO_DETAIL, resources.getColor(R.color.White))
                    (findViewById<View>(R.id.ph_detail_comments_textView) as TextView)
                            .setText(currentPhotoUser?.comments.toString())
                    // Set again on every answer, which replaces the previous listener. It opens
                    // comments for whatever currentPhotoUser is at tap time.
                    findViewById<View>(R.id.ph_lienearlayout_comments).setOnClickListener(
                            object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    goToComment()
                                }
                            })
                    // Keeps the comment count on screen in step with NUMBER_OF_PHOTO_COMMENTS
                    // broadcasts while a photo is shown. The earlier registration is dropped first,
                    // so each fetch leaves one; onDestroy drops the last.
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiverCommentFeed)
                    LocalBroadcastManager.getInstance(context)
                            .registerReceiver(mMessageReceiverCommentFeed, IntentFilter(Constants.NUMBER_OF_PHOTO_COMMENTS))
                    (findViewById<View>(R.id.ph_detail_views_textView) as TextView)
                            .text = String.format(currentPhotoUser?.views.toString() + " " +
                            resources.getString(R.string.ph_detail_photo_visits))
                    (findViewById<View>(R.id.ph_detail_place_textView) as TextView)
                            .text = setPlace(currentPhotoUser?.address)
                    // Cleared before the simulated tap so that only the first answer opens
                    // comments.
                    if(goToComments){
                        goToComments = false
                        findViewById<View>(R.id.ph_lienearlayout_comments).callOnClick()
                    }
                    // Passes the shown photo to EditPhotoData under "photoData". The result comes
                    // back to onActivityResult as EDIT_DATA_PHOTO.
                    findViewById<View>(R.id.ph_detail_edit_photo_button).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            val intent = Intent(this@PhotoDetailActivity.context, EditPhotoData::class.java)
                            intent.putExtra("photoData", currentPhotoUser)
                            startActivityForResult(intent, EDIT_DATA_PHOTO)
                        }
                    })
                    // Deletion needs confirmation. Only the positive button runs deletePhotoUser;
                    // the other button has no action.
                    findViewById<ImageView>(R.id.ph_detail_delete_imageView)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    UtilitiesDordevik.alertDialogShowQuestion((context),
                                            getString(R.string.l_firstime_verify),
                                            getString(R.string.pr_gallery_deletewarning),
                                            getString(R.string.pr_gallery_sure),
                                            getString(R.string.p_prepare_canceledit), object : Runnable {
                                        override fun run() {
                                            this@PhotoDetailActivity.deletePhotoUser()                                        }
                                    }, null)
                                }
                            })
                    // Applies only to a one-photo list. The image view of the page at currentPage
                    // is looked up in the adapter, and the medium image is loaded at immediate
                    // priority with full disk caching, provided medium is set and the context
                    // passes GlideUtilities' check.
                    if (listPhotoUsers != null && listPhotoUsers!!.size == 1) {
                        val imgView = adapterPhotoUser!!.views[currentPage]
                                .findViewById<View>(R.id.e_detailphoto_imageview) as ImageView
                        (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager).invalidate()
                        if (currentPhotoUser?.medium != null &&
                                GlideUtilities.isValidContextForGlide(context)) {
                            Glide.with((context) as Activity)
                                    .load(currentPhotoUser?.medium)
                                    .priority(Priority.IMMEDIATE)
                                    .dontAnimate()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgView)
                        }
                    }
                } else {
                    // Passes the failed response to ErrorBackEndManager and ignores the result.
                    // Unlike the brand path, no further message is shown here and the screen stays
                    // open.
                    ErrorBackEndManager.isNotResponseError500(this@PhotoDetailActivity.context, response)
                }
            }

            // As for brand photos, a network failure is shown and accepting it closes the screen, so
            // nothing is left acting on the previous photo.
            override fun onFailure(call: Call<PhotoUser>, t: Throwable) {
                UtilitiesDordevik.alertDialogShowPositive((context), null,
                        getString(R.string.endpoints_error_connection),
                        getString(R.string.endpoints_error_retry), object : Runnable {
                    override fun run() {
                        this@PhotoDetailActivity.finish()
                    }
                })
            }
        })
    }

    /**
     * Opens CommentsActivity with the photo id as a string under the "ID_POTHO" key.
     */
    fun goToComment(){
        val intent = Intent((context), CommentsActivity::class.java)
        intent.putExtra("ID_POTHO", currentPhotoUser?.id_photo.toString())
        startActivity(intent)
    }

    /**
     * Deletes the current user photo. A successful answer goes to PortfolioActivity and closes
     * this screen. An unsuccessful HTTP answer does nothing, and a network failure shows an error
     * dialog.
     */
    fun deletePhotoUser() {
        val client = HttpDordevikApiAdapter.getApiService()
        val call = client.DeletePhoto(token, currentPhotoUser?.id_photo.toString())
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                if (response.isSuccessful) {
                    val intent = Intent(this@PhotoDetailActivity.context, PortfolioActivity::class.java)
                    // CLEAR_TOP brings an existing PortfolioActivity in the task forward and
                    // removes the activities above it; NEW_TASK is also set.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertDialogShowPositive(context, "Error", getString(R.string.endpoints_error_2), "Ok", null)
            }
        })
    }

    /**
     * Follows the same steps as showPhotoUser, but the list is read straight from the intent.
     * There is no comments flag and no notification cancel.
     */
    private fun showPhotoBrand() {
        getInfoCommon()
        showViews()
        if (this.intent.hasExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK)) {
            UtilitiesDordevik.putNotificationReed((this.context), "" + intent.getIntExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK, 0),
                    intent.getIntExtra(MyFcmListenerService.READ_FORM, 0), null)
        }
        if (this.intent.hasExtra("LIST PHOTOS")) {
            // The !! means a "LIST PHOTOS" extra present but holding no list throws here rather
            // than leaving the pager empty.
            listPhotoBrands = this.intent.getParcelableArrayListExtra("LIST PHOTOS")!!
            adapterPhotoBrand = DetailPhotoBrandAdapter(context,
                    listPhotoBrands!!, R.layout.item_detail_photo)
            (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager).adapter = adapterPhotoBrand
            (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager).currentItem = currentPage
            // -1 forces the first scroll callback to fetch, as in showPhotoUser.
            previousPage = -1
            (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager).addOnPageChangeListener(
                    object : ViewPager.OnPageChangeListener {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            currentPage = position
                            if (previousPage != currentPage) {
                                previousPage = currentPage
                                if (listPhotoBrands != null) {
                                    getDetailPhotoBrand(listPhotoBrands!![currentPage].id_photo)
                                }
                            }
                        }

                        override fun onPageSelected(position: Int) {}
                        override fun onPageScrollStateChanged(state: Int) = Unit
                    })
        }
    }

    /**
     * Brand counterpart of getDetailPhotoUser. It binds no comment row, edit button or comment
     * receiver, because brand photos hide those controls.
     */
    private fun getDetailPhotoBrand(idPhotoBrand: Int) {
        val client = HttpDordevikApiAdapter.getApiService()
        val call = client.GetPhotoBrandDetail(token, idPhotoBrand.toString())
        call.enqueue(object : Callback<PhotoBrand> {
            override fun onResponse(call: Call<PhotoBrand>, response: Response<PhotoBrand>) {
                // As for user photos, an answer for a page already left is dropped.
                if (listPhotoBrands?.getOrNull(currentPage)?.id_photo != idPhotoBrand) return
                if (response.isSuccessful) {
                    currentPhotoBrand = response.body()
                    (findViewById<View>(R.id.ph_detail_title_photo_textView) as TextView)
                            .text = currentPhotoBrand?.str_title ?: ""
                    (findViewById<View>(R.id.ph_detail_user_view) as UserView)
                            .setUser(currentPhotoBrand?.user!!)
                    ActivitiesUtilities.goToUserPortfolio(context, currentPhotoBrand?.user?.id_user!!,
                            findViewById<View>(R.id.ph_detail_user_view) as UserView)
                    (findViewById<View>(R.id.ph_detail_date_textView) as TextView)
                            .setText(DateUtils.getRelativeTimeSpanString(UtilitiesDordevik.ConvertStringToDate(currentPhotoBrand?.date_upload!!)!!.time,
                                    currentPhotoBrand?.getDate_server()!!.time, 0L,
                                    DateUtils.FORMAT_ABBREV_TIME))
                    // Brand-photo variant of the like wiring. It takes no liked-state constant.
                    PhotoUserUtilities.eventLikeInPhotoBrand(findViewById<View>(R.id.ph_detail_like_imageView) as ImageView,
                            findViewById<View>(R.id.ph_detail_likes_textView) as TextView, context, currentPhotoBrand!!,
                            resources.getColor(R.color.White))
                    (findViewById<View>(R.id.ph_detail_views_textView) as TextView)
                            .text = String.format(currentPhotoBrand?.int_views.toString() + " " +
                            resources.getString(R.string.ph_detail_photo_visits))
                    (findViewById<View>(R.id.ph_detail_place_textView) as TextView)
                            .text = setPlace(currentPhotoBrand?.address)
                    findViewById<ImageView>(R.id.ph_detail_delete_imageView)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    UtilitiesDordevik.alertDialogShowQuestion((context),
                                            getString(R.string.l_firstime_verify),
                                            getString(R.string.pr_gallery_deletewarning),
                                            getString(R.string.pr_gallery_sure),
                                            getString(R.string.p_prepare_canceledit),
                                            object : Runnable {
                                                override fun run() {
                                                    deletePhotoBrand()                                                }
                                            }, null)
                                }
                            })
                    // As for user photos, the image is loaded directly only for a one-item list.
                    // Here medium must also not be empty.
                    if (listPhotoBrands!!.size == 1) {
                        val imgView = adapterPhotoBrand!!.views[currentPage]
                                .findViewById<View>(R.id.e_detailphoto_imageview) as ImageView
                        (findViewById<View>(R.id.ph_detail_photo_viewPager) as ViewPager)
                                .invalidate()
                        if (currentPhotoBrand!!.medium != null && currentPhotoBrand!!.medium != "") {
                            if (GlideUtilities.isValidContextForGlide(context)) {
                                Glide.with(context)
                                        .load(currentPhotoBrand!!.medium)
                                        .priority(Priority.IMMEDIATE)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(imgView)
                            }
                        }
                    }
                } else {
                    // The response is passed to isNotResponseError500. When that returns true, a
                    // brand-photo error message is shown, and accepting it closes the screen. An
                    // IOException raised while handling the error is printed and the screen stays
                    // open.
                    try {
                        if(ErrorBackEndManager.isNotResponseError500(this@PhotoDetailActivity.context, response))
                            ErrorBackEndManager.showMessageResponseError(this@PhotoDetailActivity.context,
                                    response, ErrorBackEndManager.TYPE_BRAND_PHOTO_ERRORS, object : Runnable {
                                override fun run() {
                                    this@PhotoDetailActivity.finish()
                                }
                            })
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

            // A network failure shows a connection error, and accepting it closes the screen.
            override fun onFailure(call: Call<PhotoBrand>, t: Throwable) {
                UtilitiesDordevik.alertDialogShowPositive((context), null,
                        getString(R.string.endpoints_error_connection),
                        getString(R.string.endpoints_error_retry), object : Runnable {
                    override fun run() {
                        this@PhotoDetailActivity.finish()
                    }
                })
            }
        })
    }

    /**
     * Mirrors deletePhotoUser using the brand delete endpoint. It reads currentPhotoBrand with !!,
     * but it is only reached from the listener installed after a successful brand answer.
     */
    fun deletePhotoBrand() {
        val client = HttpDordevikApiAdapter.getApiService()
        val call = client.DeletePhotoBrand(token, currentPhotoBrand!!.id_photo.toString())
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                if (response.isSuccessful) {
                    val intent = Intent(this@PhotoDetailActivity.context, PortfolioActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertDialogShowPositive(context, "Error", getString(R.string.endpoints_error_2), "Ok", null)
            }
        })
    }

    /**
     * Drops the comment-count receiver. LocalBroadcastManager ignores a receiver that was never
     * registered, so this is also harmless for brand photos.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommentFeed)
        super.onDestroy()
    }

    /**
     * Reads the ownership flag and the starting page, which default to false and 0 when the extras
     * are missing.
     */
    private fun getInfoCommon() {
        isMine = intent.getBooleanExtra("IS MINE", false)
        currentPage = intent.getIntExtra("INDEX CURRENT PHOTO", 0)
    }

    /**
     * Returns the city name, or the "unknown" string when the address is null, the city is null,
     * blank, or the literal "(null)". Example: "  " and "(null)" both give "unknown", while "Lima"
     * is returned as is.
     */
    fun setPlace(address: Address?): String {
        return if (address != null) {
            if (address.str_city != "(null)" && address.str_city != null && address.str_city!!.isNotEmpty() && !address.str_city!!.isBlank()) {
                address.str_city.toString()
            } else resources.getString(R.string.po_balance_unknown)
        } else resources.getString(R.string.po_balance_unknown)
    }

    /**
     * Hides everything first, then shows only what the owner may use: edit and delete for their
     * own user or mission photos, and delete alone for their own brand photos.
     */
    private fun showViews() {
        hideViews()
        if (isMine && ((typePhoto == "PHOTOS_USER") || (typePhoto == "PHOTOS_MISSION"))) {
            findViewById<View>(R.id.ph_detail_edit_photo_button).visibility = View.VISIBLE
            findViewById<View>(R.id.ph_detail_delete_imageView).visibility = View.VISIBLE
        } else if (isMine && typePhoto == "PHOTOS_BRAND") {
            findViewById<View>(R.id.ph_detail_delete_imageView).visibility = View.VISIBLE
        }
    }

    /**
     * The comment row depends on typePhoto, so this must run after onCreate has read the type.
     * That holds because it is only reached through the show methods.
     */
    private fun hideViews() {
        findViewById<View>(R.id.ph_detail_edit_photo_button).visibility = View.GONE
        findViewById<View>(R.id.ph_detail_delete_imageView).visibility = View.GONE
        findViewById<View>(R.id.ph_lienearlayout_comments).visibility = if (typePhoto == "PHOTOS_BRAND") View.GONE else View.VISIBLE
    }

}
