/*
 * Shows a paged, searchable list of missions from the Dordevik API, filtered by the active flag in
 * the fragment arguments. onCreate reads that flag and builds the auth header from the session.
 * onActivityCreated wires swipe-to-refresh and the scroll listener, then loads the first page.
 * loadMissions replaces listMissions with a fresh first page, while getNextListMissions, triggered
 * by scrolling near the end, appends the next page. The shared loading flag keeps the scroll
 * listener from starting another page while a request runs, and each callback stops early once the
 * view is gone.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.ListMissionsResponse
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import kotlinx.android.synthetic.main.fragment_missions_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A simple [Fragment] subclass.
 * Use the [MissionsListFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class MissionsListFragment : Fragment() {
    private lateinit var isMissionActive:String
    private lateinit var token:String
    /**
     * Last page response; its pagination fields decide whether and which next page is requested.
     */
    var missionsResponse:ListMissionsResponse? = null
    var loading:Boolean=true
    /**
     * Same list object the adapter displays; later pages are appended to it in place.
     */
    var listMissions= arrayListOf<Missions>()
    var adapterMissions:MissionsAdapter?=null
    private var titleToSearch:String=""
    private var visibleItemCount:Int=0
    private var totalItemCount:Int=0
    private var pastVisiblesItems:Int=0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Both lateinit values are set only when arguments exist, which newInstance and
            // MissionsPageAdapter always provide; "true" is used if the key is absent.
            isMissionActive=it.getString(IS_MISSIONS_ACTIVE,"true")
            val session= SessionDordevik.getSession(context)
            // Sent as the authorization value in every list request, in the form "Token <session
            // token>".
            token ="Token " + session.token

        }


    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Pull-to-refresh reloads page one with the current title filter.
        m_list_swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadMissions()
            }
        })


        m_list_swipeLayout.setColorSchemeColors(resources.getColor(android.R.color.holo_orange_dark))
        // The layout manager and scroll listener are set up before the first load attaches the
        // adapter.
        setInfo()
        loadMissions()
    }

    private fun setInfo(){
        m_list_missions.setHasFixedSize(true)
        val linearLayoutManager= LinearLayoutManager(activity)

        m_list_missions.layoutManager=linearLayoutManager

        m_list_missions.addOnScrollListener(object : RecyclerView.OnScrollListener(){

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skipping while a request runs keeps one fling from firing several page requests.
                if(loading)
                    return

                visibleItemCount = linearLayoutManager.childCount
                totalItemCount = linearLayoutManager.itemCount
                // Example: 5 children shown, first fully visible at 10, 25 items total gives 5 +
                // 10 = 15 >= 25 - 10, so the next page is fetched.
                pastVisiblesItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition()

                // Request the next page when close to the end of the list
                if ( visibleItemCount + pastVisiblesItems >= totalItemCount-10) {
                    getNextListMissions()

                }
            }
        })

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_missions_list, container, false)
    }

    override fun onResume() {
        super.onResume()

        (context as NewMissionsActivity).showNoResults(false)
    }




    private fun loadMissions() {

        // Set before the request so the scroll listener waits until this page arrives.
        loading=true
        m_list_layout_progressBar.visibility=View.VISIBLE
        val service= HttpDordevikApiAdapter.getApiService()
        // A null page argument asks for the first page.
        service.GetMissionsList(token,isMissionActive,titleToSearch,null).enqueue(object :Callback<ListMissionsResponse>{
            override fun onFailure(call: Call<ListMissionsResponse>?, t: Throwable?) {
                loading=false
                // The view may be destroyed before the reply arrives, and the synthetic view
                // lookups below need a live view.
                if(view==null) return
                m_list_layout_progressBar.visibility=View.GONE
                m_list_swipeLayout.isRefreshing=false
            }

            override fun onResponse(call: Call<ListMissionsResponse>?, response: Response<ListMissionsResponse>?) {
                loading=false
                if(view==null) return
                m_list_layout_progressBar.visibility=View.GONE
                m_list_swipeLayout.isRefreshing=false
                if(response?.isSuccessful!!){
                    missionsResponse=response.body()
                    missionsResponse?.setPagination()
                    // listMissions now points at this results list, so getNextListMissions appends
                    // to it.
                    listMissions=missionsResponse?.results!!

                    if(listMissions.size>0){
                        (context as NewMissionsActivity).showNoResults(false)

                    }else
                        (context as NewMissionsActivity).showNoResults(true)
                    // An existing adapter gets the new list; otherwise one is created, but only
                    // while attached to an activity.
                    if(adapterMissions!=null){

                        adapterMissions?.changeList(listMissions)
                        adapterMissions?.notifyDataSetChanged()

                    }else if(activity!=null){
                        adapterMissions= MissionsAdapter(listMissions,activity as Context)
                        m_list_missions.adapter=adapterMissions
                    }

                }

            }

        })
    }

    private fun getNextListMissions() {
        // A next page is requested only if the last response reports one.
        if(missionsResponse?.isHaveNextPage!!) {
            loading = true
            m_list_layout_progressBar.visibility = View.VISIBLE
            val service = HttpDordevikApiAdapter.getApiService()
            // The page argument is currentPage taken from the previous response.
            service.GetMissionsList(token, isMissionActive, titleToSearch, missionsResponse?.currentPage).enqueue(object :
                Callback<ListMissionsResponse> {
                override fun onFailure(call: Call<ListMissionsResponse>?, t: Throwable?) {

                    loading = false
                    if (view == null) return
                    m_list_layout_progressBar.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<ListMissionsResponse>?,
                    response: Response<ListMissionsResponse>?
                ) {
                    loading = false
                    if (view == null) return

                    m_list_layout_progressBar.visibility = View.GONE
                    if (response!!.isSuccessful) {
                        missionsResponse = response.body()
                        missionsResponse?.setPagination()

                        val results = missionsResponse?.results
                        // Example: 20 items shown and 20 arriving gives
                        // notifyItemRangeInserted(20, 20), so only the new rows are bound.
                        val fromPosition = listMissions.size
                        val range = results?.size
                        results?.forEach {
                            listMissions.add(it)
                        }

                        adapterMissions?.changeList(listMissions)
                        adapterMissions?.notifyItemRangeInserted(fromPosition, range!!)


                    }
                }

            })
        }
    }

    fun searchWordInMissions(value: String) {

        // The new title applies to every later request, including refresh and paging, and the
        // reload starts again at page one.
        titleToSearch=value
        loadMissions()
    }

    interface OnFragmentSearchMissionsListener {
        fun onFragmentInteraction(temporal:String)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment MissionsListFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            MissionsListFragment().apply {
                arguments = Bundle().apply {
                    putString(IS_MISSIONS_ACTIVE, param1)

                }
            }
    }
}

/**
 * Bundle key for the active flag; MissionsPageAdapter writes the same "active" key literally.
 */
private const val IS_MISSIONS_ACTIVE = "active"
