/*
 * Shows search results for a text passed in the launching intent, either as a three-column grid of
 * photos or as a vertical list of users, depending on which extra key is present. onCreate reads
 * the session token, picks the layout manager and starts the first request. After that, a scroll
 * listener requests further pages while the shared loading flag is clear and the last response
 * reports a next page. Each callback stores the response as the current page state. It then
 * appends the results to the existing list and adapter, builds both on the first page, or shows
 * the no-results layout when that page is empty.
 */
package com.dordevik.dordevik.capptuexplorer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.models.UserSearchResponse
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.photo.PhotosUserAdapter
import com.dordevik.dordevik.portfolio.FollowersAdapter
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_search.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity() {
    /**
     * These three counters are rewritten on each scroll event and only feed the near-end check in
     * the scroll listener.
     */
    var visibleItemCount : Int = 0
    var totalItemCount : Int = 0
    var pastVisibleItems : Int = 0
    /**
     * Holds the last photo page; non-null results here are what make the scroll listener treat the
     * screen as a photo search, and its currentPage is the page number the next photo request
     * sends.
     */
    var searchPhotoResponse = PhotosUserResponse()
    var context: Context = this
    /**
     * Starts true, so scroll events before the first response start no request; each request sets
     * it true and every callback path clears it.
     */
    var loading = true
    lateinit var token : String
    lateinit var layoutManager: RecyclerView.LayoutManager
    var listPhotos: ArrayList<PhotoUser>? = null
    var photosAdapter: PhotosUserAdapter? = null

    /**
     * The user-search counterpart of searchPhotoResponse, with the same roles for results and
     * currentPage.
     */
    var searchUserResponse = UserSearchResponse()
    var listUsers: ArrayList<MyUserDataResponse>? = null
    var adapterUsers: FollowersAdapter? = null
    private lateinit var textToSearch : String

    companion object{
        /**
         * Intent extra keys whose value is the search text; SEARCH_PHOTOS is checked first, so it
         * wins if both are present.
         */
        const val SEARCH_PHOTOS = "SEARCH_PHOTOS"
        const val SEARCH_USERS = "SEARCH_USERS"

    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val session = SessionDordevik
            .getSession(context)

        // Every request sends this value as its first argument: the literal prefix "token "
        // followed by the session token.
        token = "token " + session.token

        e_search_toolbar.navigationIcon = resources.getDrawable(R.drawable.arrow_back)
        e_search_toolbar.navigationIcon?.setTint(resources.getColor(R.color.textColorSubtitle))
        e_search_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // The extra key decides the mode, which fixes the layout manager type that the scroll
        // listener later casts to.
        if (intent.extras!=null){
            if (intent.extras!!.containsKey(SEARCH_PHOTOS)){
                FirebaseDordevik.ScreenNamePhotoSearch(context)
                textToSearch = intent.extras!!.getString(SEARCH_PHOTOS)!!
                layoutManager = GridLayoutManager(context,3)
                getSearchPhotos()
            }else{
                if (intent.extras!!.containsKey(SEARCH_USERS)){
                    FirebaseDordevik.ScreenNameSearch(context)
                    textToSearch = intent.extras!!.getString(SEARCH_USERS)!!
                    layoutManager = LinearLayoutManager(context)
                    getSearchUsers()
                }
            }
        }

        // The title is the resource text, a space, then the search text, e.g. a search text "cats"
        // yields the title text followed by " cats".
        e_search_toolbar.title = "${resources.getText(R.string.e_search_title)} $textToSearch"

        e_search_recycler_view.layoutManager = layoutManager

        // Loads the next page once the list is scrolled close to its end
        e_search_recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Skips the check while a request is pending, so fast scrolling does not queue
                // duplicate page requests.
                if (loading) return

                visibleItemCount = layoutManager!!.childCount
                totalItemCount = layoutManager!!.itemCount
                if (searchUserResponse.results!=null){
                    // This cast holds because user mode installs a LinearLayoutManager in
                    // onCreate.
                    pastVisibleItems = (layoutManager as LinearLayoutManager)
                        .findFirstCompletelyVisibleItemPosition()
                    // With 10 children, the first fully visible item at 20 and 40 items total, 10
                    // + 20 = 30 >= 40 - 15 = 25, so the next page loads; photos use a margin of 5
                    // instead of 15.
                    if (visibleItemCount + pastVisibleItems >= totalItemCount - 15 && searchUserResponse.isHaveNextPage){
                        getSearchUsers()
                    }
                }
                if (searchPhotoResponse.results!=null){
                    pastVisibleItems = (layoutManager as GridLayoutManager)
                        .findFirstCompletelyVisibleItemPosition()

                    if (visibleItemCount + pastVisibleItems >= totalItemCount - 5 && searchPhotoResponse.isHaveNextPage){
                        getSearchPhotos()
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 103 is the request code handed to the photos adapter
        if (resultCode==Activity.RESULT_OK){
            // Reloads photos with the current page state after an activity started from the photos
            // adapter returns RESULT_OK.
            if (requestCode==103){
                getSearchPhotos()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun getSearchUsers(){
        // Set before the call so the scroll listener ignores events until one of the callbacks
        // below clears it.
        loading = true
        e_progressBar.visibility = View.VISIBLE
        val service = HttpDordevikApiAdapter.getApiService()
        service.GetUsersSearch(token, textToSearch,searchUserResponse.currentPage).enqueue(object :
            Callback<UserSearchResponse>{
            override fun onResponse(
                call: Call<UserSearchResponse>?,
                response: Response<UserSearchResponse>?
            ) {
                loading = false
                e_progressBar.visibility = View.GONE
                if (response!!.isSuccessful){
                    // Replaces the whole page state, so the next scroll check reads this
                    // response's isHaveNextPage and currentPage.
                    searchUserResponse = response.body()!!
                    searchUserResponse.setPagination()
                    // A non-null adapter means a first page is already shown, so results are
                    // appended. For example, 20 existing users plus 10 new ones gives
                    // notifyItemRangeInserted(20, 10).
                    if (adapterUsers != null) {
                        val newPosts = searchUserResponse.results
                        val currentSize = listUsers!!.size
                        val newSize = newPosts?.size
                        if (newPosts != null) {
                            for (post in newPosts) {
                                listUsers!!.add(post)
                            }
                        }
                        adapterUsers?.ChangeListUser(listUsers!!)
                        adapterUsers?.notifyItemRangeInserted(currentSize, newSize!!)
                    }else{
                        // First page: the response list itself becomes the backing list, and it is
                        // grown in place by later pages.
                        listUsers = searchUserResponse.results
                        if(listUsers!!.size > 0 || listUsers!!.isNotEmpty()) {
                            e_search_no_found_search_layout.visibility = View.GONE
                            adapterUsers =
                                FollowersAdapter(
                                    context,
                                    listUsers!!,
                                    false
                                )
                            e_search_recycler_view.adapter = adapterUsers
                        } else {
                            // An empty first page shows the no-results layout and creates no
                            // adapter.
                            e_search_no_found_search_layout.visibility = View.VISIBLE
                        }
                    }
                }else{
                    // A non-success response also clears loading, so a later scroll can try the
                    // same page again.
                    loading = false
                    e_progressBar.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<UserSearchResponse>?, t: Throwable?) {
                // On failure nothing is stored; the page state stays as it was and only the flag
                // and spinner are reset.
                loading = false
                e_progressBar.visibility = View.GONE
            }
        })
    }

    private fun getSearchPhotos(){
        loading = true
        e_progressBar.visibility = View.VISIBLE
        val service = HttpDordevikApiAdapter.getApiService()
        service.GetPhotosSearch(token, textToSearch,searchPhotoResponse.currentPage).enqueue(object :
            Callback<PhotosUserResponse>{
            override fun onResponse(
                call: Call<PhotosUserResponse>?,
                response: Response<PhotosUserResponse>?
            ) {
                // Unlike the user search, loading is cleared inside each branch here rather than
                // before the success check.
                if (response!!.isSuccessful){
                    loading = false
                    e_progressBar.visibility = View.GONE
                    searchPhotoResponse = response.body()!!
                    searchPhotoResponse.setPaginationPhotosUser()
                    if (photosAdapter != null) {
                        val newPosts = searchPhotoResponse.results
                        val currentSize = listPhotos!!.size
                        val newSize = newPosts?.size
                        if (newPosts != null) {
                            for (post in newPosts) {
                                listPhotos!!.add(post)
                            }
                        }
                        photosAdapter?.ChangePhotosUser(listPhotos!!)
                        photosAdapter?.notifyItemRangeInserted(currentSize, newSize!!)
                    }else{
                        this@SearchActivity.listPhotos = searchPhotoResponse.results
                        if(listPhotos!!.size > 0 || listPhotos!!.isNotEmpty()) {
                            e_search_no_found_search_layout.visibility = View.GONE
                            // Request code 103 passed here is the one onActivityResult matches to
                            // reload photos.
                            this@SearchActivity.photosAdapter = PhotosUserAdapter(
                                this@SearchActivity.listPhotos,
                                context,
                                false,
                                103
                            )
                            e_search_recycler_view.adapter =
                                this@SearchActivity.photosAdapter
                        } else {
                            // An empty first photo page leaves photosAdapter null, so a later
                            // response would again take this first-page branch.
                            e_search_no_found_search_layout.visibility = View.VISIBLE
                        }
                    }
                }else{
                    loading = false
                    e_progressBar.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<PhotosUserResponse>?, t: Throwable?) {
                // A failed photo request resets only the flag and spinner, leaving
                // searchPhotoResponse unchanged.
                loading = false
                e_progressBar.visibility = View.GONE
            }
        })
    }
}
