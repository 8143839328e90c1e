/*
 * Shows a paged, searchable list of missions. onCreate wires the bottom navigation,
 * pull-to-refresh, the search toggle and the keyboard search action, then calls fetchListMissions.
 * That call replaces listMissions with the first page from GetMissionsList and creates or
 * refreshes the MissionsAdapter. A scroll listener calls getNextListMissions near the end of the
 * list, which appends the next page to the same listMissions and notifies only the inserted range.
 * Both requests share the loading flag, which blocks the scroll listener while a request is in
 * flight, and both send titleToSearch, which showMissionsResults sets or clears.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.ListMissionsResponse
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.operation.BottomNavigationViewHelper
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.bottomnavigation.BottomNavigationView

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewMissionsActivity : AppCompatActivity() {

    /**
     * Holds this activity so listeners and callbacks can pass it wherever a Context is needed.
     */
    var context: NewMissionsActivity = this
    /**
     * Null until the first successful response; getNextListMissions reads its isHaveNextPage and
     * currentPage.
     */
    var missionsResponse: ListMissionsResponse? = null

    var isSearchMode: Boolean = false
    private var titleToSearch: String? = null

    /**
     * These three values are rewritten on every scroll event and only used to decide whether to
     * load the next page.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Starts true so scroll events before the first response cannot request a next page; each
     * request sets it true and each callback sets it false.
     */
    var loading: Boolean = true

    /**
     * Shared with MissionsAdapter: fetchListMissions replaces it, while getNextListMissions
     * appends to it in place.
     */
    var listMissions: ArrayList<Missions> = ArrayList()
    var adapterMissions : MissionsAdapter? = null

    private var isMissionActive: String? = null
    /**
     * Built once in onCreate as "Token " plus the session token and sent as the first argument of
     * every GetMissionsList call, so it must be set before any fetch.
     */
    private lateinit var token: String

    companion object {
        const val MISSION = "mission"
        /**
         * SharedPreferences key that WhatAreTheMissionsActivity sets to true, which stops onCreate
         * from opening that intro again.
         */
        const val MISSION_WHAT_SECION_SKIP = "mission_what_section_skip"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_missions)

        BottomNavigationViewHelper.initializeBottomNavigationView(findViewById<BottomNavigationView>(R.id.po_navigation), context)

        FirebaseDordevik.ScreenNameMissions (context)

        // When launched from a notification, marks it read from the intent extras; a missing int
        // extra falls back to 0.
        if (intent.hasExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK)) {

            UtilitiesDordevik.putNotificationReed(context, ""+intent.getIntExtra(MyFcmListenerService.ID_NOTIFICATION_DORDEVIK,0).toString(), intent.getIntExtra(MyFcmListenerService.READ_FORM,0), intent.extras)
        }

        findViewById<BottomNavigationView>(R.id.po_navigation).menu.findItem(R.id.menu_mission).setChecked(true)

        val session = SessionDordevik.getSession(context)
        token = "Token ${session.token}"

        findViewById<SwipeRefreshLayout>(R.id.m_list_swipeLayout).setOnRefreshListener {
            fetchListMissions()
        }

        // The getColor overload that takes a theme exists from API 23; the emoji no-results text
        // is also limited to that level, and older devices get the plain string.
        if (Build.VERSION.SDK_INT >= 23) {
            findViewById<SwipeRefreshLayout>(R.id.m_list_swipeLayout).setColorSchemeColors(resources.getColor(android.R.color.holo_orange_dark, null))

            findViewById<TextView>(R.id.m_list_no_results_title_TextView).text = resources.getText(R.string.m_mission_no_results)
        } else {
            findViewById<SwipeRefreshLayout>(R.id.m_list_swipeLayout).setColorSchemeColors(resources.getColor(android.R.color.holo_orange_dark))

            findViewById<TextView>(R.id.m_list_no_results_title_TextView).text = resources.getText(R.string.m_mission_no_results_no_emoji)
        }

        val preference = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
        // Defaults to false, so the intro opens on the first visit; it is started on top while
        // this activity still finishes its setup underneath.
        if (!preference.getBoolean(MISSION_WHAT_SECION_SKIP, false)) {
            startActivity(Intent(context, WhatAreTheMissionsActivity::class.java))
        }

        findViewById<ImageView>(R.id.m_list_search_button_imageView).setOnClickListener { _ ->
            isSearchMode = !isSearchMode

            // The branch is chosen by the edit field's visibility, not by isSearchMode.
            if (findViewById<EditText>(R.id.m_list_search_mission_editText).visibility == View.VISIBLE) {
                //SE PRESIONÓ LA LUPA PARA CERRAR LA BÚSQUEDA
                findViewById<EditText>(R.id.m_list_search_mission_editText).visibility = View.GONE
                findViewById<TextView>(R.id.m_list_cancel_button_textView).visibility = View.GONE
                findViewById<TextView>(R.id.m_list_toolbar_title_textView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.m_list_search_mission_imageView).visibility = View.VISIBLE

                findViewById<EditText>(R.id.m_list_search_mission_editText).requestFocus()
                hideSoftKeyboard()

                // Closing the search clears the filter: showMissionsResults("") sets titleToSearch
                // to null and reloads the full list.
                showNoResults(false)
                showMissionsResults("")
            } else {
                //SE PRESIONÓ LA LUPA PARA EMPEZAR LA BÚSQUEDA
                findViewById<EditText>(R.id.m_list_search_mission_editText).visibility = View.VISIBLE
                findViewById<TextView>(R.id.m_list_cancel_button_textView).visibility = View.VISIBLE


                // Each new search starts from an empty field, with focus and the keyboard on it.
                findViewById<EditText>(R.id.m_list_search_mission_editText).setText("")
                findViewById<EditText>(R.id.m_list_search_mission_editText).requestFocus()
                showSoftKeyboard(findViewById<EditText>(R.id.m_list_search_mission_editText))

                findViewById<TextView>(R.id.m_list_toolbar_title_textView).visibility = View.GONE
                findViewById<ImageView>(R.id.m_list_search_mission_imageView).visibility = View.GONE
            }
        }

        // Done or Search on the keyboard runs the query; returning false leaves the action
        // unconsumed, so the system's default handling still runs.
        findViewById<EditText>(R.id.m_list_search_mission_editText).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                showMissionsResults(findViewById<EditText>(R.id.m_list_search_mission_editText).text.toString())
            }
            false
        }
        // Prepares the RecyclerView before the first fetch; the adapter itself is attached later,
        // inside the fetch callback.
        setInfo()

        titleToSearch = null
        fetchListMissions()
    }

    private fun setInfo() {

        findViewById<RecyclerView>(R.id.m_list_missions).setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.m_list_missions).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.m_list_missions).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (loading) return // verifica el estado, no hace ningún nada hasta que loading sea false

                visibleItemCount = linearLayoutManager.childCount  // itemcount visibles
                totalItemCount = linearLayoutManager.itemCount  // obtener el item total
                pastVisiblesItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition() //Posicion visible
                //de cada vista en la lista en el primer item visible

                if (visibleItemCount + pastVisiblesItems >= totalItemCount - 10) {
                    // Fires when the visible window comes within 10 items of the end: for example,
                    // 5 visible from position 12 with 25 loaded gives 17 >= 15.
                    getNextListMissions()
                }
            }
        })
    }

    private fun fetchListMissions() {
        //Obtiene misiones
        loading = true
        findViewById<ProgressBar>(R.id.m_list_progressBar).visibility = View.VISIBLE

        // No page value is passed here, unlike getNextListMissions, and the result replaces
        // listMissions instead of extending it.
        HttpDordevikApiAdapter.apiService.GetMissionsList(
            token,
            null,
            titleToSearch,
            null
        ).enqueue(object : Callback<ListMissionsResponse> {
            // On failure the list keeps its current contents; only the two loading indicators are
            // cleared.
            override fun onFailure(call: Call<ListMissionsResponse>, t: Throwable) {
                loading = false
                findViewById<ProgressBar>(R.id.m_list_progressBar).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.m_list_swipeLayout).isRefreshing = false
            }

            override fun onResponse(
                call: Call<ListMissionsResponse>,
                response: Response<ListMissionsResponse>
            ) {
                // Both callbacks clear loading and the indicators before checking the result, so
                // an unsuccessful status also re-enables paging.
                loading = false
                findViewById<ProgressBar>(R.id.m_list_progressBar).visibility = View.GONE
                findViewById<SwipeRefreshLayout>(R.id.m_list_swipeLayout).isRefreshing = false

                if (response.isSuccessful) {
                    missionsResponse = response.body()
                    missionsResponse?.setPagination()

                    // The field now refers to the response's results list, and later pages are
                    // appended to that same list.
                    listMissions = missionsResponse?.results!!

                    if (listMissions.size > 0) {
                        showNoResults(false)
                    } else {
                        showNoResults(true)
                    }

                    // The adapter is created once and reused; later fetches hand it the new list
                    // and redraw every row.
                    if (adapterMissions != null) {
                        adapterMissions?.changeList(listMissions)
                        adapterMissions?.notifyDataSetChanged()
                    } else {
                        adapterMissions = MissionsAdapter(listMissions, context)
                        findViewById<RecyclerView>(R.id.m_list_missions).adapter = adapterMissions
                    }
                }
            }

        })
    }

    /**
     * Loads the page after the current one when the last response reports more, and appends it. It
     * is only called from the scroll listener while loading is false.
     */
    private fun getNextListMissions() {

        if (missionsResponse?.isHaveNextPage!!) {

            // Set before the request so repeated scroll events wait until this page arrives.
            loading = true
            findViewById<ProgressBar>(R.id.m_list_progressBar).visibility = View.VISIBLE

            // Sends the same token and title as the first fetch, plus the currentPage taken from
            // the previous response.
            HttpDordevikApiAdapter.apiService.GetMissionsList(
                token,
                null,
                titleToSearch,
                missionsResponse?.currentPage
            ).enqueue(object : Callback<ListMissionsResponse> {
                // Only the progress bar is reset here; the swipe refresh state is left alone
                // because paging is not started by a pull.
                override fun onFailure(call: Call<ListMissionsResponse>, t: Throwable) {
                    loading = false
                    findViewById<ProgressBar>(R.id.m_list_progressBar).visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<ListMissionsResponse>,
                    response: Response<ListMissionsResponse>
                ) {
                    loading = false
                    findViewById<ProgressBar>(R.id.m_list_progressBar).visibility = View.GONE
                    if (response.isSuccessful) {
                        missionsResponse = response.body()
                        missionsResponse?.setPagination()

                        val nextPage = missionsResponse?.results

                        // Records the size before appending so the insert notification starts at
                        // the first new row: with 20 rows and a 10-item page, rows 20 to 29 are
                        // reported.
                        val currentSize = listMissions.size

                        if (nextPage != null) {
                            for (item : Missions in nextPage) {
                                listMissions.add(item)
                            }
                        }

                        adapterMissions?.changeList(listMissions)
                        adapterMissions?.notifyItemRangeInserted(currentSize, nextPage?.size!!)
                    }
                }

            })
        }
    }

    /**
     * Empty text means no filter: titleToSearch becomes null, and fetchListMissions reloads the
     * first page and replaces the list.
     */
    fun showMissionsResults(wordToSearch: String) {
        titleToSearch = if (wordToSearch.isEmpty()) {
            null
        } else {
            wordToSearch
        }
        fetchListMissions()
    }

    /**
     * GONE rather than INVISIBLE, so the hidden message takes no layout space.
     */
    fun showNoResults(value: Boolean) {
        findViewById<TextView>(R.id.m_list_no_results_title_TextView).visibility = if (value) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun hideSoftKeyboard() {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (currentFocus != null) {
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    fun showSoftKeyboard(view: View) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus comes first because showSoftInput acts on the view that holds input focus.
        view.requestFocus()

        inputManager.showSoftInput(view, 0)
    }

}
