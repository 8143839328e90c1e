/*
 * Shows the signed-in user's photo feed in a RecyclerView, one page of results at a time. onCreate
 * builds the auth token and requests the first page. After that, scrolling near the end calls
 * getNextNewsPhotos and swipe-to-refresh reloads the first page. The loading flag, set only
 * through isLoadingPage, stops the scroll listener from starting more requests while one is in
 * flight. getNextNewsPhotos reads paging state from photosUserResponse, which an earlier
 * successful response must have stored. Local broadcasts about likes and comment counts are
 * forwarded to the adapter and unregistered in onDestroy.
 */
package com.dordevik.dordevik.capptuexplorer

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import kotlinx.android.synthetic.main.activity_feed__explore_.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedExploreActivity : AppCompatActivity() {

    var context: Context = this
    private var listPhotos: ArrayList<PhotoUser>? = null
    private var photosUserResponse: PhotosUserResponse? = null
    private var adapterPhotosUser: FeedPhotoAdapter? = null

    /**
     * These are refreshed from the layout manager on every scroll event and only feed the near-end
     * check.
     */
    private var pastVisiblesItems: Int = 0
        private var visibleItemCount: Int = 0
        private var totalItemCount: Int = 0


    /**
     * Built once in onCreate as "token " plus the session token, and sent as the first argument of
     * every GetNewsPhotos call.
     */
    lateinit var token: String


    /**
     * True while a feed request is running; onScrolled returns early while it is set, so scrolling
     * cannot stack up next-page requests.
     */
    var loading: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed__explore_)


        FirebaseDordevik.ScreenNameNews(context)



        e_feed_title_textView.text = this.resources.getText(R.string.e_title_your_feed)

        e_feed_arror_back_imageView.setOnClickListener {
            onBackPressed()
        }


        val session = SessionDordevik.getSession(context)
        token = "token ${session.token}"


        isLoadingPage(false)

        val mLinearLayoutManager = LinearLayoutManager(context)
        e_feed_recyclerView.layoutManager = mLinearLayoutManager


        // This sets loading to true before the scroll listener exists, so no next-page request can
        // start until the first response arrives.
        getNewsPhotos()


        e_feed_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (loading) {return}

                visibleItemCount = mLinearLayoutManager.childCount
                totalItemCount = mLinearLayoutManager.itemCount
                // This returns RecyclerView.NO_POSITION (-1) when no item is fully visible. For
                // example, with 20 items, 5 children and the first full item at 12, the sum 17
                // reaches 20 - 3 and the next page is loaded.
                pastVisiblesItems = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition()

                // load the next page when close to the end of the list
                if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 3)){


                    getNextNewsPhotos()

                }

            }

        })


        //// swiperefresh
        e_feed_swipe_refresh.setColorSchemeResources(R.color.orangeDordevik, R.color.orangeDordevik, R.color.orangeDordevik)
        // A refresh asks again for the first page (page null), and the result replaces the
        // adapter's list.
        e_feed_swipe_refresh.setOnRefreshListener {
            getNewsPhotos()
        }


        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverHasLiked, IntentFilter(Constants.HAS_LIKED_PHOTO_DETAIL))
        /// comentarios en feed
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiverCommentFeed, IntentFilter(Constants.NUMBER_OF_PHOTO_COMMENTS))





    }

    /**
     * Reads the PhotoUser extra and passes it to the adapter. The broadcast is ignored until the
     * first page has created the adapter.
     */
    private val mMessageReceiverHasLiked = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            val photoPost = intent.getParcelableExtra<PhotoUser>("PhotoUser")
            if(adapterPhotosUser != null) {
                adapterPhotosUser?.hasLike(photoPost!!)
            }

        }
    }
    //// comentarios en feed
    private val mMessageReceiverCommentFeed = object : BroadcastReceiver() {
        // Same pattern as the like receiver, but the photo is passed to updateComments.
        override fun onReceive(context: Context, intent: Intent) {

            val photoPost = intent.getParcelableExtra<PhotoUser>("PhotoUser")
            if(adapterPhotosUser != null) {
                adapterPhotosUser?.updateComments(photoPost!!)
            }

        }
    }


    /**
     * 103 is the request code given to FeedPhotoAdapter. An OK result restarts this screen, so the
     * feed reloads from its first page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 103 ) {
                val intent = Intent(context, FeedExploreActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Requests the first page (page null). A failed call or an unsuccessful response only clears
     * the spinners and leaves the current list as it is.
     */
    private fun getNewsPhotos() {


        isLoadingPage(true)

        val service = HttpDordevikApiAdapter.apiService

        service.GetNewsPhotos(token, null)

            .enqueue(object: Callback<PhotosUserResponse> {
                override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {

                    isLoadingPage(false)

                    e_feed_swipe_refresh.isRefreshing = false

                }

                override fun onResponse(
                    call: Call<PhotosUserResponse>,
                    response: Response<PhotosUserResponse>) {

                    isLoadingPage(false)

                    e_feed_swipe_refresh.isRefreshing = false

                    if(response.isSuccessful) {

                        photosUserResponse = response.body()
                        // The paging state is prepared here because getNextNewsPhotos later reads
                        // isHaveNextPage and currentPage from this stored object.
                        photosUserResponse?.setPaginationPhotosUser()
                        listPhotos = response.body()!!.results

                        if (adapterPhotosUser != null) {
                            adapterPhotosUser?.changeList(listPhotos)
                        } else {
                            // The first successful load creates the adapter with the server date.
                            // Later loads go through changeList and keep that first date.
                            adapterPhotosUser = FeedPhotoAdapter(listPhotos, context as Activity,103, photosUserResponse!!.date_server!!)
                            e_feed_recyclerView.adapter = adapterPhotosUser
                        }
                    }
                }
            })

    }

    /**
     * Loads the page after the last one received and appends its results to listPhotos.
     */
    private fun getNextNewsPhotos() {


        isLoadingPage(true)


        // When there is no next page, the call ends and only clears the loading flag.
        if(photosUserResponse!!.isHaveNextPage!!) {


            val service = HttpDordevikApiAdapter.apiService

            // The page argument is currentPage from the most recently stored response.
            service.GetNewsPhotos(token, photosUserResponse?.currentPage)

                .enqueue(object : Callback<PhotosUserResponse> {
                    override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {
                        Log.d("", "")
                        isLoadingPage(false)
                    }

                    override fun onResponse(
                        call: Call<PhotosUserResponse>,
                        response: Response<PhotosUserResponse>
                    ) {

                        isLoadingPage(false)

                        if (response.isSuccessful) {

                            // Replacing the stored response moves the paging state forward, so the
                            // next call asks for the following page.
                            photosUserResponse = response.body()
                            photosUserResponse?.setPaginationPhotosUser()

                            val feedPhotosNewList = photosUserResponse?.results


                            // Sizes are taken before appending for the range notification. With 20
                            // loaded and 10 new, this notifies 10 items starting at 20.
                            val listLastCount = listPhotos?.size
                            val feedPhotosNewListCount = feedPhotosNewList?.size

                            feedPhotosNewList?.forEach {
                                listPhotos?.add(it)
                            }

                            if (adapterPhotosUser != null) {
                                adapterPhotosUser?.changeList(listPhotos)
                            }

                            if (adapterPhotosUser != null) {
                                adapterPhotosUser?.notifyItemRangeInserted(listLastCount!!, feedPhotosNewListCount!!)
                            }




                            isLoadingPage(false)

                        }
                    }
                })

        }else{
            isLoadingPage(false)

        }




    }


    /**
     * Keeps the loading flag and the progress bar in step: VISIBLE when true, GONE when false.
     */
    private fun isLoadingPage(value: Boolean) {


        Log.d("isLoadingPage", value.toString())

        loading = value


        val progressBar = findViewById<View>(R.id.e_feed_progressBar) as ProgressBar

        if(value) {
            progressBar.visibility = View.VISIBLE
        }else{
            progressBar.visibility = View.GONE
        }


    }


    /**
     * Both receivers registered in onCreate are removed here, so broadcasts no longer reach a
     * destroyed activity.
     */
    override fun onDestroy() {

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverHasLiked)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverCommentFeed)


        super.onDestroy()

    }

}
