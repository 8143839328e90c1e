/*
 * Shows the signed-in user's notifications as a paged list with pull-to-refresh and
 * load-on-scroll. getNotificationsDordevik requests the page held in notificationResponse; its
 * reply either creates the adapter, replaces the rows during a refresh, or appends them.
 * listNotificationsReal keeps the raw results, and listNotifications is the list built from them
 * for the adapter. The loading flag and pendingCall decide which request's reply is used. Two
 * local broadcast receivers, registered in onCreate and unregistered in onDestroy, pass follow
 * changes and read marks to the adapter.
 */
package com.dordevik.dordevik.notificaciones

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.NotificationDordevik
import com.dordevik.dordevik.models.NotificationDordevikResponse
import com.dordevik.dordevik.operation.BottomNavigationViewHelper
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity : AppCompatActivity() {

    /**
     * Null until the first successful reply; onResponse uses this to tell the first load from
     * later ones.
     */
    var notificationAdapter: NotificationAdapter? = null
    var context: Context = this
    /**
     * True while a request is pending, which stops the scroll listener from asking for more.
     */
    var loading = true
    var pastVisibleItems: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    /**
     * Authorization value, "token " followed by the session token, set in onCreate before any
     * request.
     */
    lateinit var token: String
    /**
     * Built from listNotificationsReal by getListTypeOfViewHolder; this is the list the adapter
     * shows.
     */
    var listNotifications: ArrayList<NotificationDordevik> = ArrayList()
    /**
     * Raw results of every page loaded since the last refresh, in arrival order.
     */
    var listNotificationsReal: ArrayList<NotificationDordevik> = ArrayList()

    /**
     * Last page reply. A fresh instance resets paging, so the next request uses its initial
     * currentPage, and isHaveNext gates scroll loading.
     */
    var notificationResponse = NotificationDordevikResponse()
    /**
     * Stays true until a successful reply finds the notification id extra in the intent, so that
     * notification is marked read only once.
     */
    var isFirstTime = true
    // The latest request. A reply to an earlier one, such as a page load that a refresh replaced,
    // is dropped.
    var pendingCall: Call<NotificationDordevikResponse>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        context = this@NotificationActivity
        val session = SessionDordevik.getSession(context)
        val tokenString = "token " + session.token
        token = String.format(tokenString)
        val titleTextView = findViewById<View>(R.id.n_notification_title_textView) as TextView
        titleTextView.text = resources.getText(R.string.title_activity_notificaciones)

        val progressBar = findViewById<View>(R.id.n_notification_progressBar) as ProgressBar
        // Hidden at start; getNotificationsDordevik shows it and both callbacks hide it again.
        progressBar.visibility = View.GONE

        //Set Componentes de BottomNavigationView
        BottomNavigationViewHelper.initializeBottomNavigationView(findViewById<View>(R.id.po_navigation) as BottomNavigationView, this@NotificationActivity)
        (findViewById<View>(R.id.po_navigation) as BottomNavigationView).menu.findItem(R.id.menu_Notification).isChecked = true

        (findViewById<View>(R.id.n_notification_swipeLayout) as SwipeRefreshLayout).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The swipe layout is already refreshing here, so the reply takes the replace
                // branch; clearing the lists and page state makes it load from the first page.
                listNotifications = ArrayList()
                listNotificationsReal = ArrayList()
                notificationResponse = NotificationDordevikResponse()
                getNotificationsDordevik()
            }
        })

        (findViewById<View>(R.id.n_notification_swipeLayout) as SwipeRefreshLayout).setColorSchemeResources(R.color.orangeDordevik, R.color.orangeDordevik, R.color.orangeDordevik)

        // Kept in a local so the scroll listener can read child counts and positions.
        val linearLayoutManager = LinearLayoutManager(context)
        (findViewById<View>(R.id.n_notification_recyclerView) as RecyclerView).layoutManager = linearLayoutManager

        (findViewById<View>(R.id.n_notification_recyclerView) as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // loading is set by getNotificationsDordevik and cleared in both callbacks, so
                // scrolling never starts a second request while one is pending.
                if (loading) return

                visibleItemCount = linearLayoutManager.childCount
                totalItemCount = linearLayoutManager.itemCount
                // Returns -1 when no row is fully visible, which makes the sum smaller and load
                // later.
                pastVisibleItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition()

                // Loads more when the last visible row is within 15 of the end: 10 children, first
                // full row 30 and 50 items gives 40 >= 35.
                if (visibleItemCount + pastVisibleItems >= totalItemCount - 15) {
                    if (notificationResponse.isHaveNext())
                        getNotificationsDordevik()
                }
            }
        })

        // First load; hideViews below runs before its reply because Retrofit delivers callbacks on
        // the main thread after onCreate returns.
        getNotificationsDordevik()

        // Both receivers are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(followingReceiver, IntentFilter(Constants.IS_FOLLOWING_BROADCAST))

        LocalBroadcastManager.getInstance(context).registerReceiver(notificationReadReceiver, IntentFilter(Constants.NOTFICATION_READ))

        hideViews()
    }

    /**
     * Requests notificationResponse.currentPage for the session user's ident and merges the reply
     * into the list; callers reset notificationResponse first to start over.
     */
    private fun getNotificationsDordevik() {
        loading = true
        val progressBar = findViewById<View>(R.id.n_notification_progressBar) as ProgressBar
        progressBar.visibility = View.VISIBLE

        val apiService = HttpDordevikApiAdapter.getApiService()

        val call = apiService.GetNotifications(
                token,
                SessionDordevik.getSession(context).ident.toString(),
                notificationResponse.currentPage
        )
        // Set before enqueue so the callbacks can compare against it.
        pendingCall = call
        call.enqueue(object : Callback<NotificationDordevikResponse> {
            override fun onResponse(call: Call<NotificationDordevikResponse>?, response: Response<NotificationDordevikResponse>) {
                if (call != pendingCall) return
                loading = false
                val progressBar = findViewById<View>(R.id.n_notification_progressBar) as ProgressBar
                progressBar.visibility = View.GONE

                if (response.isSuccessful) {
                    // Replaces the page state, so currentPage and isHaveNext now follow this
                    // reply.
                    notificationResponse = response.body()!!

                    notificationResponse.setPagination()

                    if (notificationAdapter != null) {
                        // A pull-to-refresh reply replaces every row instead of appending.
                        if ((findViewById<View>(R.id.n_notification_swipeLayout) as SwipeRefreshLayout).isRefreshing) {
                            listNotificationsReal = notificationResponse.results!!
                            listNotifications = NotificationDordevik.getListTypeOfViewHolder(listNotificationsReal, notificationResponse.date_server!!, context)
                            if (notificationAdapter != null)
                                notificationAdapter!!.changeList(listNotifications)
                            notificationAdapter?.notifyDataSetChanged()

                            (findViewById<View>(R.id.n_notification_swipeLayout) as SwipeRefreshLayout).isRefreshing = false
                        } else {

                            val results = notificationResponse.results
                            // Row count before the rebuild: 20 rows that become 32 notify an
                            // insert of 12 starting at 20.
                            var sizeListAnterior = listNotifications.size
                            val sizeNewItems = results!!.size

                            for (item in results) {
                                listNotificationsReal.add(item)
                            }

                            // Rebuilt from all raw results, not just the new page.
                            listNotifications = NotificationDordevik.getListTypeOfViewHolder(listNotificationsReal, notificationResponse.date_server!!, context)
                            if (notificationAdapter != null)
                                notificationAdapter!!.changeList(listNotifications)
                            // The new rows (results and any new headers) follow the old ones.
                            notificationAdapter?.notifyItemRangeInserted(sizeListAnterior, listNotifications.size - sizeListAnterior)
                        }
                    } else {
                        // First successful reply: builds the list, creates the adapter and
                        // attaches it.
                        listNotificationsReal = notificationResponse.results!!
                        listNotifications = NotificationDordevik.getListTypeOfViewHolder(listNotificationsReal, notificationResponse.date_server!!, context)
                        notificationAdapter = NotificationAdapter(listNotifications, context, notificationResponse.getDateServer()!!)
                        (findViewById<View>(R.id.n_notification_recyclerView) as RecyclerView).adapter = notificationAdapter
                    }

                    // Chooses between list and placeholder by raw result count, so an empty reply
                    // shows the placeholder.
                    if (listNotificationsReal.size > 0) {
                        val placeholderTextView = findViewById<View>(R.id.n_notification_placeholder_textview) as TextView
                        placeholderTextView.visibility = View.GONE

                        (findViewById<View>(R.id.n_notification_recyclerView) as RecyclerView).visibility = View.VISIBLE
                    } else {
                        val placeholderTextView = findViewById<View>(R.id.n_notification_placeholder_textview) as TextView
                        placeholderTextView.visibility = View.VISIBLE

                        (findViewById<View>(R.id.n_notification_recyclerView) as RecyclerView).visibility = View.INVISIBLE
                    }

                    if (isFirstTime) {
                        if (intent.hasExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK)) {
                            // Passes the id as a string, the READ_FORM extra (0 if absent) and all
                            // extras.
                            UtilitiesDordevik.putNotificationReed(context,
                                    intent.getIntExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK, 0).toString(),
                                    intent.getIntExtra(MyFcmListenerService.READ_FORM, 0),
                                    intent.extras)

                            isFirstTime = false
                        }
                    }
                }
                // Also ends a refresh that created the adapter or got an error status.
                (findViewById<View>(R.id.n_notification_swipeLayout) as SwipeRefreshLayout).isRefreshing = false
            }

            // A failure keeps the current rows and page state; clearing loading lets the next
            // scroll retry.
            override fun onFailure(call: Call<NotificationDordevikResponse>?, t: Throwable?) {
                if (call != pendingCall) return
                loading = false
                val progressBar = findViewById<View>(R.id.n_notification_progressBar) as ProgressBar
                progressBar.visibility = View.GONE

                (findViewById<View>(R.id.n_notification_swipeLayout) as SwipeRefreshLayout).isRefreshing = false
            }
        })
    }

    /**
     * On IS_FOLLOWING_BROADCAST, passes userID and isFollowing from the extras to the adapter;
     * ignored before the adapter exists.
     */
    private val followingReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            Log.d("", "")
            if (notificationAdapter != null) {
                notificationAdapter!!.updateFollowItem(intent.extras!!.getInt("userID"), intent.extras!!.getBoolean("isFollowing"))
            }

        }
    }

    /**
     * Unregisters both receivers that onCreate registered.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(followingReceiver)
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationReadReceiver)
        super.onDestroy()
    }

    /**
     * On NOTFICATION_READ, marks the row with the ID_Notification extra as read in the adapter;
     * ignored before the adapter exists.
     */
    private val notificationReadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            Log.d("", "")
            if (notificationAdapter != null)
                notificationAdapter!!.updateSetReadItem(intent.extras!!.getInt(ID_Notification))
        }
    }

    /**
     * Hides both list and placeholder until a successful reply decides which one to show.
     */
    fun hideViews() {
        (findViewById<View>(R.id.n_notification_recyclerView) as RecyclerView).visibility = View.INVISIBLE
        val placeholderTextView = findViewById<View>(R.id.n_notification_placeholder_textview) as TextView
        placeholderTextView.visibility = View.GONE
    }

    companion object {
        /**
         * Extra key read by notificationReadReceiver.
         */
        const val ID_Notification = "id_notification"
    }
}
