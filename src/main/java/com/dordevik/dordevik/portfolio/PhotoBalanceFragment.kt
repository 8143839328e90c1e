/*
 * Shows a user's photo-sales balance in a portfolio screen. onActivityCreated finds the views,
 * hides them and builds a BalanceStatesClass from the arguments. The state then picks one of three
 * paths: static "no sold photos" content, a paged list of another user's sold photos, or the
 * owner's balance grouped into paid, pending and requested sections. Each network callback
 * rebuilds balanceState where needed and calls setVisibleViewsByState, so visibility always
 * follows the latest state. The owner's path also chains a PayPal-mail update into a cash-out
 * request, and can cancel a pending cash-out.
 */
package com.dordevik.dordevik.portfolio

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptumissions.NewMissionsActivity
import com.dordevik.dordevik.capptuviews.AlertDialogDordevik
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.models.PhotoUserBalance
import com.dordevik.dordevik.models.PhotosUserResponse
import com.dordevik.dordevik.models.UserBalanceResponse
import com.dordevik.dordevik.operation.DialogUtilities
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoBalanceFragment : Fragment() {
    /**
     * Holds the rows of the paged sold-photos list. The first page replaces it, and each later
     * page is appended to it, so it is also the adapter's backing list.
     */
    private var listPhotosUser: ArrayList<PhotoUserBalance>? = null
    /**
     * Read from the "User" parcelable argument. It gives the initial sold count and the id used by
     * cancelCashOut.
     */
    private var user: MyUserDataResponse? = null
    private var idUser = 0
    /**
     * Set only in getMyBalance's successful response. The record link and the withdraw button
     * first become visible or get listeners after that assignment, so their handlers can read it
     * without hitting an uninitialised lateinit.
     */
    lateinit var userBalance: UserBalanceResponse

    var isMyPortfolio = false

    private var titleNoPhotoTextView: TextView? = null
    private var descriptionNoPhotosTextView: TextView? = null
    private var goToMissionsTextView: TextView? = null
    private var recordTitletextView: TextView? = null
    var cancelTextView: TextView? = null

    private var withdrawEmptyButton: Button? = null

    var withdrawButton: Button? = null

    var payedRecyclerView: RecyclerView? = null


    /**
     * Adapter for the owner's balance sections. It is rebuilt on every getMyBalance response.
     */
    var payedAdapter: PhotosBalanceAdapter? = null
    /**
     * Adapter for the paged sold-photos list. It is created once on the first page, and later
     * pages reuse it.
     */
    private var photosBalanceRecordAdapter: PhotosBalanceRecordAdapter? = null
    private var notSoldPhotoConstraint: ConstraintLayout? = null
    private var soldPhotoConstraint: ConstraintLayout? = null
    var balanceState: BalanceStatesClass? = null
    private var recordTextView: TextView? = null
    /**
     * Last page response received. getNextListPhotosSoldUser reads isHaveNextPage and currentPage
     * from it, so it must be set by a first-page load before any next-page request.
     */
    private var photosUserResponse: PhotosUserResponse? = null
    /**
     * Starts true, so scrolling fetches nothing until the first page has answered.
     */
    private var loading = true
    private var pastVisibleItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    /**
     * Raw PhotoUser items of the most recent extra page, before they are wrapped as
     * PhotoUserBalance rows.
     */
    private var listPhotosUsernobalance: ArrayList<PhotoUser>? = null

    companion object {
        /**
         * Argument keys read in onCreate. The user parcelable uses the literal key "User" instead.
         */
        private var ID_USER = "idUser"
        private var IS_MY_PORTFOLIO = "isMyPortfolio"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, idUser stays 0, isMyPortfolio stays false and user stays null.
        arguments?.let {
            idUser =
                it.getInt(ID_USER)
            isMyPortfolio =
                it.getBoolean(IS_MY_PORTFOLIO)
            user = it.getParcelable("User")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Runs here, not in onCreate, because the views come from the layout inflated in
        // onCreateView, and view is only available after that.
        getViews()
        hideViews()
        // The initial state uses only the portfolio flag and whether photos_sold is above zero.
        // For example, photos_sold = 0 or a null user gives false.
        balanceState = BalanceStatesClass(isMyPortfolio, (user?.photos_sold ?: 0) > 0)
        // Only the no-sales state shows its views immediately. Every other state shows them after
        // its first network call, from setVisibleViewsByState inside the call path.
        if (BalanceStatesClass.BalanceState.HASNT_SOLD_PHOTOS == balanceState?.currentState){
            setVisibleViewsByState()
            setInfoByStates()
        } else {
            setInfoByStates()
        }

        recordTextView?.setOnClickListener{
            goToRecordsPhotosSold()
        }
        // OR-ing in UNDERLINE_TEXT_FLAG keeps the text's existing paint flags and adds an
        // underline.
        recordTextView?.paintFlags = recordTextView!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_photo_balance, container, false)
    }

    /**
     * Resets the toggled views to GONE before any state is applied. notSoldPhotoConstraint,
     * recordTitletextView and payedRecyclerView keep their layout visibility.
     */
    private fun hideViews(){
        titleNoPhotoTextView?.visibility = View.GONE
        descriptionNoPhotosTextView?.visibility = View.GONE
        goToMissionsTextView?.visibility = View.GONE
        recordTextView?.visibility = View.GONE
        withdrawButton?.visibility = View.GONE
        soldPhotoConstraint?.visibility = View.GONE
        withdrawEmptyButton?.visibility = View.GONE
        cancelTextView?.visibility = View.GONE
    }


    /**
     * Each lookup returns null if the id is missing from the inflated layout. Every later access
     * uses ?., so a missing view is skipped rather than failing.
     */
    private fun getViews() {
        notSoldPhotoConstraint = view?.findViewById(R.id.po_balance_without_sold)
        soldPhotoConstraint = view?.findViewById(R.id.po_balance_with_sold)
        payedRecyclerView = view?.findViewById(R.id.po_my_balance_list_payed)
        withdrawButton = view?.findViewById(R.id.po_my_balance_withdraw_button)
        recordTextView = view?.findViewById(R.id.po_my_balance_record_textView)
        titleNoPhotoTextView = view?.findViewById(R.id.po_balance_titleNoPhoto_textView)
        descriptionNoPhotosTextView =
            view?.findViewById(R.id.po_balance_descriptionNoPhotos_textView)
        goToMissionsTextView = view?.findViewById(R.id.po_my_balance_goToMissions_textView)
        recordTitletextView = view?.findViewById(R.id.po_my_balance_record_title_textView)
        withdrawEmptyButton = view?.findViewById(R.id.po_my_balance_withdraw_button_empty)
        cancelTextView = view?.findViewById(R.id.po_my_balance_cancel_textView)
    }


    /**
     * Makes views visible for the current state on top of the hidden baseline. Each branch only
     * turns views on or off, so it relies on hideViews having run first. When balanceState is
     * null, no branch matches and nothing changes.
     */
    fun setVisibleViewsByState() {
        if (BalanceStatesClass.BalanceState.HASNT_SOLD_PHOTOS == balanceState?.currentState) {
            notSoldPhotoConstraint?.visibility = View.VISIBLE
            // The owner gets the full empty-state prompt with a link to missions. Another viewer
            // only sees the title.
            if (isMyPortfolio) {
                titleNoPhotoTextView?.visibility = View.VISIBLE
                descriptionNoPhotosTextView?.visibility = View.VISIBLE
                goToMissionsTextView?.visibility = View.VISIBLE
                withdrawEmptyButton?.visibility = View.VISIBLE


            } else {

                titleNoPhotoTextView?.visibility = View.VISIBLE
            }
        } else if (BalanceStatesClass.BalanceState.WITHOUT_STATE == balanceState?.currentState){
            soldPhotoConstraint?.visibility = View.VISIBLE
        }else if (BalanceStatesClass.BalanceState.USER_SOLDS_PHOTOS == balanceState?.currentState){
            soldPhotoConstraint?.visibility = View.VISIBLE
            recordTitletextView?.visibility = View.VISIBLE
            withdrawButton?.visibility = View.GONE
            recordTextView?.visibility = View.GONE
        } else if (BalanceStatesClass.BalanceState.MY_LAST_SOLD_PHOTOS == balanceState?.currentState) {
            soldPhotoConstraint?.visibility = View.VISIBLE
            withdrawButton?.visibility = View.VISIBLE
            // The button is shown but disabled. Only MY_PENDING_PHOTOS enables it, and
            // getMyBalance attaches its click listener only in that state too.
            withdrawButton?.isEnabled = false
            recordTextView?.visibility = View.VISIBLE
        } else if (BalanceStatesClass.BalanceState.MY_PENDING_PHOTOS == balanceState?.currentState) {
            soldPhotoConstraint?.visibility = View.VISIBLE
            withdrawButton?.visibility = View.VISIBLE
            withdrawButton?.isEnabled = true
            // This branch only runs when balanceState matched a state, so balanceState is non-null
            // here and the elvis throw is not reached.
            recordTextView?.visibility = if (balanceState?.isHasSoldPhotos ?: throw NullPointerException()) View.VISIBLE else View.GONE
        } else if (BalanceStatesClass.BalanceState.MY_REQUESTED_PHOTOS == balanceState?.currentState) {
            soldPhotoConstraint?.visibility = View.VISIBLE
            withdrawButton?.visibility = View.VISIBLE
            withdrawButton?.isEnabled = false
            cancelTextView?.visibility = View.VISIBLE
            recordTextView?.visibility = if (balanceState?.isHasSoldPhotos ?: throw NullPointerException()) View.VISIBLE else View.GONE
        } else if (BalanceStatesClass.BalanceState.MY_REQUESTED_AND_PENDING_PHOTOS == balanceState?.currentState) {
            soldPhotoConstraint?.visibility = View.VISIBLE
            withdrawButton?.visibility = View.VISIBLE
            withdrawButton?.isEnabled = false
            cancelTextView?.visibility = View.VISIBLE
            recordTextView?.visibility = if (balanceState?.isHasSoldPhotos ?: throw NullPointerException()) View.VISIBLE else View.GONE
        }



    }

    /**
     * Starts the data work for the current state. No-sales needs no request. Another user's sold
     * photos use the paged list. Every remaining state loads the owner's balance and wires the
     * cancel link.
     */
    private fun setInfoByStates() {
        if (BalanceStatesClass.BalanceState.HASNT_SOLD_PHOTOS == balanceState?.currentState) {
            if (isMyPortfolio) {
                goToMissionsTextView?.setOnClickListener {
                    val intent = Intent(
                        requireContext(),
                        NewMissionsActivity::class.java
                    )
                    startActivity(intent)

                }

            } else {
                // Viewers of someone else's portfolio get a different empty-state title from the
                // owner.
                titleNoPhotoTextView?.text = getText(R.string.po_balance_title_empty_user)
            }
        } else if (BalanceStatesClass.BalanceState.USER_SOLDS_PHOTOS == balanceState?.currentState){
            getUserPhotosSold()


        } else {
            getMyBalance()
            cancelTextView?.setOnClickListener{
                cancelCashOut()
            }

        }
    }


    /**
     * Loads the owner's balance, derives the detailed state from which lists are non-empty, and
     * shows them as header-plus-item rows. The response is ignored when the fragment has been
     * detached meanwhile, because getString and the views need it attached.
     */
    private fun getMyBalance() {
        val session = SessionDordevik.getSession(activity)
        val accessToken = "Token " + session.token
        val call = HttpDordevikApiAdapter.apiService.GetMyBalanceUser(accessToken, "" + idUser.toString())
        call!!.enqueue(object : Callback<UserBalanceResponse?> {
            //*****OnResponse*****//
            override fun onResponse(
                call: Call<UserBalanceResponse?>,
                response: Response<UserBalanceResponse?>
            ) {
                if (response.isSuccessful) {
                    if (activity != null && isAdded) {
                        val balance = response.body()
                        if (balance != null) {
                            userBalance = balance

                            // Each flag is true when the list is non-null and has at least one
                            // entry. For example, payed with 3 items, pending null and requested
                            // empty gives (isMyPortfolio, true, false, false).
                            balanceState = BalanceStatesClass(isMyPortfolio,(userBalance.payed?.size ?: 0) > 0, (userBalance.pending?.size ?: 0) > 0, (userBalance.requested?.size ?: 0) > 0)
                            setVisibleViewsByState()
                            val listPhotosUserBalance: ArrayList<PhotoUserBalance> = ArrayList()
                            // Only the first paid item is listed under a "last sold" header. The
                            // rest are reachable through the record link.
                            if (balanceState?.currentState == BalanceStatesClass.BalanceState.MY_LAST_SOLD_PHOTOS){
                                listPhotosUserBalance.add(PhotoUserBalance(getString(R.string.po_balance_last_sold_photo),"",PhotoUserBalance.TYPE_HEADER))
                                // Marking every row TYPE_ITEM, and each header TYPE_HEADER, lets
                                // PhotosBalanceAdapter tell the two row kinds apart.
                                userBalance.payed!![0].type=PhotoUserBalance.TYPE_ITEM
                                listPhotosUserBalance.add(userBalance.payed!![0])
                            }else if (balanceState?.currentState == BalanceStatesClass.BalanceState.MY_PENDING_PHOTOS){
                                // The header amount is built from the total with ".00 USD"
                                // appended. A pending_total of 25 shows "$25.00 USD".
                                listPhotosUserBalance.add(PhotoUserBalance(getString(R.string.po_balance_pending_photos),"$" + userBalance.pending_total + ".00 USD",PhotoUserBalance.TYPE_HEADER))
                                withdrawButton!!.setOnClickListener(View.OnClickListener {
                                    // If there is no PayPal mail on file, the cash-out screen is
                                    // opened to collect one. Otherwise the stored mail is re-sent
                                    // through putEditPayPal, which then triggers postUserCashout.
                                    val paypalMail = response.body()!!.paypal_mail
                                    if (paypalMail.isNullOrEmpty()) {
                                        goToPhotosSoldCashout()
                                    } else {
                                        putEditPayPal(paypalMail)
                                    }
                                })
                                for (photoUserBalance in userBalance.pending!!) {
                                    photoUserBalance.type=PhotoUserBalance.TYPE_ITEM
                                    listPhotosUserBalance.add(photoUserBalance)
                                }

                            }else if (balanceState?.currentState == BalanceStatesClass.BalanceState.MY_REQUESTED_PHOTOS){
                                listPhotosUserBalance.add(PhotoUserBalance(getString(R.string.po_balance_requested_photos),"$" + userBalance.requested_total + ".00 USD",PhotoUserBalance.TYPE_HEADER))
                                for (photoUserBalance in userBalance.requested!!) {
                                    photoUserBalance.type=PhotoUserBalance.TYPE_ITEM
                                    listPhotosUserBalance.add(photoUserBalance)
                                }

                            } else if (balanceState?.currentState == BalanceStatesClass.BalanceState.MY_REQUESTED_AND_PENDING_PHOTOS){

                                // Pending rows come first, then requested rows, each group under
                                // its own total header.
                                listPhotosUserBalance.add(PhotoUserBalance(getString(R.string.po_balance_pending_photos),"$" + userBalance.pending_total + ".00 USD",PhotoUserBalance.TYPE_HEADER))
                                for (photoUserBalance in userBalance.pending!!) {
                                    photoUserBalance.type=PhotoUserBalance.TYPE_ITEM
                                    listPhotosUserBalance.add(photoUserBalance)
                                }

                                listPhotosUserBalance.add(PhotoUserBalance(getString(R.string.po_balance_requested_photos),"$" + userBalance.requested_total + ".00 USD",PhotoUserBalance.TYPE_HEADER))
                                for (photoUserBalance in userBalance.requested!!) {
                                    photoUserBalance.type=PhotoUserBalance.TYPE_ITEM
                                    listPhotosUserBalance.add(photoUserBalance)
                                }



                            }


                            // A new layout manager and adapter are installed on every response,
                            // replacing any earlier list.
                            val layoutManager = LinearLayoutManager(activity)
                            layoutManager.orientation = RecyclerView.VERTICAL
                            payedRecyclerView?.layoutManager = layoutManager
                            payedAdapter = activity?.let { PhotosBalanceAdapter(it, listPhotosUserBalance,true) }
                            payedRecyclerView?.adapter = payedAdapter

                        }


                    }
                }
            }

            //*****OnFailure*****//
            override fun onFailure(call: Call<UserBalanceResponse?>?, t: Throwable?) {

            }
        })
    }

    /**
     * Sets up paging for another user's sold photos. It attaches the scroll listener once, then
     * loads page one.
     */
    private fun getUserPhotosSold() {
        payedRecyclerView?.setHasFixedSize(true)
        val photosLayoutManager=LinearLayoutManager(requireContext())
        payedRecyclerView?.layoutManager =photosLayoutManager
        payedRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Skips scroll events while a request is in flight, so each page is asked for only
                // once.
                if (loading) {
                    return
                }
                visibleItemCount = photosLayoutManager.childCount
                totalItemCount = photosLayoutManager.itemCount
                // A value of -1 is returned when no item is completely visible.
                pastVisibleItems = photosLayoutManager.findFirstCompletelyVisibleItemPosition()

                // Fetches the next page when the visible window comes within 5 items of the end.
                // For example, 6 visible + first at 10 = 16 is at least 20 - 5 = 15, so a request
                // is made.
                if (visibleItemCount + pastVisibleItems >= totalItemCount - 5) {
                    getNextListPhotosSoldUser()
                }

            }
        });
        getListPhotosSoldUser()
    }

    /**
     * Loads the first page (a null page argument) and sets up the adapter. It reuses the existing
     * adapter when one exists, so a reload replaces the list instead of adding a second adapter.
     */
    private fun getListPhotosSoldUser() {
        setVisibleViewsByState()
        loading=true
        val session = SessionDordevik.getSession(requireContext())
        val accessToken = "token " + session.token
        val call = HttpDordevikApiAdapter.apiService.GetPhotosSoldUser(accessToken, "" + idUser.toString(),null)
        call!!.enqueue(object : Callback<PhotosUserResponse?> {
            override fun onResponse(
                call: Call<PhotosUserResponse?>?,
                response: Response<PhotosUserResponse?>?
            ) {
                // Cleared before the success check, so a failed status also lets scrolling request
                // again.
                loading=false
                if (response!!.isSuccessful) {
                        val body = response.body()

                    if (body!=null){
                        photosUserResponse = body
                        if (photosUserResponse?.results!=null){

                        // Converts the raw page into balance rows. This list becomes the one later
                        // pages append to.
                        listPhotosUser=PhotoUserBalance.ConvertArrayToListPhotoUserBalance(photosUserResponse!!.results!!)

                    // Called before any next-page request reads isHaveNextPage and currentPage
                    // from this response.
                    photosUserResponse?.setPaginationPhotosUser()
                                    if (photosBalanceRecordAdapter == null || photosBalanceRecordAdapter == null){
                                        if (activity!=null){
                                            photosBalanceRecordAdapter=PhotosBalanceRecordAdapter(activity!!,listPhotosUser!!,isMyPortfolio)
                                            payedRecyclerView?.adapter=photosBalanceRecordAdapter
                                            photosBalanceRecordAdapter!!.notifyDataSetChanged()


                                        }
                                    }else{

                                        photosBalanceRecordAdapter?.changePhotosBalanceRecord(listPhotosUser!!)
                                        photosBalanceRecordAdapter?.notifyDataSetChanged()
                                    }

                                }
                            }

                    }

                }

            override fun onFailure(call: Call<PhotosUserResponse?>?, t: Throwable?) {
                loading=false
            }

        })
    }

    /**
     * Appends the next page to the sold-photos list. It requires a first page to have been loaded.
     * A null photosUserResponse throws NullPointerException.
     */
    private fun getNextListPhotosSoldUser() {
        // Set before the next-page check. When there is no next page, loading stays true, so the
        // scroll listener stops asking for more.
        loading=true
        val session = SessionDordevik.getSession(requireContext())
        val accessToken = "token " + session.token
        if (photosUserResponse?.isHaveNextPage?:throw NullPointerException()){
            val call = HttpDordevikApiAdapter.apiService.GetPhotosSoldUser(accessToken, "" + idUser.toString(),photosUserResponse?.currentPage)
            call!!.enqueue(object : Callback<PhotosUserResponse?> {
                override fun onResponse(
                    call: Call<PhotosUserResponse?>?,
                    response: Response<PhotosUserResponse?>?
                ) {
                    loading=false
                    if (response!!.isSuccessful) {
                        val body = response.body()
                        if (body!=null){
                            // The new page replaces the stored response, so the next request uses
                            // this page's pagination values.
                            photosUserResponse = body
                            photosUserResponse?.setPaginationPhotosUser()

                            var listPhotosUserFaltantes = photosUserResponse?.results
                            if (listPhotosUserFaltantes!=null){
                                listPhotosUsernobalance= ArrayList<PhotoUser>(listPhotosUserFaltantes)
                                // Taking the old size before appending gives the insert position.
                                // With 20 rows and a 10-item page, it notifies an insert of 10
                                // items at position 20.
                                var lastSize=listPhotosUser?.size ?:0
                                val newDataSize:Int? =listPhotosUsernobalance!!.size
                                if (listPhotosUsernobalance!=null){
                                    for (photoUser in listPhotosUsernobalance!!){
                                        listPhotosUser?.add(PhotoUserBalance(photoUser))
                                    }
                                }

                                photosBalanceRecordAdapter?.changePhotosBalanceRecord(listPhotosUser!!)
                                photosBalanceRecordAdapter?.notifyItemRangeInserted(
                                    lastSize,
                                    newDataSize!!
                                )

                            }
                        }

                    }

                }

                override fun onFailure(call: Call<PhotosUserResponse?>?, t: Throwable?) {
                    loading=false
                }

            })
        }


    }

    private fun goToRecordsPhotosSold(){
        val intent = Intent(requireContext(), PhotosSoldRecordsActivity::class.java)
        intent.putParcelableArrayListExtra("listPhotosPayed",userBalance.payed)
        activity?.startActivity(intent)
    }

    fun goToPhotosSoldCashout(){
        val intent = Intent(requireContext(), PhotosSoldCashoutActivity::class.java)
        intent.putExtra("Pending_total",userBalance.pending_total)
        intent.putExtra("Paypal_mail",userBalance.paypal_mail)
        activity?.startActivity(intent)
    }

    /**
     * Asks the backend to cancel the pending cash-out. The id comes from the User parcelable, not
     * from idUser.
     */
    private fun cancelCashOut(){
        // Disabled until a callback returns, to prevent repeated cancel requests. Both callbacks
        // re-enable it before any other check.
        cancelTextView?.isEnabled = false
        UtilitiesDordevik.safeCloseDialog(requireContext())
        val session = SessionDordevik.getSession(requireContext())
        val accessToken = "token  " + session.token
        val call = HttpDordevikApiAdapter.apiService.DeleteUserCancelCashout(accessToken, user?.id_user.toString() + "")
        call!!.enqueue(object : Callback<GeneralResponse?> {
            override fun onResponse(
                call: Call<GeneralResponse?>?,
                response: Response<GeneralResponse?>?
            ) {
                cancelTextView?.isEnabled = true
                // The answer can come after the balance has left its screen.
                if (!isAdded) return
                UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                if (response!!.isSuccessful) {
                    val fragmentManager = activity?.supportFragmentManager
                    // The confirmation is added as a fragment over android.R.id.content with a
                    // back-stack entry. Its button reopens PortfolioActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP and finishes the current activity.
                    val cancelDialog = AlertDialogDordevik(
                        getString(R.string.po_balance_cash_out_description_Cancel),
                        getString(R.string.po_balance_cash_out_button_success),
                        getString(R.string.po_balance_cash_out_title_Cancel),
                        View.OnClickListener {
                            val intent = Intent(
                                requireContext(),
                                PortfolioActivity::class.java
                            )
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            activity?.finish()
                        })
                    fragmentManager?.beginTransaction()?.add(android.R.id.content, cancelDialog)
                        ?.addToBackStack(null)?.commit()
                } else {
                    try {
                        UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                        // An error message is shown only when ErrorBackEndManager's check on the
                        // response passes. IOException and RuntimeException from the error
                        // handling are caught and printed, so a bad error body cannot crash the
                        // callback.
                        if (ErrorBackEndManager.isNotResponseError500(
                                requireContext(),
                                response
                            )
                        ) {
                            ErrorBackEndManager.showMessageResponseError(
                                requireContext(),
                                response,
                                ErrorBackEndManager.TYPE_USER_ERRORS,
                                null
                            )
                        }
                    } catch (e: IOException) {

                        e.printStackTrace()
                    } catch (e: RuntimeException) {

                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse?>?, t: Throwable) {
                cancelTextView?.isEnabled = true
                if (!isAdded) return
                UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                Toast.makeText(requireContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Shows the PayPal alert message dialog. Its button listener does nothing beyond closing.
     */
    private fun goToMessage() {
        requireFragmentManager()?.let {
            DialogUtilities(it)
        }?.createDialogMessage(
            getString(R.string.m_messages_paypal_alert_title),
            getString(R.string.m_messages_paypal_alert_description),
            View.OnClickListener { })
    }

    /**
     * Saves the PayPal mail under a progress dialog. Only a successful save continues to
     * postUserCashout, which opens its own progress dialog.
     */
    fun putEditPayPal(payPalMail : String) {
        UtilitiesDordevik.alertProgressDialog(requireContext())
        val accessToken = "token " + SessionDordevik.getSession(context).token
        val editPaypalCall = HttpDordevikApiAdapter.apiService.PutEditPaypalMail(accessToken, idUser.toString(), payPalMail)
        editPaypalCall!!.enqueue(object: Callback<GeneralResponse?> {
            override fun onResponse(
                call: Call<GeneralResponse?>?,
                response: Response<GeneralResponse?>?
            ) {
                // requireContext throws once the fragment is detached, so each callback returns
                // first when isAdded is false.
                if (!isAdded) return
                UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                if(response!!.isSuccessful) {
                    postUserCashout()
                } else if (ErrorBackEndManager.isNotResponseError500(requireContext(), response)) {
                    ErrorBackEndManager.showMessageResponseError(requireContext(), response, ErrorBackEndManager.TYPE_USER_ERRORS, null)
                }
            }

            override fun onFailure(call: Call<GeneralResponse?>?, t: Throwable?) {
                if (!isAdded) return
                UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                val toast: Toast = Toast.makeText(this@PhotoBalanceFragment.context, getString(R.string.endpoints_error_0), Toast.LENGTH_SHORT)
                // The toast is shown only while the host activity is not finishing.
                if(!requireActivity()!!.isFinishing) {
                    toast.show()
                }
            }

        })


    }

    /**
     * Sends the cash-out request through the separate cash-out service with only the token. The
     * progress dialog is dismissed on every path once the fragment is still added.
     */
    fun postUserCashout(){
        UtilitiesDordevik.alertProgressDialog(requireContext())
        val accessToken = "token " + SessionDordevik.getSession(context).token
        val userCashoutCall = accessToken.let { HttpDordevikApiAdapter.getApiServiceCashOut().UserCashout(it) }
        userCashoutCall.enqueue(object : Callback<GeneralResponse?> {
            override fun onResponse(
                call: Call<GeneralResponse?>,
                response: Response<GeneralResponse?>
                ) {
                if (!isAdded) return
                if(response.isSuccessful) {
                    UtilitiesDordevik.alertProgressDialogDismiss( requireContext())
                    // The success dialog's button reopens PortfolioActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP. Unlike the cancel dialog, it leaves the current
                    // activity running.
                    val requestCashoutDialog: AlertDialogDordevik = AlertDialogDordevik(
                        getString(R.string.po_balance_cash_out_description_success),
                        getString(R.string.po_balance_cash_out_button_success),
                        getString(R.string.po_balance_cash_out_title_success),
                        View.OnClickListener {
                            val intent: Intent = Intent(context, PortfolioActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                        }
                    )
                    fragmentManager?.beginTransaction()?.add(android.R.id.content, requestCashoutDialog)?.addToBackStack(null)?.commit()
                } else {
                    try {
                        UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                        if(ErrorBackEndManager.isNotResponseError500(requireContext(), response)) {
                            // Cash-out errors use their own error type and pass a Runnable that
                            // opens PortfolioActivity, which ErrorBackEndManager may run.
                            ErrorBackEndManager.showMessageResponseError(
                                requireContext(),
                                response,
                                ErrorBackEndManager.TYPE_CASHOUT_ERRORS,
                                Runnable {
                                    val intent: Intent = Intent(
                                        context,
                                        PortfolioActivity::class.java
                                    )
                                    requireContext().startActivity(intent)
                                })
                        }
                    } catch (e: IOException) {

                        e.printStackTrace()
                    } catch (e: RuntimeException) {

                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse?>, t: Throwable) {
                if (!isAdded) return
                UtilitiesDordevik.alertProgressDialogDismiss(requireContext())
                val toast: Toast = Toast.makeText(this@PhotoBalanceFragment.context, getString(R.string.endpoints_error_0), Toast.LENGTH_SHORT)
                if(!requireActivity()!!.isFinishing) {
                    toast.show()
                }
            }
        })


    }


}
