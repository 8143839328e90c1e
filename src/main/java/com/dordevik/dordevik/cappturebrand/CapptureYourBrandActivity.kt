/*
 * Shows a list of brands that can be filtered by country and by name, loads it page by page from
 * the back end, and animates the header as the app bar collapses. onCreate wires the toolbar,
 * bottom navigation, header animation, scroll paging, search field and swipe refresh, then
 * requests the country catalog. When the countries arrive, SetCountryList fills the spinner, and
 * its selection callback calls getBrands for the chosen country. getBrands replaces the list with
 * the first page, and GetNextBrands appends the following page when the list is scrolled near its
 * end. The loading flag, the latest response, the filters and the list they share are held in
 * fields that these callbacks read and overwrite.
 */
package com.dordevik.dordevik.cappturebrand

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.models.CountryResponse
import com.dordevik.dordevik.models.CountryUtilities
import com.dordevik.dordevik.models.ListBrandsResponse
import com.dordevik.dordevik.operation.BottomNavigationViewHelper
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.appbar.AppBarLayout

import java.io.IOException

import kotlin.math.abs

import kotlinx.android.synthetic.main.activity_cappture_your_brand.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CapptureYourBrandActivity : AppCompatActivity() {
    /**
     * Latest page response, replaced by each successful request. GetNextBrands reads its
     * isHaveNextPage and currentPage to decide whether to fetch more and which page to ask for.
     */
    private var listBrandsResponse: ListBrandsResponse? = null
    private val context = this@CapptureYourBrandActivity
    /**
     * Starts true, so the scroll listener ignores scrolling until the first brand request has
     * answered. It is set true while a request is in flight so that scroll events do not send
     * duplicate page requests.
     */
    private var loading = true
    private val listCountry = CountryUtilities()
    /**
     * The same list object is passed to the adapter, and GetNextBrands appends later pages to it
     * in place.
     */
    private var listBrands: ArrayList<BrandsResponse>? = null
    private var adapter: BrandListAdapter? = null
    /**
     * Country id, kept as a string and sent as the country argument of GetBrandList. It is set in
     * onCreate and then overwritten by each spinner selection.
     */
    private var countryBrand: String? = null
    /**
     * Search text sent as the name argument; it is null when no name filter applies, for example
     * after a country change.
     */
    private var nameBrand: String? = null
    /**
     * These three are refreshed on each scroll event and feed the near-end check.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Set to false when a brand request returns a count of zero.
     */
    internal var isfirstTime = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cappture_your_brand)

        // When opened from a notification, that notification's id and read-form extra are reported
        // through putNotificationReed.
        if(intent.hasExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK)){
            UtilitiesDordevik.putNotificationReed(context,
                "" + intent.getIntExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK,0).toString() ,
                intent.getIntExtra(MyFcmListenerService.READ_FORM,0),null)
        }

        br_yourbrand_toolbar!!.title = "Love Brands"
      setSupportActionBar(br_yourbrand_toolbar)
        // Country id used until a spinner selection replaces it.
        countryBrand = "7"
        br_list_progressBar!!.visibility = View.GONE
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Show the introduction of the section until the user skips it
        val preferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // The introduction screen opens on top of this one each time, until the preference flag is
        // set to true.
        if(!preferences.getBoolean("brand_new_section_skip", false)){
            val goToBrandNew =  Intent(this@CapptureYourBrandActivity,BrandNewSectionActivity::class.java)
            startActivity(goToBrandNew)
        }


        //region NAV

        val bottomNavigationView = navigation
        BottomNavigationViewHelper.initializeBottomNavigationView(bottomNavigationView, this@CapptureYourBrandActivity)

        val item = bottomNavigationView.menu.findItem(R.id.menu_lobs)
        item.isChecked = true

        //endregion NAV
        br_yourbrands_add_brand_button!!.setOnClickListener {

            val goToAddBrand = Intent (context,AddNewBrandActivity::class.java)
            startActivity(goToAddBrand)
        }


        // i is zero when fully expanded and grows more negative as the bar collapses. With
        // totalScrollRange 400, maxOffsetTextview is 200 and the threshold is 100: at i = -150 the
        // collapsed title is shown, and at i = -50 the expanded title, description and icon are
        // shown.
        br_yourbrand_app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->

            val scrollRange = appBarLayout.totalScrollRange
            val maxOffsetTextview = scrollRange / 2
            val showCollapsedTitle = abs(i) >= maxOffsetTextview / 2

            if (showCollapsedTitle) {
                animationView(br_yourbrands_description_textvew!!, false)
                animationView(br_yourbrands_title_expanded_textView!!, false)
                animationView(br_yourbrands_icon_imageView!!, false)
                animationView(br_yourbrands_collased_title_textView!!, true)
            } else if (i < maxOffsetTextview) {
                animationView(br_yourbrands_description_textvew!!, true)
                animationView(br_yourbrands_title_expanded_textView!!, true)
                animationView(br_yourbrands_icon_imageView!!, true)
                animationView(br_yourbrands_collased_title_textView!!, false)
            }
        })

        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL

        br_list_RecyclerView!!.layoutManager = llm
        // Infinite scroll: near the end of the list it asks for the next page with the current
        // filters.
        br_list_RecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (loading) return
                visibleItemCount = llm.childCount
                totalItemCount = llm.itemCount
                pastVisiblesItems = llm.findFirstCompletelyVisibleItemPosition()

                // Load the next page when reaching the end of the list
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 2) {
                    // If there is no next page, loading stays false, so this call repeats on every
                    // further scroll event without sending a request.
                    GetNextBrands(countryBrand,nameBrand)
               }
            }
        })

       // Search, done, go and next actions all submit the search.
       br_foundbrand_editText!!.setOnEditorActionListener(TextView.OnEditorActionListener{ v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_GO ||
                actionId == EditorInfo.IME_ACTION_NEXT
                ) {

                // Trims whitespace and control characters at both ends and keeps the text as the
                // active name filter for paging and refresh.
                nameBrand =  br_foundbrand_editText!!.text.toString().trim { it <= ' ' }
                // Search reloads from the first page with the current country.
                getBrands(countryBrand,nameBrand)
                v!!.clearFocus()
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return@OnEditorActionListener false
            }
            false
        })

        // The spinner is filled only after this asynchronous request answers, and its selection
        // then triggers the first brand load.
        getCatalogCountries()

        // Pull to refresh reloads the first page with whatever country and name filters are
        // current.
        br_list_SwipeRefresh!!.setOnRefreshListener {
            getBrands(countryBrand,nameBrand)
        }
        br_list_SwipeRefresh!!.setColorSchemeResources(R.color.orangeDordevik, R.color.orangeDordevik, R.color.orangeDordevik)
    }


    /**
     * Fills listCountry from the catalog. On an unsuccessful response or a network failure it adds
     * a single México entry, so the spinner always gets at least one item either way.
     */
    private fun getCatalogCountries() {
        val mSession = SessionDordevik.getSession(context)
        val token = "token " + mSession!!.token


        val call = HttpDordevikApiAdapter.getApiService().GetCatalogCountries(token)
        call.enqueue(object : Callback<ArrayList<CountryResponse>> {
            override fun onResponse(call: Call<ArrayList<CountryResponse>>, response: Response<ArrayList<CountryResponse>>) {

                if (response.isSuccessful) {
                    // Assumes a successful response always carries a body.
                    val countryList = response.body()!!
                    listCountry.setElementsbyList(countryList)
                    SetCountryList()

                } else {
                    listCountry.setElement("México", "MX", 1)
                    SetCountryList()
                }
            }

            override fun onFailure(call: Call<ArrayList<CountryResponse>>, t: Throwable) {
                listCountry.setElement("México", "MX", 1)
                SetCountryList()

            }
        })

    }

    /**
     * Binds the country names to the spinner. Each selection updates the country label and id,
     * clears the search, and reloads the first page.
     */
    private fun SetCountryList() {
        val dataAdapter = ArrayAdapter(this@CapptureYourBrandActivity, R.layout.dordevik_spinner_item, listCountry.getListCountryNames()!!)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        br_yourbrands_spinner!!.adapter = dataAdapter
        br_yourbrands_spinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                br_changecountry_textview!!.text = listCountry.getCodeNameCountryByIndex(position)
                countryBrand = "" + listCountry.getIdyByIndex(position).toString()
                // Changing country drops the name filter from both the field and nameBrand, so the
                // new country's list comes back unfiltered.
                br_foundbrand_editText!!.setText("")
                nameBrand = null
                getBrands(countryBrand,nameBrand)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        // Preselects México by name; if it is not in the list, getPositionItem returns 0 and the
        // first country is chosen.
        br_yourbrands_spinner!!.setSelection(getPositionItem(br_yourbrands_spinner!!, "México"))

    }


    /**
     * Loads the first page, with a null page argument, and replaces the whole list. It also clears
     * the progress bar and the refresh spinner on every outcome.
     */
    private fun getBrands(country: String?,name: String?) {
        loading = true
        br_list_progressBar!!.visibility = View.VISIBLE

        val mSession = SessionDordevik.getSession(context)
        val token = "Token " + mSession!!.token

        val call = HttpDordevikApiAdapter.getApiService().GetBrandList(token,country,name,null)
        call.enqueue(object : Callback<ListBrandsResponse> {
            override fun onResponse(call: Call<ListBrandsResponse>, response: Response<ListBrandsResponse>) {

                br_list_progressBar!!.visibility = View.GONE
                loading = false
                br_list_SwipeRefresh!!.isRefreshing = false

                if (response.isSuccessful) {
                    listBrandsResponse = response.body()

                    // An empty result swaps the list for the placeholder text, and any other count
                    // shows the list again.
                    if(listBrandsResponse!!.count == 0){
                        isfirstTime = false
                        br_placeholder_textView!!.visibility = android.view.View.VISIBLE
                        br_list_RecyclerView!!.visibility = android.view.View.GONE
                    }else{
                        br_list_RecyclerView!!.visibility = android.view.View.VISIBLE
                        br_placeholder_textView!!.visibility = android.view.View.GONE
                    }
                    // Called on each response before its results are read, here and in
                    // GetNextBrands.
                    listBrandsResponse!!.setPaginationBrands()
                    listBrands = listBrandsResponse!!.results


                        // After the first load the adapter is kept and only given the new list,
                        // then fully redrawn.
                        if(adapter != null){
                            adapter!!.ChangeBrandList(listBrands!!)
                            adapter!!.notifyDataSetChanged()

                        }else{
                            adapter = BrandListAdapter(context, listBrands)
                            br_list_RecyclerView!!.adapter = adapter
                            adapter!!.notifyDataSetChanged()
                        }

                } else {
                    try {
                        loading = false
                        // A message is shown only when isNotResponseError500 returns true. An
                        // IOException from either call is reported as a connection error toast.
                        if (ErrorBackEndManager.isNotResponseError500(context, response))
                            ErrorBackEndManager.showMessageResponseError(context, response, ErrorBackEndManager.TYPE_BRANDS_ERRORS, null)

                    } catch (e: IOException) {
                        e.printStackTrace()
                        val errorConnect = resources.getString(R.string.connection_error)
                        Toast.makeText(applicationContext, errorConnect, Toast.LENGTH_LONG).show()

                    }

                }
            }


            override fun onFailure(call: Call<ListBrandsResponse>, t: Throwable) {
                loading = false
                br_list_progressBar!!.visibility = View.GONE
                br_list_SwipeRefresh!!.isRefreshing = false

                val errorConnect = resources.getString(R.string.connection_error)
                Toast.makeText(applicationContext, errorConnect, Toast.LENGTH_LONG).show()

            }
        })

    }


     /**
      * Appends the next page to the shown list. It is reached only from the scroll listener, which
      * is gated by loading.
      */
     private fun GetNextBrands(country: String?,name: String?) {
        val mSession = SessionDordevik.getSession(context)
        val token = "Token " + mSession!!.token
         // Without a further page no request is sent, and loading and the progress bar stay as they are.
         if(listBrandsResponse!!.isHaveNextPage){
             loading = true
             br_list_progressBar!!.visibility = View.VISIBLE
             // The page number comes from the previous response's currentPage, and the same
             // filters are passed as for the first page.
             val call = HttpDordevikApiAdapter.getApiService().GetBrandList(token,country,name,listBrandsResponse!!.currentPage)
             call.enqueue(object : Callback<ListBrandsResponse> {
                 override fun onResponse(call: Call<ListBrandsResponse>, response: Response<ListBrandsResponse>) {

                     br_list_progressBar!!.visibility = View.GONE
                     loading = false

                     if (response.isSuccessful) {
                         listBrandsResponse = response.body()
                         listBrandsResponse!!.setPaginationBrands()
                         // Copies the results before adding them, so the list shown keeps its own
                         // elements.
                         val nextlist = ArrayList(listBrandsResponse!!.results!!)
                         // Size captured before appending, so the inserted range is right. For
                         // example, 20 shown plus 10 new gives an insert at 20 with a count of 10,
                         // and only those rows are bound.
                         val currentSize = listBrands!!.size
                         val extraItemsSize = nextlist.size

                         for(brand in nextlist) {
                             listBrands!!.add(brand)
                         }

                         adapter!!.ChangeBrandList(listBrands!!)
                         adapter!!.notifyItemRangeInserted(currentSize,extraItemsSize)
                         loading  = false
                     } else {
                         try {
                             loading = false
                             if (ErrorBackEndManager.isNotResponseError500(context, response))
                                 ErrorBackEndManager.showMessageResponseError(context, response, ErrorBackEndManager.TYPE_BRANDS_ERRORS, null)

                         } catch (e: IOException) {
                             e.printStackTrace()
                             val errorConnect = resources.getString(R.string.connection_error)
                             Toast.makeText(applicationContext, errorConnect, Toast.LENGTH_LONG).show()

                         }

                     }
                 }



                 override fun onFailure(call: Call<ListBrandsResponse>, t: Throwable) {
                     loading = false
                     br_list_progressBar!!.visibility = View.GONE
                     val errorConnect = resources.getString(R.string.connection_error)
                     Toast.makeText(applicationContext, errorConnect, Toast.LENGTH_LONG).show()

                 }
             })
         }


    }



    /**
     * Metodo que realiza las aramciones de los titulos al contraer el AppbarLayout
     *
     * @param view        es la vista a la cual se le aplica la animación
     * @param isVisible   indica si es visible o no
     */
    private fun animationView(view: View, isVisible: Boolean) {
        // Each call starts a new 300 ms animation on the view and replaces its listener. Since the
        // offset listener calls this on every offset change, only the last call's visibility is
        // applied when the animation ends, and a hidden view ends up GONE.
        view.animate()
            .translationY(0f)
            .alpha(if (isVisible) 1.0f else 0.0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isVisible)
                        view.visibility = View.VISIBLE
                    else
                        view.visibility = View.GONE
                }
            })
    }

    companion object {

        /**
         * Case-insensitive linear scan over the items' toString values. The last match wins, and 0
         * is returned when there is no match, which cannot be told apart from a match at the first
         * position.
         */
        fun getPositionItem(spinner: Spinner, value: String): Int {
            var index = 0
            for (i in 0 until spinner.count) {
                if (spinner.getItemAtPosition(i).toString().equals(value, ignoreCase = true)) {
                    index = i
                }
            }
            return index
        }
    }
}
