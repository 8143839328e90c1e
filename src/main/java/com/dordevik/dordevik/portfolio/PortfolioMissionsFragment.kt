/*
 * Shows a user's missions tab. From the won and mission_photos counts on the passed-in user it
 * picks an empty state or a list, then loads won missions and mission photos over Retrofit. These
 * are merged into one sequence of headers, full-width mission rows and photo cells in a
 * three-column grid, and later photo pages are appended as the user scrolls near the end.
 * onActivityCreated runs hideViews, setVisibleViewsByState and setInfoByStates in that order, and
 * the callbacks share state through file-level properties.
 */
package com.dordevik.dordevik.portfolio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptumissions.NewMissionsActivity
import com.dordevik.dordevik.models.CustomMissionsPhotosWins
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.models.UserMission
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level properties: one copy exists per process and is shared by every instance of this
 * fragment; onCreateView resets only the adapter.
 */
private var user: MyUserDataResponse? = null
private var adapterMissionsPhotos: CustomMissionsPhotosWinsAdapter? = null
private var parentActivity: Activity? = null
private var isMyPortfolio: Boolean = false
/**
 * Merged rows shown by the adapter; getMissionPhotos rebuilds it and getNextMissionPhotos appends
 * to it.
 */
var listCustomMission: ArrayList<CustomMissionsPhotosWins>? = null
private var visibleItemCount: Int = 0
private var totalItemCount: Int = 0
private var pastVisibleItems: Int = 0
/**
 * True while a photo request is in flight; the scroll listener checks it so it doesn't start
 * overlapping page loads.
 */
private var loading: Boolean = false

class PortfolioMissionsFragment : Fragment() {

    /**
     * Filled only by getMissionsWins, which runs only when won > 0; getMissionPhotos reads it only
     * when won >= 1, so that call order keeps it initialized before use.
     */
    lateinit var listMissionsWins: ArrayList<UserMission>
    /**
     * Latest page response; its pagination fields decide whether, and which page,
     * getNextMissionPhotos loads next.
     */
    lateinit var photosUserResponse: PhotosUserResponse


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        user = arguments!!.getParcelable("User")
        // Arguments come from PortfolioPageAdapter's bundle; a missing arguments bundle throws.
        isMyPortfolio = arguments!!.getBoolean("isMyPortfolio")
        // Cleared so a newly inflated view gets a fresh adapter, grid and scroll listener on its
        // first load.
        adapterMissionsPhotos = null
        return inflater.inflate(R.layout.fragment_portfolio_missions, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both layouts start hidden and exactly one is shown before any data loads.
        hideViews()
        setVisibleViewsByState()
        setInfoByStates()
    }

    override fun onAttach(context: Context) {
        // Kept so callbacks can check the fragment still has a host before touching views.
        parentActivity = activity
        super.onAttach(context)
    }


    private fun hideViews() {
        view!!.findViewById<ConstraintLayout>(R.id.po_userMission_layout).visibility =
            View.GONE
        view!!.findViewById<ConstraintLayout>(R.id.po_userMission_empty_layout).visibility =
            View.GONE
    }

    private fun setVisibleViewsByState() {
        // The empty layout appears only when both counts are zero or less; won 0 with
        // mission_photos 2 shows the list layout.
        if (user?.won!! <= 0 && user?.mission_photos!! <= 0) {
            view!!.findViewById<ConstraintLayout>(R.id.po_userMission_empty_layout).visibility =
                View.VISIBLE
            if (isMyPortfolio) {
                //vista de usuario sin misiones o fotografiar
                view!!.findViewById<TextView>(R.id.po_userMission_titleNoMission_textView).visibility =
                    View.VISIBLE
            } else {
                //vista de perfil ajeno
                view!!.findViewById<TextView>(R.id.po_userMission_titleNoMission_textView).visibility =
                    View.VISIBLE
                // On another user's profile the description and the link to new missions are
                // hidden, leaving just the title.
                view!!.findViewById<TextView>(R.id.po_userMission_descriptionNoMission_textView).visibility =
                    View.GONE
                view!!.findViewById<TextView>(R.id.po_userMission_goToMission_textView).visibility =
                    View.GONE
            }

        } else {
            view!!.findViewById<ConstraintLayout>(R.id.po_userMission_layout).visibility =
                View.VISIBLE
        }
    }

    private fun setInfoByStates() {
        // won > 0 loads wins and then photos; otherwise at least one mission photo loads photos
        // alone; both counts at zero only set up the empty state. Won 2 with mission_photos 0
        // still makes both requests.
        if (user?.won!! > 0)
            getMissionsWins()
        else if ((user?.mission_photos!!) >= 1) {
            getMissionPhotos()
        } else if (user?.won!! == 0 && user?.mission_photos!! == 0) {
            if (isMyPortfolio) {
                // Own portfolio: the link opens NewMissionsActivity.
                view!!.findViewById<TextView>(R.id.po_userMission_goToMission_textView).setOnClickListener {
                    val intent =
                        Intent(activity, NewMissionsActivity::class.java)
                    startActivity(intent)
                }

            } else {
                // Someone else's profile: the title switches to the text for another user with no
                // missions.
                view!!.findViewById<TextView>(R.id.po_userMission_titleNoMission_textView).text =
                    getString(R.string.po_missions_title_empty_user)
            }
        }
    }

    private fun getMissionsWins() {
        val session = SessionDordevik.getSession(context)
        // Requests are authorized with the "token " prefix plus the session token.
        val authorizacion = "token " + session.token
        val call = HttpDordevikApiAdapter.apiService.GetUserMissionsWins(
            authorizacion,
            user?.id_user.toString()
        )

        call.enqueue(object : Callback<ArrayList<UserMission>> {
            override fun onResponse(
                call: Call<ArrayList<UserMission>>?,
                response: Response<ArrayList<UserMission>>?
            ) {

                // The body is used only while the host activity is recorded and the fragment is
                // still added, since the reply can arrive after the tab is gone. A successful
                // reply with no body throws.
                if (response!!.isSuccessful && parentActivity != null && isAdded) {
                    listMissionsWins = response.body() ?: throw NullPointerException()
                    // Photos load only after the wins, so the mission header and rows come before
                    // the photo header.
                    getMissionPhotos()
                }
            }

            // A failed request shows nothing and doesn't go on to the photo request.
            override fun onFailure(call: Call<ArrayList<UserMission>>?, t: Throwable?) {
            }
        })
    }

    private fun getMissionPhotos() {
        loading = true
        val session = SessionDordevik.getSession(context)
        val authorizacion = "token " + session.token
        // A null page asks for the first page.
        val call = HttpDordevikApiAdapter.apiService.GetPhotosUserMissions(
            authorizacion,
            user?.id_user.toString(), null
        )


        call.enqueue(object : Callback<PhotosUserResponse> {
            override fun onResponse(
                call: Call<PhotosUserResponse>?,
                response: Response<PhotosUserResponse>?
            ) {
                // Cleared on any reply so scrolling can trigger paging again.
                loading = false
                if (response!!.isSuccessful && parentActivity != null && isAdded) {
                    photosUserResponse = response.body() ?: throw NullPointerException()
                    // Called on each page before getNextMissionPhotos reads isHaveNextPage and
                    // currentPage.
                    photosUserResponse.setPaginationPhotosUser()
                    // The list is rebuilt from scratch, so calling this again replaces rows rather
                    // than adding to them.
                    listCustomMission = ArrayList()
                    // With 3 won missions this adds a header of "3 " plus the win-missions text,
                    // then three mission rows.
                    if (user?.won!! >= 1) {
                        listCustomMission?.add(
                            CustomMissionsPhotosWins(
                                null,
                                null,
                                CustomMissionsPhotosWins.TYPE_HEADER,
                                "${listMissionsWins.size} " + getString(R.string.po_missions_win_missions)
                            )
                        )
                        for (mission in listMissionsWins) {
                            listCustomMission?.add(
                                CustomMissionsPhotosWins(
                                    mission,
                                    null,
                                    CustomMissionsPhotosWins.TYPE_ITEM_MISSION,
                                    null
                                )
                            )
                        }

                    }
                    // The photo header is added even when the page holds no photos.
                    listCustomMission?.add(
                        CustomMissionsPhotosWins(
                            null,
                            null,
                            CustomMissionsPhotosWins.TYPE_HEADER,
                            getString(R.string.po_missions_photos_win_missions)
                        )
                    )
                    for (photo in (photosUserResponse.results
                        ?: throw NullPointerException())
                    ) {
                        listCustomMission?.add(
                            CustomMissionsPhotosWins(
                                null,
                                photo,
                                CustomMissionsPhotosWins.TYPE_ITEM_PHOTO,
                                null
                            )
                        )

                    }
                    // First load builds the adapter and grid; later loads hand the rebuilt list to
                    // the existing adapter.
                    if (adapterMissionsPhotos == null || listCustomMission == null) {
                        val context = requireContext()

                        adapterMissionsPhotos = CustomMissionsPhotosWinsAdapter(
                            listCustomMission,
                            context,
                            isMyPortfolio
                        )
                        val manager = GridLayoutManager(context, 3)
                        // Headers and mission rows take all three spans and photos one, so photos
                        // tile three per row while other rows stretch full width.
                        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                return if (adapterMissionsPhotos?.getItemViewType(position) == CustomMissionsPhotosWins.TYPE_HEADER || adapterMissionsPhotos?.getItemViewType(
                                        position
                                    ) == CustomMissionsPhotosWins.TYPE_ITEM_MISSION
                                ) {
                                    3
                                } else 1
                            }
                        }

                        // With 10 children on screen, first fully visible position 25 and 40
                        // items, 10 + 25 >= 40 - 5 starts a load.
                        // findFirstCompletelyVisibleItemPosition gives -1 when no item is fully
                        // visible.
                        view!!.findViewById<RecyclerView>(R.id.po_userMission_lisrCustom_RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)
                                if (!loading) {
                                    visibleItemCount = manager.childCount
                                    totalItemCount = manager.itemCount
                                    pastVisibleItems = manager.findFirstCompletelyVisibleItemPosition()
                                    if (visibleItemCount + pastVisibleItems >= totalItemCount - 5) {
                                        getNextMissionPhotos()
                                    }
                                }
                            }
                        })

                        view!!.findViewById<RecyclerView>(R.id.po_userMission_lisrCustom_RecyclerView)
                            .layoutManager = manager
                        view!!.findViewById<RecyclerView>(R.id.po_userMission_lisrCustom_RecyclerView).adapter =
                            adapterMissionsPhotos

                        adapterMissionsPhotos?.notifyDataSetChanged()
                    } else {
                        adapterMissionsPhotos?.apply {
                            changeCustomMissionsPhotosWins(listCustomMission!!)
                        }
                        adapterMissionsPhotos?.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(call: Call<PhotosUserResponse>?, t: Throwable?) {
                loading = false

            }

        })
    }

    /**
     * Fetches the page named by the last response's currentPage, only while isHaveNextPage holds,
     * and appends its photos without headers.
     */
    internal fun getNextMissionPhotos() {
        loading = true
        val session = SessionDordevik.getSession(context)
        val authorizacion = "token " + session.token

        if (photosUserResponse.isHaveNextPage) {
            val call = HttpDordevikApiAdapter.apiService.GetPhotosUserMissions(
                authorizacion,
                user?.id_user.toString(),
                photosUserResponse.currentPage
            )
            call.enqueue(object : Callback<PhotosUserResponse> {
                override fun onResponse(
                    call: Call<PhotosUserResponse>?,
                    response: Response<PhotosUserResponse>?
                ) {
                    loading = false
                    if (response!!.isSuccessful) {
                        // Replacing the stored response moves the page cursor forward for the next
                        // call.
                        photosUserResponse = response.body() ?: throw NullPointerException()
                        photosUserResponse.setPaginationPhotosUser()
                        photosUserResponse.results
                        var lastPos = 0
                        // Where new rows start: with 14 rows and 12 new photos the adapter hears
                        // of inserts at 14 through 25.
                        lastPos = listCustomMission?.size ?: 0
                        val origSize = lastPos
                        val photosSizeAdded = photosUserResponse.results?.size
                        for (photo in (photosUserResponse.results ?: throw NullPointerException())) {
                            val customMission = CustomMissionsPhotosWins(
                                null,
                                photo,
                                CustomMissionsPhotosWins.TYPE_ITEM_PHOTO,
                                null
                            )
                            listCustomMission?.add(customMission)
                        }
                        adapterMissionsPhotos?.apply {
                            changeCustomMissionsPhotosWins(
                                listCustomMission!!
                            )

                        }
                        if (adapterMissionsPhotos != null) adapterMissionsPhotos?.notifyItemRangeInserted(
                            origSize,
                            photosSizeAdded!!
                        )
                        loading = false
                    }
                }

                override fun onFailure(call: Call<PhotosUserResponse>?, t: Throwable?) {
                    loading = false
                }
            })
        }
    }

}
