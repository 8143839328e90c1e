/*
 * Shows one list picked by an intent extra: a two-column photo grid (recent, popular or most sold)
 * paged from the explore endpoint, or a vertical list of recommended users. onCreate reads the
 * session token and the grid type, then setTypeOfGrid sets the title and screen event, and getInfo
 * chooses the layout manager and starts the first request. The loading flag, set through
 * isLoadingPage, is shared by the scroll listener and every request, so scrolling starts no new
 * page while one is marked loading. Photo paging keeps the last response in photosUserResponse,
 * whose currentPage and isHaveNextPage drive the next request.
 */
package com.dordevik.dordevik.photo

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuexplorer.RecommendedUserAdapter
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.models.RecommendedUser
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import kotlinx.android.synthetic.main.activity_grid_photo.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

class GridPhotoActivity : AppCompatActivity()  {

    var context: Context = this@GridPhotoActivity
    private var typeOfGrid: String = ""
    /**
     * Starts true so the scroll listener ignores scroll events until the first response clears it.
     */
    var loading: Boolean = true
    /**
     * Scroll metrics, recomputed on each scroll event of the photo grid.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * All photos loaded so far; each next page is appended to this same list.
     */
    private var listPhotos: ArrayList<PhotoUser>? = null
    private var photosUserAdapter: PhotosUserAdapter? = null
    /**
     * Latest page response, kept so the next-page request can read its pagination values.
     */
    private var photosUserResponse: PhotosUserResponse? = null
    private var recommendedUserAdapter: RecommendedUserAdapter? = null
    /**
     * Built in onCreate as "token " plus the session token and sent with every API call.
     */
    private var token: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grid_photo)
        context = this@GridPhotoActivity
        val session = SessionDordevik.getSession(context)
        token = "token ${session.token}"
        // The activity needs TYPE_OF_GRID in its intent; without it this line throws.
        typeOfGrid = intent.getStringExtra(TYPE_OF_GRID)!!
        setTypeOfGrid()
        p_grid_arrow_imageView.setOnClickListener {
            onBackPressed()
        }
        getInfo()
        p_grid_swipe_refresh.setColorSchemeResources(
                R.color.orangeDordevik,
                R.color.orangeDordevik,
                R.color.orangeDordevik
        )
        // Pull to refresh runs getInfo again, which reloads the first page or the user list.
        p_grid_swipe_refresh.setOnRefreshListener { getInfo() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 103 is the request code given to both adapters, so a screen opened from a row that
        // returns RESULT_OK causes a reload.
        if (resultCode == RESULT_OK && requestCode == 103) {
            getInfo()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun setTypeOfGrid() {
        when (typeOfGrid) {
            PHOTOS_RECENTS -> {
                p_grid_title_textView.text = getString(R.string.e_title_recents)
                FirebaseDordevik.ScreenNameRecents(context)
            }
            PHOTOS_POPULAR -> {
                p_grid_title_textView.text = getString(R.string.e_title_popular)
                FirebaseDordevik.ScreenNamePopular(context)
            }
            RECOMMENDED_USER -> {
                p_grid_title_textView.text = getString(R.string.e_title_recommended)
                // The follow-state receiver is registered only for the recommended list, the only
                // list whose adapter it updates.
                LocalBroadcastManager.getInstance(context).registerReceiver(
                        mMessageReceiver, IntentFilter(Constants.IS_FOLLOWING_BROADCAST))
                FirebaseDordevik.ScreenNameRecommended(context)
            }
            PHOTOS_MOST_SOLD -> {
                p_grid_title_textView.text = getString(R.string.e_title_most_sold)
                FirebaseDordevik.ScreenNameBestSelling(context)
            }
            else -> {
                // Any unknown type falls back to the most-sold title and screen event.
                p_grid_title_textView.text = getString(R.string.e_title_most_sold)
                FirebaseDordevik.ScreenNameBestSelling(context)
            }
        }
    }

    private fun getInfo() {
        if (typeOfGrid == RECOMMENDED_USER) {
            p_grid_recyclerView.layoutManager = LinearLayoutManager(context)
            getRecommendedUsers()
        } else {
            // Photos are laid out in two columns; recommended users use a single vertical list.
            val photosLayoutManager = GridLayoutManager(context, 2)
            p_grid_recyclerView.layoutManager = photosLayoutManager
            p_grid_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Returning here while a request is marked loading keeps fast scrolling from
                    // firing duplicate next-page calls.
                    if (loading)
                        return
                    // Example: with 40 items, 6 attached children and the first fully visible item
                    // at 26, 6 + 26 = 32 >= 30 so the next page loads; at position 20 the sum 26
                    // stays below 30.
                    visibleItemCount = photosLayoutManager.childCount
                    totalItemCount = photosLayoutManager.itemCount
                    pastVisiblesItems = photosLayoutManager.findFirstCompletelyVisibleItemPosition()
                    // Load the next page when the end of the list is near
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount - 10) {
                        getNextExploreListPhotos()
                    }
                }
            })
            getExploreListPhotos()
        }
    }

    private fun getRecommendedUsers() {
        isLoadingPage(true)
        val recommendedService = HttpDordevikApiAdapter.getApiService()
        // The endpoint returns the whole list at once, so this path has no paging.
        val call = recommendedService.GetRecommended(token)
        call.enqueue(object : Callback<ArrayList<RecommendedUser>> {
            override fun onResponse(call: Call<ArrayList<RecommendedUser>>, response: Response<ArrayList<RecommendedUser>>) {
                isLoadingPage(false)
                p_grid_swipe_refresh.isRefreshing = false
                if (response.isSuccessful) {
                    // Only the first successful response builds the adapter; later responses
                    // hand their list to that same adapter.
                    if (recommendedUserAdapter == null) {
                        // A null body leaves the adapter null, so the next successful response
                        // builds it instead.
                        recommendedUserAdapter = response.body()
                                ?.let { RecommendedUserAdapter(it, context, 103) }
                    } else response.body()?.let { recommendedUserAdapter?.changeList(it) }
                    p_grid_recyclerView.adapter = recommendedUserAdapter
                }
            }

            override fun onFailure(call: Call<ArrayList<RecommendedUser>>, t: Throwable) {
                isLoadingPage(false)
                p_grid_swipe_refresh.isRefreshing = false
            }
        })
    }

    private fun getExploreListPhotos() {
        isLoadingPage(true)
        val exploreService = HttpDordevikApiAdapter.getApiService()
        // Passing null as the page asks for the first page of the chosen grid type.
        val call = exploreService.GetExploreListPhotos(token, typeOfGrid, null)
        call.enqueue(object : Callback<PhotosUserResponse> {

            override fun onResponse(call: Call<PhotosUserResponse>, response: Response<PhotosUserResponse>) {
                isLoadingPage(false)
                p_grid_swipe_refresh.isRefreshing = false
                if (response.isSuccessful) {
                    photosUserResponse = response.body()
                    // Called on each new response before getNextExploreListPhotos reads its
                    // currentPage and isHaveNextPage.
                    photosUserResponse?.setPaginationPhotosUser()
                    listPhotos = response.body()!!.results
                    // On refresh the existing adapter gets the new first page and redraws
                    // everything.
                    if (photosUserAdapter != null) {
                        photosUserAdapter?.ChangePhotosUser(listPhotos!!)
                        photosUserAdapter?.notifyDataSetChanged()
                    } else {
                        (context as Activity?)?.let {
                            photosUserAdapter = PhotosUserAdapter(listPhotos, context, false, 103)
                            p_grid_recyclerView.adapter = photosUserAdapter
                        }
                    }
                }
            }

            override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {
                isLoadingPage(false)
                p_grid_swipe_refresh.isRefreshing = false
            }
        })
    }

    private fun getNextExploreListPhotos() {
        isLoadingPage(true)

        // With no further page the flag is cleared at once and no request is sent.
        if (photosUserResponse?.isHaveNextPage!!) {
            val exploreService = HttpDordevikApiAdapter.getApiService()
            // The page value is read from the response stored by the previous call.
            val call = exploreService.GetExploreListPhotos(token, typeOfGrid, photosUserResponse?.currentPage)
            call.enqueue(object : Callback<PhotosUserResponse> {

                override fun onResponse(call: Call<PhotosUserResponse>, response: Response<PhotosUserResponse>) {
                    // Next-page loads do not touch the swipe indicator, which only shows for
                    // refreshes.
                    isLoadingPage(false)
                    if (response.isSuccessful) {
                        photosUserResponse = response.body()
                        photosUserResponse?.setPaginationPhotosUser()
                        val newListPhotos = photosUserResponse?.results
                        // The old size is taken before appending, so it marks where the new rows
                        // start; with 20 photos and a 20-photo page, rows 20 to 39 are announced
                        // as inserted (start 20, count 20).
                        val startLastIndex = listPhotos?.size
                        val endLastIndex = newListPhotos?.size
                        // New photos are appended to the shared list in place, so earlier rows
                        // keep their positions.
                        newListPhotos?.forEach { listPhotos?.add(it) }
                        photosUserAdapter?.ChangePhotosUser(listPhotos!!)
                        photosUserAdapter?.notifyItemRangeInserted(startLastIndex!!, endLastIndex!!)
                        isLoadingPage(false)
                    }
                }

                override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {
                    isLoadingPage(false)
                }
            })
        } else {
            isLoadingPage(false)
        }
    }

    /**
     * Keeps the loading flag and the progress bar in step; every request sets it true before
     * starting and false when it finishes.
     */
    private fun isLoadingPage(value: Boolean) {
        loading = value
        p_grid_progressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        // Runs for every grid type, including those that never registered the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver)
        super.onDestroy()
    }

    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Missing extras read as not following and user id 0.
            val isFollowing = intent.getBooleanExtra("isFollowing", false)
            val userID = intent.getIntExtra("userID", 0)
            // Forwards the new follow state for that user id to the recommended-user adapter;
            // nothing happens before the adapter exists.
            recommendedUserAdapter?.followingByIdUser(userID, isFollowing)
            Log.d("", "")
        }
    }

    companion object {
        /**
         * The grid-type values below are both the TYPE_OF_GRID extra and the type sent to the
         * explore endpoint.
         */
        const val TYPE_OF_GRID = "type_of_grid"
        const val PHOTOS_RECENTS = "recent"
        const val PHOTOS_POPULAR = "popular"
        const val PHOTOS_MOST_SOLD = "last_sold"
        const val RECOMMENDED_USER = "recommended"
        const val EXPLORE = "explore"
    }
}
