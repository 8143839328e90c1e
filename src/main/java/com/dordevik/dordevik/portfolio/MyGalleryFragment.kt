/*
 * Shows a user's photo portfolio as a three-column grid filled page by page from the API, or an
 * empty-state panel when the user has no photos. Setup runs only when the arguments carry a "User"
 * object. In that case the views are looked up, all hidden, then shown according to photos_total
 * and whether the portfolio is the viewer's own. An own portfolio gets a filter spinner whose
 * selection sets mission and status and reloads the first page, while another user's photos are
 * requested at once without filters. Scrolling near the end fetches the next page and appends it,
 * and the shared loading flag stops scroll-triggered requests while another request is running.
 */
package com.dordevik.dordevik.portfolio

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.operation.ReportPhotoAux
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.photo.NewCameraPickerActivity
import com.dordevik.dordevik.photo.PhotosUserAdapter
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyGalleryFragment : Fragment() {

    /**
     * Set from the "User" argument. Its photos_total chooses between the grid and the empty panel,
     * and its id_user goes into reportPhotoAux.
     */
    private lateinit var user: MyUserDataResponse
    /**
     * String form of the "idUser" int argument, so a missing argument gives "0". It is sent as the
     * user id in every photo request.
     */
    private lateinit var idUser: String
    /**
     * The latest page response, replaced on every successful response. Its isHaveNextPage and
     * currentPage decide whether and how getNextListPhotosUser asks for more.
     */
    private var photosUserResponse: PhotosUserResponse? = null
    /**
     * Accumulated photos shown by the adapter. A first-page load replaces it and later pages are
     * appended to it, so it must be assigned before any next-page response arrives.
     */
    private lateinit var listPhotosUser: ArrayList<PhotoUser>
    private var isMyPortfolio: Boolean = false
    private var adapter: PhotosUserAdapter? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Filter values sent only with own-portfolio requests. Both are null for spinner position 0 or
     * any position above 4.
     */
    private var mission: String? = null
    private var status: String? = null

    /**
     * Scratch values written only by the scroll listener for the near-end check.
     */
    private var visibleItemCount: Int = 0
    private var pastVisiblesItems: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Starts true, so scrolling requests nothing before the first page has answered. Every request
     * sets it to true, and the request's success or failure sets it back to false.
     */
    private var loading = true
    private var reportPhotoAux: ReportPhotoAux? = null

    private var emptyLayout: ConstraintLayout? = null
    private var galleryLayout: ConstraintLayout? = null
    private var filterLayout: ConstraintLayout? = null
    private var spinnerFilter: Spinner? = null
    private var titleEmptyTextView: TextView? = null
    private var descriptionEmptyTextView: TextView? = null
    private var goTouploadPhotoTextView: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_gallery, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        this.arguments?.apply {
            // Everything below is skipped when "User" is absent, which leaves the views in their
            // layout state and the lateinit fields unassigned. A "User" value of another type
            // makes the cast throw.
            this.get("User")?.let {
                this@MyGalleryFragment.idUser = this.getInt("idUser", 0).toString()
                this@MyGalleryFragment.isMyPortfolio = this.getBoolean("isMyPortfolio")
                this@MyGalleryFragment.user = it as MyUserDataResponse
                this@MyGalleryFragment.reportPhotoAux = ReportPhotoAux(
                    this@MyGalleryFragment.isMyPortfolio, 0,
                    this@MyGalleryFragment.user.id_user,
                    ReportPhotoAux.PORTFOLIO_GALLERY
                )
                // The order matters: the views must be found before they are hidden, and
                // everything is hidden before only the needed parts are shown again.
                getAllViews()
                hideViews()
                setVisibleViewsByState()
                setInfoByStates()
            }
        }
    }

    /**
     * Every lookup goes through the nullable view, so a missing view leaves all fields null and
     * the later ?. calls do nothing.
     */
    private fun getAllViews() {
        this.emptyLayout = this.view?.findViewById(R.id.po_my_gallery_empty_layout)
        this.galleryLayout = this.view?.findViewById(R.id.po_my_gallery_layout)
        this.filterLayout = this.view?.findViewById(R.id.po_my_gallery_filterLayout)
        this.recyclerView = this.view?.findViewById(R.id.po_my_gallery_list_photos)
        this.spinnerFilter = this.view?.findViewById(R.id.po_my_gallery_filter_spinner)
        this.titleEmptyTextView = this.view?.findViewById(R.id.po_my_gallery_titleNoPhoto_textView)
        this.descriptionEmptyTextView =
            this.view?.findViewById(R.id.po_my_gallery_descriptionNoPhotos_textView)
        this.goTouploadPhotoTextView =
            this.view?.findViewById(R.id.po_my_galley_goTouploadPhoto_textView)
    }

    /**
     * Resets every view to GONE, so setVisibleViewsByState only has to turn on what applies.
     */
    private fun hideViews() {
        this.emptyLayout?.visibility = View.GONE
        this.galleryLayout?.visibility = View.GONE
        this.filterLayout?.visibility = View.GONE
        this.recyclerView?.visibility = View.GONE
        this.spinnerFilter?.visibility = View.GONE
        this.titleEmptyTextView?.visibility = View.GONE
        this.descriptionEmptyTextView?.visibility = View.GONE
        this.goTouploadPhotoTextView?.visibility = View.GONE
    }

    private fun setVisibleViewsByState() {
        // An own portfolio with photos also shows the filter row. In the empty case, the owner
        // also sees the description and the upload link, while anyone else sees only the title.
        if (this@MyGalleryFragment.user.photos_total > 0) {
            this.galleryLayout?.visibility = View.VISIBLE
            this.recyclerView?.visibility = View.VISIBLE
            this.spinnerFilter?.visibility =
                if (this@MyGalleryFragment.isMyPortfolio) View.VISIBLE else View.GONE
            this.filterLayout?.visibility =
                if (this@MyGalleryFragment.isMyPortfolio) View.VISIBLE else View.GONE
        } else {
            this.emptyLayout?.visibility = View.VISIBLE
            if (this@MyGalleryFragment.isMyPortfolio) {
                this.titleEmptyTextView?.visibility = View.VISIBLE
                this.descriptionEmptyTextView?.visibility = View.VISIBLE
                this.goTouploadPhotoTextView?.visibility = View.VISIBLE
            } else {
                this.titleEmptyTextView?.visibility = View.VISIBLE
            }
        }
    }

    private fun setInfoByStates() {
        if (this@MyGalleryFragment.user.photos_total > 0) {
            // The spinner positions follow the order of the entries in R.array.photos_filter.
            ArrayAdapter.createFromResource(
                this@MyGalleryFragment.requireContext(),
                R.array.photos_filter,
                R.layout.dordevik_spinner_item
            ).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinnerFilter?.adapter = this
            }

            spinnerFilter?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>, view: View?,
                    position: Int, id: Long
                ) {
                    // Each entry sets one filter and clears the other: positions 1 to 3 set status
                    // to "100", "0" and "1", and position 4 sets mission to "true". Any selection
                    // then reloads from the first page.
                    when (position) {
                        1 -> {
                            this@MyGalleryFragment.mission = null
                            this@MyGalleryFragment.status = "100"
                        }
                        2 -> {
                            this@MyGalleryFragment.mission = null
                            this@MyGalleryFragment.status = "0"
                        }
                        3 -> {
                            this@MyGalleryFragment.mission = null
                            this@MyGalleryFragment.status = "1"
                        }
                        4 -> {
                            this@MyGalleryFragment.mission = true.toString()
                            this@MyGalleryFragment.status = null
                        }
                        else -> {
                            this@MyGalleryFragment.mission = null
                            this@MyGalleryFragment.status = null
                        }
                    }
                    getListPhotosUser()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

            // The grid and the scroll listener are set up only when photos_total is positive. An
            // empty portfolio never loads or pages.
            val photosLayoutManager = GridLayoutManager(context, 3)
            recyclerView?.apply {
                layoutManager = photosLayoutManager
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        if (loading) return
                        visibleItemCount = photosLayoutManager.childCount
                        totalItemCount = photosLayoutManager.itemCount
                        // For example, with 12 children, the first fully visible position at 33
                        // and 60 items, 12 + 33 = 45 ≥ 60 − 15, so the next page is requested. At
                        // position 30 the sum is 42, and nothing happens.
                        pastVisiblesItems = photosLayoutManager.findFirstCompletelyVisibleItemPosition()
                        // Load the next page before the end of the list is reached
                        if ((visibleItemCount + pastVisiblesItems) >= (totalItemCount - 15)) {
                            getNextListPhotosUser()
                        }
                    }
                })
            }
            // An own portfolio requests nothing here, so its first load comes from the spinner's
            // selection listener.
            if (!this@MyGalleryFragment.isMyPortfolio) {
                getListPhotosUser()
            }
        } else {
            if (this@MyGalleryFragment.isMyPortfolio) {
                // The upload link opens the camera picker. It is wired only for the owner, the
                // only one who sees it.
                goTouploadPhotoTextView?.setOnClickListener {
                    val intent = Intent(activity, NewCameraPickerActivity::class.java)
                    startActivity(intent)
                }
            } else {
                // For someone else's portfolio, the empty title is replaced with the text meant
                // for other users.
                titleEmptyTextView?.text =
                    resources.getString(R.string.po_gallery_title_empty_user)
            }
        }
    }

    /**
     * Loads the first page for the current filters and replaces whatever list was shown.
     */
    private fun getListPhotosUser() {
        loading = true
        val session = SessionDordevik.getSession(this@MyGalleryFragment.requireContext())
        val tokenHeader = "token " + session.token
        val call: Call<PhotosUserResponse> =
            if (this@MyGalleryFragment.isMyPortfolio) {
                HttpDordevikApiAdapter.apiService.GetMyPhotosUser(
                    tokenHeader,
                    this@MyGalleryFragment.idUser,
                    this@MyGalleryFragment.mission,
                    this@MyGalleryFragment.status,
                    null
                )
            } else{
                HttpDordevikApiAdapter.apiService.GetPhotosUser(tokenHeader, this@MyGalleryFragment.idUser, null)
            }

        call.enqueue(object : Callback<PhotosUserResponse> {
            override fun onResponse(
                call: Call<PhotosUserResponse>,
                response: Response<PhotosUserResponse>
            ) {
                // Cleared before the success check, so a failed or empty response still lets
                // scrolling try again.
                loading = false
                if (response.isSuccessful) {
                    this@MyGalleryFragment.photosUserResponse = response.body()
                    // A successful response with no body or no results leaves the current list and
                    // adapter unchanged.
                    this@MyGalleryFragment.photosUserResponse?.results?.let {
                        this@MyGalleryFragment.listPhotosUser = it
                        // Called on each accepted response before getNextListPhotosUser reads
                        // isHaveNextPage and currentPage.
                        this@MyGalleryFragment.photosUserResponse?.setPaginationPhotosUser()
                        // A filter reload reuses the existing adapter instead of building a new
                        // one, and hands it to the list, which is a new one after a view rebuild.
                        if (this@MyGalleryFragment.adapter != null) {
                            this@MyGalleryFragment.adapter?.ChangePhotosUser(it)
                            this@MyGalleryFragment.adapter?.notifyDataSetChanged()
                            this@MyGalleryFragment.recyclerView?.adapter = this@MyGalleryFragment.adapter
                        } else {
                            // The adapter is created only while the fragment is attached to an
                            // activity, which is passed to it as its context.
                            this@MyGalleryFragment.activity?.apply {
                                this@MyGalleryFragment.adapter = PhotosUserAdapter(
                                    this@MyGalleryFragment.listPhotosUser,
                                    this,
                                    this@MyGalleryFragment.isMyPortfolio,
                                    100
                                )
                                this@MyGalleryFragment.recyclerView?.adapter = this@MyGalleryFragment.adapter
                                this@MyGalleryFragment.adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }

            // Network failures are not shown to the user. They only release the loading flag.
            override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {
                loading = false
            }
        })
    }

    /**
     * Appends the next page to the list shown by the adapter.
     */
    private fun getNextListPhotosUser() {
        // Set even when no next page exists. In that case it stays true, so scrolling asks for
        // nothing more until getListPhotosUser completes a new first-page load.
        loading = true
        val session = SessionDordevik.getSession(this@MyGalleryFragment.requireContext())
        val tokenHeader = "token " + session.token
        if (this@MyGalleryFragment.photosUserResponse != null && this@MyGalleryFragment.photosUserResponse?.isHaveNextPage!!) {

            val call: Call<PhotosUserResponse> = if (this@MyGalleryFragment.isMyPortfolio) {
                // Uses the same filters as the first page and passes currentPage from the previous
                // response as the page argument.
                HttpDordevikApiAdapter.apiService.GetMyPhotosUser(
                    tokenHeader,
                    this@MyGalleryFragment.idUser,
                    this@MyGalleryFragment.mission,
                    this@MyGalleryFragment.status, this.photosUserResponse?.currentPage
                )
            } else {
                HttpDordevikApiAdapter.apiService.GetPhotosUser(
                    tokenHeader,
                    this@MyGalleryFragment.idUser, this.photosUserResponse?.currentPage
                )
            }

            call.enqueue(object : Callback<PhotosUserResponse> {
                override fun onResponse(
                    call: Call<PhotosUserResponse>,
                    response: Response<PhotosUserResponse>
                ) {
                    loading = false

                    if (response.isSuccessful) {
                        // The new response replaces the old one, so the next call uses this page's
                        // pagination values.
                        this@MyGalleryFragment.photosUserResponse = response.body()
                        this@MyGalleryFragment.photosUserResponse?.setPaginationPhotosUser()
                        this@MyGalleryFragment.photosUserResponse?.results?.let { photosList ->
                            val oldPosition = this@MyGalleryFragment.listPhotosUser.size
                            val newItems: Int = photosList.size
                            photosList.forEach {
                                this@MyGalleryFragment.listPhotosUser.add(it)
                            }
                            // The full accumulated list is passed back to the adapter before the
                            // insertion is reported.
                            this@MyGalleryFragment.adapter?.ChangePhotosUser(this@MyGalleryFragment.listPhotosUser)
                            this@MyGalleryFragment.adapter?.apply {
                                notifyItemRangeInserted(oldPosition, newItems)
                            }
                        }
                    }
                }

                // Releases the flag so a later scroll can retry the same page.
                override fun onFailure(call: Call<PhotosUserResponse>, t: Throwable) {
                    loading = false
                }
            })
        }
    }
}
