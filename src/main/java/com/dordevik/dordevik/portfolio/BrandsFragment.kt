/*
 * Shows a user's brands as a horizontal list and, in a three-column grid, the photos of the
 * selected brand, loading more pages as the grid scrolls. Once the activity exists, it reads the
 * user and the own-portfolio flag from the arguments and fetches the brands. The brand response
 * picks the first brand and requests the first photo page. Brand clicks and, in one's own
 * portfolio, a status spinner change idBrand or statusFilter and reload page one, while scrolling
 * near the end appends the next page. The shared loading flag keeps the scroll listener from
 * starting a request while another photo request is running.
 */
package com.dordevik.dordevik.portfolio

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.Enumerator.BrandsErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.cappturebrand.CapptureYourBrandActivity
import com.dordevik.dordevik.cappturebrand.PhotosBrandsAdapter
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.ListBrandsResponse
import com.dordevik.dordevik.models.ListPhotosBrandsResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.PhotoBrand
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.gson.GsonBuilder

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BrandsFragment : Fragment() {
    /**
     * Set in onActivityCreated; the brand callback ignores responses while it is null.
     */
    private var activity: Activity? = null
    private var user: MyUserDataResponse? = null
    /**
     * Read from the arguments. It picks the own-portfolio photo endpoint, keeps the status spinner
     * visible and enables the empty-state button.
     */
    var isMyPortfolio = false

    private var spinnerFilterPhotos: Spinner? = null
    private var brandPhotosRecyclerView: RecyclerView? = null
    private var adapterPhotos: PhotosBrandsAdapter? = null
    var emptyLayout: ConstraintLayout? = null
    var brandsLayout: ConstraintLayout? = null
    var foundBrandEditText: EditText? = null
    var brandsRecyclerView: RecyclerView? = null
    /**
     * Brands in the horizontal list. After a load without a search name, index 0 holds an extra
     * "all" entry with id 0.
     */
    internal var listBrands: ArrayList<BrandsResponse> = ArrayList()
    /**
     * Photos behind the grid. Assigned on the first successful getPhotosBrands response, then
     * extended by getNextPhotosBrands.
     */
    private lateinit var listPhotosBrands: ArrayList<PhotoBrand>
    /**
     * Status query value chosen in the spinner: null for position 0, "active" for 1, "selected"
     * for 2.
     */
    private var statusFilter: String? = null
    /**
     * Id of the selected brand as a string, or null when the entry with id 0 is selected, so no
     * brand is sent.
     */
    internal var idBrand: String? = null
    var adapterBrands: ListUserBrandsAdapter? = null
    var titleNoPhotoTextView: TextView? = null
    var descriptionNoBrandsTextView: TextView? = null
    var goToBrandsTextView: TextView? = null
    /**
     * Last photo page received; its isHaveNextSearchPhotos and currentPage drive the next page
     * request.
     */
    private lateinit var responsePhotos: ListPhotosBrandsResponse
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    var pastVisiblesItems: Int = 0
    /**
     * Starts true so the scroll listener does nothing until the first page arrives; set true when
     * a photo request starts and false when it ends.
     */
    var loading = true
    /**
     * Taken from user in getUserBrands, or 0 without a user; sent as a string to every endpoint.
     */
    private var idUser: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_brands, container, false)
    }

    /**
     * Setup runs here because getAllViews finds views through view, which exists only after
     * onCreateView has returned. Without arguments none of the listeners or requests below are set
     * up.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity = getActivity()
        val arguments = arguments
        if (arguments != null) {
            user = arguments.getParcelable("User")
            isMyPortfolio = arguments.getBoolean("isMyPortfolio")

            getAllViews()
            // All content stays hidden until the brand response decides between the brand list and
            // the empty state.
            hideViews()
            brandsRecyclerView?.setHasFixedSize(true)
            val manager = GridLayoutManager(

                this.context,
                3
            )
            // Photos use the three-column grid; its manager is also read by the scroll listener
            // below.
            brandPhotosRecyclerView?.layoutManager = manager
            brandPhotosRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Example: 12 attached children, first completely visible item at 30 and 45
                    // items give 12 + 30 = 42 ≥ 40, so the next page is asked for. The loading
                    // check stops repeated requests while one is pending.
                    if (!loading) {
                        visibleItemCount = manager.childCount
                        totalItemCount = manager.itemCount
                        pastVisiblesItems = manager.findFirstCompletelyVisibleItemPosition()
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount - 5)
                            getNextPhotosBrands()
                    }
                }
            })

            // A null name lists every brand and adds the "all" entry, so photos start unfiltered
            // by brand.
            getUserBrands(null)
            setVisibleViewsByState()
            setInfoByStates()
            // Any of these keyboard actions runs a brand search on the typed text.
            foundBrandEditText?.setOnEditorActionListener { view, action, _ ->
                if (action == EditorInfo.IME_ACTION_SEARCH || action == EditorInfo.IME_ACTION_DONE || action == EditorInfo.IME_ACTION_GO || action == EditorInfo.IME_ACTION_NEXT || EditorInfo.IME_ACTION_NEXT == action) {
                    val str = foundBrandEditText?.text.toString()
                    // Characters up to the space code are trimmed; blank input becomes null, which
                    // reloads the full list with the "all" entry.
                    val result = str.trim { it <= ' ' }
                    getUserBrands(
                        if(result == "") null else result
                    )
                    // Dropping focus and hiding the keyboard shows the results without the
                    // keyboard covering them.
                    if (view != null) {
                        view.clearFocus()
                        val imm = getActivity()?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
                // Returning false lets the editor also run its default handling for the action.
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * Every lookup goes through the fragment's view, so it must run after onCreateView has
     * inflated the layout.
     */
    private fun getAllViews() {
        brandsRecyclerView =
            view?.findViewById<View>(R.id.po_my_brands_listBrands_recylcerView) as RecyclerView?
        brandPhotosRecyclerView =
            view?.findViewById<View>(R.id.po_my_brands_listbrandPhotos_recylcerView) as RecyclerView?
        foundBrandEditText =
            view?.findViewById<View>(R.id.po_my_brands_found_editText) as EditText?
        brandsLayout =
            view?.findViewById<View>(R.id.po_my_brands_layout) as ConstraintLayout?
        emptyLayout =
            view?.findViewById<View>(R.id.po_my_brands_empty_layout) as ConstraintLayout?
        spinnerFilterPhotos =
            view?.findViewById<View>(R.id.po_my_brands_filterPhotos_spinner) as Spinner?
        titleNoPhotoTextView =
            view?.findViewById<View>(R.id.po_my_brands_titleNoPhoto_textView) as TextView?
        descriptionNoBrandsTextView =
            view?.findViewById<View>(R.id.po_my_brands_descriptionNoBrands_textView) as TextView?
        goToBrandsTextView =
            view?.findViewById<View>(R.id.po_my_brands_goToBrands_textView) as TextView?
    }

    private fun hideViews() {
        brandsLayout?.visibility = View.GONE
        emptyLayout?.visibility = View.GONE
        goToBrandsTextView?.visibility = View.GONE
        titleNoPhotoTextView?.visibility = View.GONE
        descriptionNoBrandsTextView?.visibility = View.GONE
    }

    /**
     * The status filter applies only to the owner's photos, so other users never see the spinner.
     */
    private fun setVisibleViewsByState() {
        if (!isMyPortfolio)
            spinnerFilterPhotos?.visibility = View.GONE
    }

    /**
     * The spinner order follows the photos_brands_filter array. Every selection sets statusFilter
     * and reloads page one through getPhotosBrands.
     */
    private fun setInfoByStates() {
        if (isMyPortfolio) {
            val adapter = ArrayAdapter.createFromResource(
                getActivity()!!,
                R.array.photos_brands_filter,
                R.layout.dordevik_spinner_item
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerFilterPhotos?.adapter = adapter
            spinnerFilterPhotos?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                    when (position) {
                        0 -> statusFilter = null
                        1 -> statusFilter = "active"
                        2 -> statusFilter = "selected"
                    }
                    getPhotosBrands()
                }

                // Keeping the previous filter is enough when nothing is selected.
                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }
        }
    }

    /**
     * Requests the page after the stored one and appends it to the grid. When the stored response
     * reports no further pages nothing is sent and loading stays true, so scrolling triggers no
     * more requests until getPhotosBrands runs again.
     */
    fun getNextPhotosBrands() {
        loading = true
        val sessionDordevik = SessionDordevik.getSession(context)
        val token = "Token " + sessionDordevik.token
        var call: Call<ListPhotosBrandsResponse>

        // The page number is the currentPage of the stored response, read after
        // setPaginationPhotosBrands ran on it.
        if (responsePhotos.isHaveNextSearchPhotos) {
            if (isMyPortfolio)
                // Here a null filter or brand is sent as an empty string, while getPhotosBrands
                // passes the nulls through.
                call = HttpDordevikApiAdapter.apiService.GetMyBrandPhotos(
                    token,
                    "" + idUser,
                    statusFilter?:"",
                    idBrand?:"",
                    responsePhotos.currentPage
                )
            else
                call = HttpDordevikApiAdapter.apiService.GetUserBrandPhotos(
                    token,
                    "" + idUser,
                    idBrand,
                    responsePhotos.currentPage
                )

            call.enqueue(object : Callback<ListPhotosBrandsResponse> {
                override fun onResponse(
                    call: Call<ListPhotosBrandsResponse>,
                    response: Response<ListPhotosBrandsResponse>
                ) {
                    loading = false
                    if (response.isSuccessful) {
                        loading = false
                        val listPhotosBrandsResponse = response.body()
                        if (listPhotosBrandsResponse != null) {
                            // The new response replaces the stored one so the next scroll reads
                            // its page values.
                            responsePhotos = listPhotosBrandsResponse
                            responsePhotos.setPaginationPhotosBrands()
                            // New photos go after the existing ones. For example, 30 shown and 15
                            // received notify an insert of 15 items starting at position 30.
                            val listPhotosBrandsCopy = ArrayList<PhotoBrand>(responsePhotos.results)
                            val last = listPhotosBrands.size
                            val newitems = listPhotosBrandsCopy.size
                            for (photoBrand in listPhotosBrandsCopy)
                                listPhotosBrands.add(photoBrand)
                            adapterPhotos?.ChangeTbPhotos(listPhotosBrands)
                            adapterPhotos?.notifyItemRangeInserted(last, newitems)
                        }
                    } else {
                        // A detached fragment cannot reach resources or show dialogs, so the error
                        // is dropped.
                        if (!isAdded) return
                        val gson = GsonBuilder().create()
                        var generalResponse = GeneralResponse()
                        try {
                            loading = false
                            // Server errors (status 500 and up) get a short connection toast;
                            // other errors are parsed from the error body.
                            if (response.raw().code() >= 500) {
                                val message = resources.getString(R.string.connection_error)
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                            } else {
                                val error = response.errorBody()
                                generalResponse = gson.fromJson(
                                    error?.string(), GeneralResponse::class.java
                                )
                                UtilitiesDordevik.alertProgressDialogDismiss(
                                    context!!
                                )
                                val title = getString(R.string.l_loginmail_verify)
                                val textButtonPositive = getString(R.string.l_loginmail_verifyok)
                                // The type field of the parsed error body is mapped through
                                // BrandsErrors to a string resource shown in the dialog.
                                val error_message =
                                    BrandsErrors.getBrandsErrorsById(
                                        generalResponse.getType()
                                    )
                                val description = getString(error_message.detail)
                                UtilitiesDordevik.alertDialogShowPositive(
                                    context!!,
                                    title,
                                    description,
                                    textButtonPositive,
                                    null
                                )
                            }
                        } catch (e: IOException) {
                            // Reading the error body can throw IOException; that case falls back
                            // to the connection toast.
                            e.printStackTrace()
                            val message = resources.getString(R.string.connection_error)
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        }
                    }
                }

                // A transport failure only clears loading, so a later scroll can try again.
                override fun onFailure(call: Call<ListPhotosBrandsResponse>, t: Throwable) {
                    loading = false
                }
            })
        }
    }

    /**
     * Fetches the user's brands, filtered by name when nameBrand is given. This sets up the brand
     * list and starts the first photo load.
     */
    private fun getUserBrands(nameBrand: String?) {
        val sessionDordevik = SessionDordevik.getSession(context)
        val token = "token " + sessionDordevik.token
        // idUser is set before any photo request because photos are only requested from this
        // callback or later.
        idUser = if (user != null) user!!.id_user else 0
        val call = HttpDordevikApiAdapter.apiService.GetUserBrands(
            token,
            "" + idUser,
            nameBrand
        )
        call.enqueue(object : Callback<ListBrandsResponse?> {
            override fun onResponse(
                call: Call<ListBrandsResponse?>,
                response: Response<ListBrandsResponse?>
            ) {
                if (response.isSuccessful) {
                    // A response that arrives after the fragment is detached is ignored.
                    if (activity == null || !isAdded)
                        return

                    // Continues only when results exist and hold at least one brand.
                    if (response.body()?.results != null && response.body()?.results?.size?:0 > 0) {
                        brandsLayout?.visibility = View.VISIBLE
                        listBrands = response.body()?.results!!
                        // An unfiltered list gets a selected "all" entry with id 0 at index 0.
                        // Search results instead mark their first brand selected.
                        if (nameBrand == null || nameBrand == "")
                            listBrands.add(0, BrandsResponse(0, getString(R.string.po_brands_filter_all), true))
                        else
                            listBrands[0].isSelected = true
                        adapterBrands = ListUserBrandsAdapter(
                            listBrands,
                            context!!,
                            object : ListUserBrandsAdapter.OnItemClicked {
                                // Keeps a single selection: every flag is cleared, then the
                                // clicked brand is marked and passed to the adapter with its
                                // position.
                                override fun onItemClick(view: View, pos: Int) {
                                    for(brand in listBrands)
                                        brand.isSelected = false
                                    listBrands[pos].isSelected = true
                                    adapterBrands!!.changeBrandList(listBrands, pos)

                                    // The entry with id 0 maps to null, so photos of every brand
                                    // are requested.
                                    idBrand = if (listBrands[pos].id_brand != 0) "" + listBrands[pos].id_brand else null
                                    getPhotosBrands()
                                }
                            }
                        )
                        val manager = LinearLayoutManager(getActivity())
                        manager.orientation = LinearLayoutManager.HORIZONTAL
                        brandsRecyclerView!!.layoutManager = manager
                        brandsRecyclerView!!.adapter = adapterBrands


                        // Loads photos for index 0: the "all" entry gives a null idBrand, and a
                        // search gives its first match.
                        this@BrandsFragment.idBrand =
                            if (listBrands[0].id_brand != 0) "" + listBrands[0].id_brand else null
                        this@BrandsFragment.getPhotosBrands()

                    } else {
                        // A search with no match shows a dialog and clears the field, leaving the
                        // previously shown list in place.
                        if (nameBrand != null) {
                            UtilitiesDordevik.alertDialogShowPositive(
                                context!!,
                                getString(R.string.l_firstime_verify),
                                getString(R.string.po_brands_message_not_found),
                                getString(R.string.l_register_accept),
                                null
                            )
                            foundBrandEditText?.setText("")
                        } else {
                            // Without a search name, no brands means the empty state. The owner
                            // gets a button to start CapptureYourBrandActivity, while others see a
                            // title for another user's empty portfolio.
                            emptyLayout?.visibility = View.VISIBLE
                            if (isMyPortfolio) {
                                titleNoPhotoTextView?.visibility = View.VISIBLE
                                descriptionNoBrandsTextView?.visibility = View.VISIBLE

                                goToBrandsTextView?.visibility = View.VISIBLE
                                goToBrandsTextView?.setOnClickListener {
                                    val intent = Intent(context, CapptureYourBrandActivity::class.java)
                                    startActivity(intent)
                                }
                            } else {
                                titleNoPhotoTextView?.visibility = View.VISIBLE
                                titleNoPhotoTextView?.text = getString(R.string.po_brands_title_empty_user)
                            }
                        }
                    }
                }
            }

            // A failed brand request changes nothing, so the views hidden by hideViews stay
            // hidden.
            override fun onFailure(call: Call<ListBrandsResponse?>, t: Throwable) {

            }
        })
    }

    /**
     * Requests page one with the current idBrand and, for one's own portfolio, statusFilter, then
     * replaces the grid contents. Both brand changes and spinner changes come through here.
     */
    fun getPhotosBrands() {
        loading = true
        val sessionDordevik = SessionDordevik.getSession(context)
        val token = "Token " + sessionDordevik.token
        val call = if (isMyPortfolio) HttpDordevikApiAdapter.apiService.GetMyBrandPhotos(
            token,
            "" + idUser,
            statusFilter,
            idBrand,
            null
        ) else HttpDordevikApiAdapter.apiService.GetUserBrandPhotos(
            token,
            "" + idUser,
            idBrand,
            null
        )
        call.enqueue(object : Callback<ListPhotosBrandsResponse> {
            override fun onResponse(
                call: Call<ListPhotosBrandsResponse>,
                response: Response<ListPhotosBrandsResponse>
            ) {
                loading = false
                if (response.isSuccessful) {
                    val listPhotosBrandsResponse = response.body()
                    if (listPhotosBrandsResponse != null) {
                        responsePhotos = listPhotosBrandsResponse
                        responsePhotos.setPaginationPhotosBrands()
                        // The copy lets getNextPhotosBrands append without changing the response's
                        // own list.
                        listPhotosBrands = ArrayList(responsePhotos.results)

                        // The adapter is created on the first successful response and reused
                        // afterwards, with only its list replaced.
                        if (adapterPhotos != null) {
                            adapterPhotos?.ChangeTbPhotos(listPhotosBrands)
                            adapterPhotos?.notifyDataSetChanged()
                        } else {
                            val fragmentActivity = getActivity()
                            adapterPhotos = if (fragmentActivity != null) PhotosBrandsAdapter(
                                listPhotosBrands, fragmentActivity, isMyPortfolio, 102
                            ) else null
                            brandPhotosRecyclerView?.adapter = adapterPhotos
                            adapterPhotos?.notifyDataSetChanged()

                        }
                    }
                    loading = false

                } else {
                    // Errors are handled as in getNextPhotosBrands: a toast for status 500 and up,
                    // otherwise a dialog with the mapped error text.
                    if (!isAdded) return
                    val gson = GsonBuilder().create()
                    var generalResponse = GeneralResponse()
                    try {
                        loading = false
                        if (response.raw().code() >= 500) {
                            val message = resources.getString(R.string.connection_error)
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                        } else {
                            val error = response.errorBody()
                            generalResponse = gson.fromJson(
                                error?.string(), GeneralResponse::class.java
                            )
                            UtilitiesDordevik.alertProgressDialogDismiss(
                                context!!
                            )
                            val title = getString(R.string.l_loginmail_verify)
                            val textButtonPositive = getString(R.string.l_loginmail_verifyok)
                            val error_message =
                                BrandsErrors.getBrandsErrorsById(
                                    generalResponse.getType()
                                )
                            val description = getString(error_message.detail)
                            UtilitiesDordevik.alertDialogShowPositive(
                                context!!,
                                title,
                                description,
                                textButtonPositive,
                                null
                            )
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        val message = resources.getString(R.string.connection_error)
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // A transport failure only clears loading; the grid keeps its previous contents.
            override fun onFailure(call: Call<ListPhotosBrandsResponse>, t: Throwable) {
                loading = false

            }
        })
    }
}
