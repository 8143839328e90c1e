/*
 * Shows a mission's participant photos in a three-column grid, fetched page by page from the API
 * under a sort filter (recents, likes or views). getListPhotosMission is the single fetch path.
 * Pull-to-refresh, a result for request code 103 and choosing a filter all reset listPhotosUser
 * and photosUserResponse before calling it, while scrolling calls it to fetch more. The loading
 * flag blocks scroll-driven requests while one is running. isFiltering and the swipe-refresh state
 * decide in onResponse whether new results replace the list or are appended to it.
 */
package com.dordevik.dordevik.capptumissions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuviews.SortByPhotosMissionsAlertDialog
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.photo.PhotosUserAdapter
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import kotlinx.android.synthetic.main.activity_mission_photos_activity.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MissionPhotosActivity : AppCompatActivity() {

    private var context          : MissionPhotosActivity = this
    /**
     * Read from the intent extra; its id_mission is sent with every photo request.
     */
    private var currentMission   : Missions? = null
    /**
     * Holds the last page response: its currentPage is sent as the page to fetch and its
     * isHaveNextPage gates further loading. Assigning a fresh PhotosUserResponse restarts paging
     * from that object's initial page.
     */
    private var photosUserResponse : PhotosUserResponse? = null
    private var listPhotosUser : ArrayList<PhotoUser>? = null
    private var adapter          : PhotosUserAdapter? = null
    /**
     * Starts true so scroll events that arrive before the first response do not trigger a fetch.
     */
    private var loading          : Boolean = true
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount : Int = 0
    private var totalItemCount   : Int = 0
    private var currentFilter : String = SortByPhotosMissionsAlertDialog.RECENTS
    /**
     * Set by setCurrentFilter so that the next response replaces the list instead of appending to
     * it; it is cleared again when a response is applied or a request fails.
     */
    var isFiltering : Boolean = false
    /**
     * True from the moment the sort dialog is added until one of its callbacks runs.
     */
    var isOpenSortFilterModel : Boolean = false

    companion object {
        const val MISSION : String = "mission"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_mission_photos_activity)

        // Without the mission extra no listeners are attached and nothing is loaded; only the
        // close button works.
        if(intent.hasExtra(MISSION)) {

            FirebaseDordevik.ScreenParticipantsPhotos(context)
            currentMission = intent.getParcelableExtra(MISSION)
            val mLayoutManager = GridLayoutManager(context, 3)

            // Hidden here, but getListPhotosMission makes it visible again straight away when it
            // is called at the end of this block.
            m_detail_photos_progressBar.visibility = View.GONE
            m_detail_photos_list.layoutManager = mLayoutManager

            // Because isRefreshing is true during a pull, onResponse takes its replace branch
            // rather than appending to the reset list.
            m_detail_photos_SwipeRefresh.setOnRefreshListener {
                listPhotosUser = ArrayList()
                photosUserResponse = PhotosUserResponse()
                getListPhotosMission()
            }

            m_detail_photos_SwipeRefresh
                .setColorSchemeColors(resources.getColor(R.color.orangeDordevik))

            m_detail_photos_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                    super.onScrolled(recyclerView, dx, dy)
                    if (loading)
                    {
                        return
                    }

                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    // Example: with 18 items loaded, 12 children attached and the first fully
                    // visible position at 6, 12 + 6 = 18 ≥ 15, so the next page is requested if
                    // one exists.
                    pastVisiblesItems = mLayoutManager.findFirstCompletelyVisibleItemPosition()

                    // Load the next page when the list is scrolled near its end
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount - 3)
                    {
                        if(photosUserResponse!!.isHaveNextPage){
                            getListPhotosMission()
                        }
                    }
                }
            })


            m_detail_photos_filter_imageView.setOnClickListener {
                showFilter()
            }

            getListPhotosMission()
        }

        m_detail_photos_close_imageView.setOnClickListener {
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 103 is the request code handed to PhotosUserAdapter. Setting isRefreshing makes the
        // response replace the list.
        if(resultCode == Activity.RESULT_OK && requestCode == 103){
            listPhotosUser = ArrayList()
            photosUserResponse = PhotosUserResponse()
            getListPhotosMission()
            m_detail_photos_SwipeRefresh.isRefreshing = true
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Only resets state and records the filter; it does not fetch, so each caller follows it with
     * getListPhotosMission.
     */
    fun setCurrentFilter(currentFilter : String ) {
        listPhotosUser = ArrayList()
        photosUserResponse = PhotosUserResponse()
        this.currentFilter = currentFilter
        this.isFiltering = true
    }

    fun showFilter() {
        val fm: FragmentManager = this.supportFragmentManager
        // The first three callbacks each select one sort, reset through setCurrentFilter and fetch
        // again. The last callback only clears isOpenSortFilterModel.
        val dialog =  SortByPhotosMissionsAlertDialog(currentFilter,{
            currentFilter = SortByPhotosMissionsAlertDialog.RECENTS
            isOpenSortFilterModel = false
            setCurrentFilter(currentFilter)
            getListPhotosMission()
        },{
            isOpenSortFilterModel = false
            currentFilter = SortByPhotosMissionsAlertDialog.LIKES
            setCurrentFilter(currentFilter)
            getListPhotosMission()
        },{
            isOpenSortFilterModel = false
            currentFilter = SortByPhotosMissionsAlertDialog.VIEWS
            setCurrentFilter(currentFilter)
            getListPhotosMission()
        },{
            isOpenSortFilterModel = false
        })

        val transaction = fm.beginTransaction()
        isOpenSortFilterModel = true
        // The dialog is added as a fragment over the activity content and put on the back stack,
        // so a back press pops it before closing the screen.
        transaction.add(android.R.id.content, dialog).addToBackStack(SortByPhotosMissionsAlertDialog.nameDialog).commit()
    }


    fun getListPhotosMission(){

        loading = true
        m_detail_photos_progressBar.visibility = View.VISIBLE
        val token           = "token "+SessionDordevik.getSession(context).getToken()
        val apiService      = HttpDordevikApiAdapter.apiService
        val idMission       = currentMission?.id_mission.toString()
        val filter          = currentFilter
        // Nine photos fill three rows of the three-column grid.
        val pageSize        = 9
        // Null if no response object exists, in which case null is passed as the page.
        val page            = photosUserResponse?.currentPage
        val call            = apiService.GetMissionsPhotos(token, idMission,filter,page,pageSize)
        call.enqueue(object : Callback<PhotosUserResponse> {

            // On failure the list is left as it was. Clearing the flags and indicators lets a
            // later scroll or pull retry.
            override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {

                loading = false
                m_detail_photos_progressBar.visibility = View.GONE
                m_detail_photos_SwipeRefresh.isRefreshing = false
                isFiltering = false
            }

            override fun onResponse(call: Call<PhotosUserResponse>, response: Response<PhotosUserResponse>) {

                // Runs before the success check, so the title follows currentFilter even when the
                // response is an error; an unmatched filter leaves the text unchanged.
                when (currentFilter) {
                    SortByPhotosMissionsAlertDialog.RECENTS -> {
                        m_detail_photos_title_filter_textView.text =  resources.getText(R.string.m_mission_photos_recents)
                    }
                    SortByPhotosMissionsAlertDialog.LIKES -> {
                        m_detail_photos_title_filter_textView.text = resources.getText(R.string.m_mission_photos_likes)
                    }
                    SortByPhotosMissionsAlertDialog.VIEWS -> {
                        m_detail_photos_title_filter_textView.text = resources.getText(R.string.m_mission_photos_views)
                    }
                }

                loading = false
                m_detail_photos_progressBar.visibility = View.GONE

                if(response.isSuccessful)
                {
                    photosUserResponse = response.body()
                    photosUserResponse?.setPaginationPhotosUser()
                    //adapter already exist!!!
                    if(adapter!=null)
                    {
                        // Append branch: with 9 items already shown and 9 new ones,
                        // notifyItemRangeInserted(9, 9) animates positions 9 to 17 only.
                        if(!m_detail_photos_SwipeRefresh.isRefreshing && !isFiltering) {
                            val oldSize = listPhotosUser?.size
                            val size = photosUserResponse?.results?.size!!
                            photosUserResponse?.results?.forEach {
                                listPhotosUser?.add(it)
                            }
                            adapter?.ChangePhotosUser(listPhotosUser!!)
                            if (oldSize != null) {
                                adapter?.notifyItemRangeInserted(oldSize, size)
                            }
                        }else{
                            // The list becomes the response's own results list, so later appends
                            // add to that same list.
                            listPhotosUser = photosUserResponse?.results
                            adapter?.ChangePhotosUser(listPhotosUser!!)
                            adapter?.notifyDataSetChanged()
                            m_detail_photos_SwipeRefresh.isRefreshing = false
                            isFiltering = false
                        }

                    }//first time
                    else
                    {
                        // The first successful response creates the adapter, passing request code
                        // 103 and the "PHOTOS_MISSION" tag with the initial list.
                        listPhotosUser = photosUserResponse?.results
                        adapter  = PhotosUserAdapter(listPhotosUser,context,false,103,"PHOTOS_MISSION")
                        m_detail_photos_list.adapter = adapter
                        adapter?.notifyDataSetChanged()
                        m_detail_photos_SwipeRefresh.isRefreshing = false
                        isFiltering = false


                    }

                }
            }
        })
    }

}
