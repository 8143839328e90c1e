/*
 * Shows a user's portfolio screen in one of two modes: the signed-in user's own portfolio when no
 * user id extra is present, or another user's portfolio otherwise. onCreate picks the mode, starts
 * the asynchronous profile request, wires the collapsing header animation and the share or follow
 * action, and clears any notification that opened the screen. A successful response fills the
 * header, builds the PortfolioPageAdapter, links tabs and pager, re-enables buttons and may jump
 * to a requested tab or ask for an app rating. Click handlers read the mode flag and the loaded
 * response when they fire, not when they are wired.
 */
package com.dordevik.dordevik.portfolio

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.BottomNavigationViewHelper
import com.dordevik.dordevik.operation.BuildUitilities
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.photo.NewCameraPickerActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PortfolioActivity : AppCompatActivity() {
    /**
     * Set once in onCreate: true when the launching intent has no ID_USER extra. It decides which
     * menu is inflated, whether share or follow is wired, and whether the upload button takes part
     * in the header animation.
     */
    private var isMyPortfolio = false
    /**
     * Filled only by a successful GetUserData response that has a body; any failure leaves it
     * null. The share, follow, configuration and edit actions all read it.
     */
    private var myUserDataResponse: MyUserDataResponse?=null
    /**
     * Created only in the profile response handler, so onActivityResult reaches it through ?. and
     * refreshes nothing before the profile loads.
     */
    private var portfolioPageAdapter: PortfolioPageAdapter?=null

    /**
     * The activity itself, kept so anonymous callbacks can pass it where a Context is expected
     * without qualifying this.
     */
    private val context = this

    companion object {
        /**
         * Intent extra key for the user id to show; its absence means the signed-in user's own
         * portfolio.
         */
        val ID_USER = "idUser"
        /**
         * Intent extra key for the tab to open once the profile loads.
         */
        val GO_TO_TAB = "goToTab"
    }

    /**
     * Stays 0 unless GO_TO_TAB is supplied. After loading, any value other than
     * PortfolioPageAdapter.GALLERY triggers a tab switch.
     */
    private var goToTab: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portfolio)
        var idUserData : Int
        if (!intent.hasExtra(ID_USER)){
            // Own portfolio: the id comes from the stored session, not from the intent.
            idUserData = SessionDordevik.getSession(context).ident
            isMyPortfolio = true

            findViewById<BottomNavigationView>(R.id.po_navigation)?.menu?.findItem(R.id.menu_perfil)?.isChecked=true

            // The upload listener is wired only in own mode; in the other mode onCreateOptionsMenu
            // hides the button.
            findViewById<Button>(R.id.po_portfolio_uploadPhoto_button).setOnClickListener { goToCameraPicker() }
        }else{
            idUserData = intent.getIntExtra(ID_USER, 0)
            isMyPortfolio = false

            // Another user's portfolio hides the bottom navigation entirely.
            findViewById<BottomNavigationView>(R.id.po_navigation)?.visibility = View.GONE
       }

        if(intent.hasExtra(GO_TO_TAB)){
            // The fallback GALLERY applies only when the extra exists but holds no int.
            goToTab = intent.getIntExtra(GO_TO_TAB, PortfolioPageAdapter.GALLERY)
        }

        // Runs before the menu and click listeners exist. Until the response arrives,
        // myUserDataResponse stays null and the listeners below must tolerate that.
        getUserData(idUserData.toString())

        // With totalScrollRange 400, maxOffset is 200. The header collapses once the absolute
        // offset reaches 200 + 100 = 300. The second test compares the signed offset with 200 - 66
        // = 134; an AppBarLayout offset is zero or negative, so that test holds whenever the first
        // fails. The listener fires on every scroll step, and each call restarts the fades.
        findViewById<AppBarLayout>(R.id.po_portfolio_appbar)?.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

            val maxOffset = appBarLayout.totalScrollRange/2
            // Collapsed state: the small photo, background and collapsed labels fade in, and the
            // full-size header views fade out.
            if(Math.abs(verticalOffset) >= maxOffset + maxOffset/2){
                animationView(findViewById<ImageView>(R.id.po_portfolio_photoCollapse), true)
                animationView(findViewById<ImageView>(R.id.po_background_photoCollapse), true)
                animationView(findViewById<TextView>(R.id.po_portfolio_alias_collapse_textView), true)
                animationView(findViewById<TextView>(R.id.po_portfolio_name_collapse_textView), true)

                animationView(findViewById<TextView>(R.id.po_portfolio_alias_textView), false)
                animationView(findViewById<TextView>(R.id.po_portfolio_name_textView), false)
                animationView(findViewById<ConstraintLayout>(R.id.po_portfolio_white_background), false)
                animationView(findViewById<TextView>(R.id.po_portfolio_description_textView), false)

                // The upload button animates only in own mode, because the other mode keeps it
                // hidden.
                if (isMyPortfolio){
                    animationView(findViewById<Button>(R.id.po_portfolio_uploadPhoto_button), false)
                }
            }else if(verticalOffset <= maxOffset - maxOffset/3){
                animationView(findViewById<ImageView>(R.id.po_portfolio_photoCollapse), false)
                animationView(findViewById<ImageView>(R.id.po_background_photoCollapse), false)
                animationView(findViewById<TextView>(R.id.po_portfolio_alias_collapse_textView), false)
                animationView(findViewById<TextView>(R.id.po_portfolio_name_collapse_textView), false)

                animationView(findViewById<TextView>(R.id.po_portfolio_alias_textView), true)
                animationView(findViewById<TextView>(R.id.po_portfolio_name_textView), true)
                animationView(findViewById<ConstraintLayout>(R.id.po_portfolio_white_background), true)
                animationView(findViewById<TextView>(R.id.po_portfolio_description_textView), true)

                if (isMyPortfolio){
                    animationView(findViewById<Button>(R.id.po_portfolio_uploadPhoto_button), true)
                }

            }

        })

        // Must follow the isMyPortfolio assignment, since it wires share or follow based on it.
        setInfoByStates()

        // A notification id extra marks that notification as read on the backend. The id defaults
        // to 0 and the read status to 0.
        if(intent.hasExtra("id_notification")){
            var id = intent.getIntExtra("id_notification", 0)
            val status = intent.getIntExtra(MyFcmListenerService.READ_FORM, 0)

            UtilitiesDordevik.putNotificationReed(this, id.toString(), status, null)

        }

        // Installing the toolbar as the action bar makes it host the menu built in
        // onCreateOptionsMenu.
        setSupportActionBar(findViewById<Toolbar>(R.id.po_portfolio_toolbar))

        findViewById<Toolbar>(R.id.po_portfolio_toolbar)?.setOverflowIcon(context.resources.getDrawable(R.drawable.ic_menu_points, null))

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.po_navigation)
        BottomNavigationViewHelper.initializeBottomNavigationView(bottomNavigationView, this)

        // BuildUitilities.SetVisibleDebugMode is passed the toolbar layout cast to
        // ConstraintLayout; the cast throws if the layout root is another type.
        BuildUitilities.SetVisibleDebugMode(findViewById<View>(R.id.po_portfolio_toolbar_layout) as ConstraintLayout, context)

        // Cancels the system notification that launched this screen. hasExtra being true
        // guarantees extras is non-null, which makes b!! hold.
        if (intent.hasExtra(MyFcmListenerService.NOTIFICATION_NAME)) {
            val b = intent.extras
            val notificationID = b!!.getInt(MyFcmListenerService.NOTIFICATION_NAME)

            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationID)
        }
    }

    /**
     * Back never calls super here. On the first pager page it selects the explorer item of the
     * bottom navigation, and BottomNavigationViewHelper handles that selection. On later pages it
     * steps back one page, for example from 2 to 1.
     */
    override fun onBackPressed() {

       if(findViewById<ViewPager>(R.id.po_portfolio__pages_viewpager)?.currentItem == 0){
           findViewById<BottomNavigationView>(R.id.po_navigation).selectedItemId = R.id.menu_explorer
        } else {
           findViewById<ViewPager>(R.id.po_portfolio__pages_viewpager)?.currentItem = findViewById<ViewPager>(R.id.po_portfolio__pages_viewpager)?.currentItem?.minus(1) ?: 0
        }
    }

    /**
     * Only RESULT_OK results are handled. Request codes 100, 101 and 102 map to the GALLERY,
     * MISSIONS and BRANDS tabs. Other codes fall through to super unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if(resultCode == Activity.RESULT_OK){

            when(requestCode){
                100 -> {
                    val newFragment = findViewById<TabLayout>(R.id.po_portfolio_tabLayout)?.getTabAt(
                        PortfolioPageAdapter.GALLERY
                    )
                    // The adapter is refreshed before the tab is selected, so the pager shows
                    // updated content when the tab listener moves it.
                    portfolioPageAdapter?.notifyDataSetChanged()
                    newFragment?.select()
                }
                101 -> {
                    val newFragment = findViewById<TabLayout>(R.id.po_portfolio_tabLayout)?.getTabAt(
                        PortfolioPageAdapter.MISSIONS
                    )
                    portfolioPageAdapter?.notifyDataSetChanged()
                    newFragment?.select()
                }
                102 -> {
                    val newFragment = findViewById<TabLayout>(R.id.po_portfolio_tabLayout)?.getTabAt(
                        PortfolioPageAdapter.BRANDS
                    )
                    portfolioPageAdapter?.notifyDataSetChanged()
                    newFragment?.select()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater

        // Runs after onCreate, so isMyPortfolio is already set. Own portfolio gets share and
        // upload; another user's gets follow and the report/block menu.
        if(isMyPortfolio){
            inflater.inflate(R.menu.menu_portfolio, menu)
            // Besides inflating the menu, this sets header visibility by mode. Only one of follow
            // and share is ever visible, and the upload button shows only in own mode.
            findViewById<ImageView>(R.id.po_portfolio_follow_imageView)?.visibility = View.GONE
            findViewById<ImageView>(R.id.po_portfolio_share_imageView)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.po_portfolio_uploadPhoto_button)?.visibility = View.VISIBLE

        }else{
            inflater.inflate(R.menu.menu_report_user, menu)
            findViewById<Button>(R.id.po_portfolio_uploadPhoto_button)?.visibility = View.GONE
            findViewById<ImageView>(R.id.po_portfolio_share_imageView)?.visibility = View.GONE
            findViewById<ImageView>(R.id.po_portfolio_follow_imageView)?.visibility = View.VISIBLE


        }

        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when(item.itemId){

            // myUserDataResponse is still null if the profile has not loaded yet. This activity
            // finishes, so returning means recreating it.
            R.id.po_menu_configuration -> {
                var intent = Intent(context, ConfigurationActivity::class.java)
                // Passes the possibly null profile under the key "user". Both this branch and the
                // edit branch then finish this activity.
                intent.putExtra("user", myUserDataResponse)
                startActivity(intent)
                finish()
            }

            R.id.po_menu_edit_portfolio ->  {
                var intent = Intent(context, EditPortfolioActivity::class.java)
                intent.putExtra("user", myUserDataResponse)
                startActivity(intent)
                finish()
            }

            R.id.menu_block_user -> {

                // Every backend call in this class sends the session token as "Token <token>" in
                // the authorization header.
                val authorization = "Token " + SessionDordevik.getSession(context).token

                // Here intent is the activity's launching intent, so this is the viewed user's id,
                // or 0 if the extra is absent.
                val idUserData = intent.getIntExtra(ID_USER, 0)

                val restService = HttpDordevikApiAdapter.getApiService()

                restService.blockUser(authorization, idUserData)
                    .enqueue(object : Callback<Unit>{
                        override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                            if(response.isSuccessful){
                                Toast.makeText(this@PortfolioActivity, "El usuario ha sido bloqueado", Toast.LENGTH_SHORT).show()
                                // On success this calls the overridden onBackPressed, which moves
                                // the pager back or selects the explorer tab; it does not finish.
                                // A non-successful response shows nothing.
                                onBackPressed()
                            }
                        }

                        override fun onFailure(call: Call<Unit>, t: Throwable) {
                            Toast.makeText(this@PortfolioActivity, "Error en el servicio intente mas tarde", Toast.LENGTH_SHORT).show()
                        }
                    })

                return true
            }

            R.id.menu_report_user -> {

                // Four report reasons; the tapped index, 0 to 3, becomes the reason sent to
                // reportUser.
                val items: Array<CharSequence> = arrayOf("Es inapropiado u ofensivo", "Incita al odio o amenazas", "Hace uso inapropiado de imagen", "Infringe propiedad intelectual")

                val reportDialogBuilder = AlertDialog.Builder(this)

                reportDialogBuilder.setTitle("Motivos de bloqueo de usuario:")

                reportDialogBuilder.setItems(items, DialogInterface.OnClickListener { dialog, i ->

                    val authorization = "Token " + SessionDordevik.getSession(context).token

                    // Inside this listener, intent still resolves to the activity's launching
                    // intent.
                    val idUserData = intent.getIntExtra(ID_USER, 0)

                    val restService = HttpDordevikApiAdapter.getApiService()

                    // The selected item position is sent as the report reason
                    restService.reportUser(authorization, i, idUserData)
                        .enqueue(object : Callback<Unit>{
                            override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                                if(response.isSuccessful){
                                    Toast.makeText(this@PortfolioActivity, "El usuario ha sido reportado", Toast.LENGTH_SHORT).show()
                                }
                            }

                            override fun onFailure(call: Call<Unit>, t: Throwable) {
                                Toast.makeText(this@PortfolioActivity, "Error en el servicio intente mas tarde", Toast.LENGTH_SHORT).show()
                            }
                        })
                })

                val alert = reportDialogBuilder.create()

                alert.show()

                return true
            }

        }
        // True is returned for every item, handled or not, so the event never propagates further.
        return true
    }

    /**
     * Runs once from onCreate, before the profile arrives. Own mode gets a share chooser on the
     * share icon; the other mode gets follow toggling on the follow icon.
     */
    private fun setInfoByStates() {

        if (isMyPortfolio){

            val compartirButton = findViewById<ImageView>(R.id.po_portfolio_share_imageView)

            compartirButton.setOnClickListener (object: View.OnClickListener{

                override fun onClick(v: View?) {

                    // Reads myUserDataResponse at click time, not at wiring time, so it sees the
                    // loaded profile once available.
                    val shareBody = "Ve mi portafolio en photoapp: https://www.photoapp.example/@" + myUserDataResponse?.str_alias

                    // A plain-text ACTION_SEND through a chooser lets the user pick any app that
                    // accepts shared text.
                    val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
                    sharingIntent.type = "text/plain"
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                    startActivity(Intent.createChooser(sharingIntent, "Comparte tu protafolio en tus redes sociales "))

                }

            })

        } else {

            findViewById<ImageView>(R.id.po_portfolio_follow_imageView)?.setOnClickListener (object: View.OnClickListener{
                override fun onClick(v: View) {
                    // Clicks before the profile loads do nothing. The icon is also disabled until
                    // then by setEnableButtons(false).
                    if(myUserDataResponse!=null)
                    // Passes the clicked view as an ImageView together with the loaded profile, so
                    // the helper can act on that icon directly.
                    UtilitiesDordevik.eventFollowAndUnfollow(this@PortfolioActivity.context, v as ImageView, myUserDataResponse!!, true)
                }
            })
        }
    }

    /**
     * Only onCreate calls this, so the listeners added in the response handler are attached once
     * per activity instance. A retry after failure recreates the activity instead of calling this
     * again.
     */
    private fun getUserData(idUserData: String) {
        // The buttons stay disabled unless a successful response with a body re-enables them
        // below.
        setEnableButtons(false)

        val authorization = "Token " + SessionDordevik.getSession(context).token
        val restService = HttpDordevikApiAdapter.getApiService()

        restService.GetUserData(authorization, idUserData)
            .enqueue(object : Callback<MyUserDataResponse> {
                override fun onResponse(
                    call: Call<MyUserDataResponse>,
                    response: Response<MyUserDataResponse>

                ) {
                    if (response.isSuccessful) {

                        // A successful response with no body goes to the error manager, and the
                        // let block below is skipped.
                        if(response.body() == null){
                            ErrorBackEndManager.isNotResponseError500(context, response)
                        }
                        response.body()?.let { data ->

                            myUserDataResponse = data

                            findViewById<TextView>(R.id.po_portfolio_name_textView)?.text = data.str_firstname
                            findViewById<TextView>(R.id.po_portfolio_name_collapse_textView)?.text = data.str_firstname

                            findViewById<TextView>(R.id.po_portfolio_alias_textView)?.text = data.aliasWithAt
                            findViewById<TextView>(R.id.po_portfolio_alias_collapse_textView)?.text = data.aliasWithAt
                            
                            
                            // A blank or empty biography shows the placeholder string resource
                            // instead.
                            findViewById<TextView>(R.id.po_portfolio_description_textView)?.text = if(data.str_biography.isEmpty()|| data.str_biography.isBlank()) getString(R.string.po_portfolio_biografy) else data.str_biography

                            // INVISIBLE, not GONE, keeps the badge's layout space so neighbouring
                            // views do not shift.
                            findViewById<ImageView>(R.id.po_portfolio_verify_elite_image)?.visibility = if(data.isElite) View.VISIBLE else View.INVISIBLE

                            // Turns a null photo into an empty string, so the single comparison
                            // below covers both a missing and an empty photo.
                            data.str_prophoto = data.str_prophoto ?: ""

                            // Both the full-size and collapsed avatars load only when a photo
                            // exists and GlideUtilities accepts the context; otherwise the
                            // layout's own images remain.
                            if (data.str_prophoto != "" && GlideUtilities.isValidContextForGlide(context)) {

                                GlideUtilities.setUrlCircleImageInView(
                                    context,
                                    findViewById(R.id.po_portfolio_photo_user_imageView),
                                    data.str_prophoto ?: "",
                                    R.drawable.no_photo)

                                GlideUtilities.setUrlCircleImageInView(
                                    context,
                                    findViewById(R.id.po_portfolio_photoCollapse),
                                    data.str_prophoto,
                                    R.drawable.no_photo)

                            }

                            // A non-empty cover photo takes precedence. Otherwise random_image is
                            // used when it is not empty. If neither applies, the app bar keeps its
                            // layout image.
                            if (data.cover_photo != null && data.cover_photo != "" && GlideUtilities.isValidContextForGlide(context)) {


                                GlideUtilities.setUrlImageInView(context,
                                    findViewById(R.id.po_portfolio_app_bar_image),
                                    data.cover_photo ?: "",
                                    R.drawable.background_update_dordevik)

                            } else if (data.random_image != "" && GlideUtilities.isValidContextForGlide(context)) {

                                GlideUtilities.setUrlImageInView(context,
                                    findViewById(R.id.po_portfolio_app_bar_image),
                                    data.random_image!!,
                                    R.drawable.background_update_dordevik)
                            }

                            // Shows the follow icon in its followed or not-followed state
                            // according to is_following.
                            findViewById<ImageView>(R.id.po_portfolio_follow_imageView)?.setImageResource(if(data.is_following)R.drawable.isfollowing else R.drawable.isnotfollowing)

                            // The page count comes from the tabs declared in the layout, or 0 if
                            // the TabLayout is missing. The adapter also gets the mode flag and
                            // the loaded profile.
                            portfolioPageAdapter = PortfolioPageAdapter(
                                supportFragmentManager,
                                findViewById<TabLayout>(R.id.po_portfolio_tabLayout)?.getTabCount() ?: 0,
                                isMyPortfolio,
                                data
                            )

                            findViewById<ViewPager>(R.id.po_portfolio__pages_viewpager)?.adapter =
                                portfolioPageAdapter
                            // The two listeners keep pager and tabs in step both ways: swiping
                            // moves the tab indicator, and tapping a tab moves the pager.
                            findViewById<ViewPager>(R.id.po_portfolio__pages_viewpager)?.addOnPageChangeListener(
                                TabLayout.TabLayoutOnPageChangeListener(findViewById(R.id.po_portfolio_tabLayout))
                            )
                            findViewById<TabLayout>(R.id.po_portfolio_tabLayout)?.addOnTabSelectedListener(
                                TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.po_portfolio__pages_viewpager))
                            )

                            setEnableButtons(true)

                            // For example, if the screen was opened with GO_TO_TAB set to BALANCE,
                            // that tab is selected here. The rate dialog is then shown only when
                            // the session's isRateApp flag is 1.
                            if(goToTab != PortfolioPageAdapter.GALLERY){

                                val newFragment = findViewById<TabLayout>(R.id.po_portfolio_tabLayout)?.getTabAt(goToTab)
                                portfolioPageAdapter?.notifyDataSetChanged()

                                newFragment?.select()

                                if(goToTab == PortfolioPageAdapter.BALANCE && SessionDordevik.getSession(context).isRateApp==1)
                                    createRateAlertDialog()

                            }
                        }
                    }
                }

                // A connection failure shows a retry dialog. Retrying restarts this activity with
                // the same intent, so the mode and tab extras carry over and the profile is
                // fetched again.
                override fun onFailure(call: Call<MyUserDataResponse>, t: Throwable) {

                    UtilitiesDordevik.alertDialogShowPositive(context,
                        null,
                        getString(R.string.endpoints_error_connection),
                        getString(R.string.endpoints_error_retry),
                        Runnable {
                            // Captures the launching intent before finish, so the restart reuses
                            // its extras.
                            val intent = intent
                            finish()
                            startActivity(intent)
                        })
                }


            })
    }

    /**
     * Fades a view to full or zero opacity over 300 ms and resets its vertical translation.
     * Visibility becomes VISIBLE or GONE only when the animation ends, so a faded-out view keeps
     * its space until then.
     */
    private fun animationView(view: View, isVisible: Boolean) {
        view.animate().translationY(0f).alpha(if(isVisible) 1f else 0f).setDuration(300).setListener(
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isVisible) {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Opens the camera picker with a plain startActivity, so no result comes back to
     * onActivityResult.
     */
    private fun goToCameraPicker(){
        val intent = Intent(this, NewCameraPickerActivity::class.java)
        startActivity(intent)
    }

    /**
     * Enables or disables the upload, follow and share controls and the bottom navigation
     * together. It is called with false before the profile request and with true after a
     * successful load.
     */
    fun setEnableButtons(value: Boolean){
        findViewById<Button>(R.id.po_portfolio_uploadPhoto_button)?.isEnabled = value
        findViewById<ImageView>(R.id.po_portfolio_follow_imageView)?.isEnabled = value
        findViewById<ImageView>(R.id.po_portfolio_share_imageView)?.isEnabled = value
        findViewById<BottomNavigationView>(R.id.po_navigation)?.isEnabled = value
    }
    /**
     * A dialog the user can dismiss only through its buttons. "Rate now" sets the session flag to
     * 2 and opens the store listing through the market scheme. It falls back to the web store page
     * when no app handles that scheme.
     */
    fun createRateAlertDialog() {
        val alertDialog = AlertDialog.Builder(context).create()
        alertDialog.setMessage(context.getString(R.string.po_portfolio_dialog_description))
        alertDialog.setTitle(context.getString(R.string.po_portfolio_dialog_title))
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.po_portfolio_dialog_rate_now), DialogInterface.OnClickListener { arg0, i ->
            SessionDordevik.getSession(context).updateIsRateApp(2, context)
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
            }
        })
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.po_portfolio_dialog_no_thanks), DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // Both "no thanks" and "remind me later" store 0, which is the same value already
            // written when the dialog was shown.
            SessionDordevik.getSession(context).updateIsRateApp(0, context)
        })
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getString(R.string.po_portfolio_dialog_remind_me_later), DialogInterface.OnClickListener { dialog, which ->
            SessionDordevik.getSession(context).updateIsRateApp(0, context)
            dialog.dismiss()
        })

        // If the activity is already destroyed, no dialog appears and the flag keeps its value of
        // 1, so a later BALANCE visit prompts again.
        if (!context.isDestroyed) {
            alertDialog.show()
            // The flag drops to 0 as soon as the dialog shows. For example, with the flag at 1,
            // showing the dialog sets it to 0, and a later "rate now" click raises it to 2; either
            // way the next BALANCE visit does not prompt.
            SessionDordevik.getSession(context).updateIsRateApp(0, context)
        }
    }
}
