/*
 * Shows one user's followers or followings as a paged RecyclerView list. onCreateView reads the
 * user id and the list type from the arguments. onActivityCreated then sets up the list and loads
 * the first page, with type 0 giving followers and any other value followings. A scroll listener
 * asks for further pages near the end of the list, and the shared loading flag keeps a second
 * request from starting while one is in flight. The first page replaces listUsers and creates or
 * refreshes the one adapter; later pages append to listUsers, and userResponse holds the last
 * page, whose pagination fields decide the next request.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.ListMyUserDataResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FollowersFollowingsFragment : Fragment() {
    var adapterFollowers: FollowersAdapter? = null
    var userResponse: ListMyUserDataResponse? = null
    /**
     * Starts true, so scrolling is ignored until the first request's callback clears it.
     */
    var loading = true
    /**
     * Shared by both modes; the adapter is handed this list, and later pages are appended to it in
     * place.
     */
    var listUsers = arrayListOf<MyUserDataResponse>()
    lateinit var idUser: String
    var type = 0

    /**
     * These three values are overwritten on every scroll callback and are only read inside the
     * listener.
     */
    private var pastVisiblesItems: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The id arrives as an Int argument and is kept as text for the API calls; a missing key
        // gives "0".
        idUser = arguments!!.getInt("idUser", 0).toString()
        type = arguments!!.getInt("type", 0)

        return inflater.inflate(R.layout.fragment_followers_followings, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The layout manager and scroll listener are installed before the first request, so the
        // adapter set in its callback attaches to a configured list.
        setInfo()
        if (type == 0)
            getFollowers()
        else
            getFollowings()
    }

    private fun setInfo() {
        view!!.findViewById<RecyclerView>(R.id.po_follows_listFollowers).setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.po_follows_listFollowers).layoutManager = linearLayoutManager

        view!!.findViewById<RecyclerView>(R.id.po_follows_listFollowers).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (loading)//a request is already in progress
                    return

                visibleItemCount = linearLayoutManager.childCount
                totalItemCount = linearLayoutManager.itemCount
                // This is -1 when no item is completely visible, which lowers the sum used in the
                // check below.
                pastVisiblesItems = linearLayoutManager.findFirstCompletelyVisibleItemPosition()

                //para no entrar cada vez ke scroleo, por ese para que sea faltan 10 antes de terminar
                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount - 10) {
                    // With 30 items loaded, 8 on screen and item 12 the first fully visible, 8 +
                    // 12 = 20 reaches 30 - 10, so the next page is requested. A list of 10 or
                    // fewer items requests on any scroll once loading is false.
                    if (type == 0)
                        getNextFollowers()
                    else
                        getNextFollowings()
                }
            }
        })
    }

    private fun getFollowers() {
        loading = true
        val session = SessionDordevik.getSession(activity)
        // The Authorization value is the word "token" plus the stored session token.
        val token = "token " + session.token.toString()
        // A null page argument asks for the first page.
        HttpDordevikApiAdapter.getApiService().GetUserFollowers(
                token,
                idUser.toString(), null

        ).enqueue(object : Callback<ListMyUserDataResponse> {

            override fun onResponse(
                    call: Call<ListMyUserDataResponse>,
                    response: Response<ListMyUserDataResponse>?
            ) {
                // Cleared before the success check, so an unsuccessful HTTP status still lets a
                // later scroll try again.
                loading = false
                if (response?.isSuccessful!!) {
                    userResponse = response.body()
                    // The stored page is prepared here because getNextFollowers later reads
                    // isHaveNextPage and currentPage from it.
                    userResponse?.setPaginationMyUserData()

                    if (response.body()!!.results != null) {
                        //list followers
                        listUsers = response.body()!!.results!!

                        // An existing adapter is given the new list and reattached. Otherwise an
                        // adapter is created only while the fragment still has an activity, since
                        // the callback can arrive after the fragment is detached.
                        if (adapterFollowers != null) {

                            adapterFollowers?.ChangeListUser(listUsers)
                            adapterFollowers?.notifyDataSetChanged()
                            view?.findViewById<RecyclerView>(R.id.po_follows_listFollowers)?.adapter = adapterFollowers
                        } else {
                            if (activity != null) {
                                adapterFollowers = FollowersAdapter(activity as Context, listUsers, false)

                                view?.findViewById<RecyclerView>(R.id.po_follows_listFollowers)?.adapter = adapterFollowers
                            }
                        }
                    }
                }
            }

            // Network failures only clear the flag; nothing is shown and the list keeps its
            // contents.
            override fun onFailure(call: Call<ListMyUserDataResponse>?, t: Throwable?) {
                loading = false
            }
        })
    }

    private fun getNextFollowers() {
        loading = true
        val session = SessionDordevik.getSession(activity)
        val token = "token " + session.token.toString()

        // This relies on userResponse from an earlier page; the scroll listener only gets here
        // after the first callback has cleared loading.
        if (userResponse?.isHaveNextPage!!) {
            // The page value stored from the last response is sent as the page argument.
            HttpDordevikApiAdapter.getApiService().GetUserFollowers(
                    token,
                    idUser.toString(), userResponse?.currentPage

            ).enqueue(object : Callback<ListMyUserDataResponse> {

                override fun onResponse(
                        call: Call<ListMyUserDataResponse>,
                        response: Response<ListMyUserDataResponse>?
                ) {
                    loading = false
                    if (response?.isSuccessful!!) {
                        userResponse = response?.body()
                        userResponse?.setPaginationMyUserData()

                        val nextItemList = userResponse?.results//los prox items de la prox pagina
                        // The size before appending is the start index for the insert notice. For
                        // example, 20 existing rows plus 15 new ones give an insert at 20 with a
                        // count of 15.
                        val previousListSize = listUsers.size
                        val nextItemsSize = nextItemList?.size
                        //los agrego al viejo, no a la lista de arriba
                        if (nextItemList != null) {
                            for (ele in nextItemList)
                                listUsers.add(ele)
                        }


                        // The same list object is passed again, now holding the appended rows.
                        adapterFollowers?.ChangeListUser(listUsers)

                        if (adapterFollowers != null) {

                            // Notifying only the new range keeps the rows already shown in place
                            // rather than rebinding the whole list.
                            adapterFollowers?.notifyItemRangeInserted(previousListSize, nextItemsSize!!)

                        }
                    }
                }

                override fun onFailure(call: Call<ListMyUserDataResponse>?, t: Throwable?) {
                    loading = false
                }
            })
        } else {
            //se cargaron todos los que tenia q cargar
            loading = false
        }

    }

    /**
     * Same steps as getFollowers, but it calls GetUserFollowings; both modes share
     * adapterFollowers and listUsers.
     */
    private fun getFollowings() {
        loading = true
        val session = SessionDordevik.getSession(activity)
        val token = "token " + session.token.toString()
        HttpDordevikApiAdapter.getApiService().GetUserFollowings(
                token,
                idUser.toString(), null

        ).enqueue(object : Callback<ListMyUserDataResponse> {

            override fun onResponse(
                    call: Call<ListMyUserDataResponse>,
                    response: Response<ListMyUserDataResponse>?
            ) {
                loading = false
                // As with followers, loading was cleared first, so an unsuccessful status still
                // allows a retry.
                if (response?.isSuccessful!!) {
                    userResponse = response.body()
                    userResponse?.setPaginationMyUserData()

                    if (response.body()!!.results != null) {
                        //list followings
                        listUsers = response.body()!!.results!!

                        // The adapter is reused when present; otherwise it is created only while
                        // an activity is attached.
                        if (adapterFollowers != null) {

                            adapterFollowers?.ChangeListUser(listUsers)
                            adapterFollowers?.notifyDataSetChanged()
                            view?.findViewById<RecyclerView>(R.id.po_follows_listFollowers)?.adapter = adapterFollowers
                        } else {
                            if (activity != null) {
                                adapterFollowers = FollowersAdapter(activity as Context, listUsers, false)

                                view?.findViewById<RecyclerView>(R.id.po_follows_listFollowers)?.adapter = adapterFollowers
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ListMyUserDataResponse>?, t: Throwable?) {
                loading = false
            }
        })
    }

    /**
     * Same steps as getNextFollowers, but it pages through GetUserFollowings using the stored
     * currentPage.
     */
    private fun getNextFollowings() {
        loading = true
        val session = SessionDordevik.getSession(activity)
        val token = "token " + session.token.toString()

        if (userResponse?.isHaveNextPage!!) {
            HttpDordevikApiAdapter.getApiService().GetUserFollowings(
                    token,
                    idUser.toString(), userResponse?.currentPage

            ).enqueue(object : Callback<ListMyUserDataResponse> {

                override fun onResponse(
                        call: Call<ListMyUserDataResponse>,
                        response: Response<ListMyUserDataResponse>?
                ) {
                    loading = false
                    if (response?.isSuccessful!!) {
                        userResponse = response?.body()
                        userResponse?.setPaginationMyUserData()

                        val nextItemList = userResponse?.results//los prox items de la prox pagina
                        // The size is taken before appending so the inserted range starts just
                        // after the old last row.
                        val previousListSize = listUsers.size
                        val nextItemsSize = nextItemList?.size
                        //los agrego al viejo, no a la lista de arriba
                        if (nextItemList != null) {
                            for (ele in nextItemList)
                                listUsers.add(ele)
                        }


                        adapterFollowers?.ChangeListUser(listUsers)

                        if (adapterFollowers != null) {

                            // Only the appended range is announced to the adapter.
                            adapterFollowers?.notifyItemRangeInserted(previousListSize, nextItemsSize!!)

                        }
                    }
                }

                override fun onFailure(call: Call<ListMyUserDataResponse>?, t: Throwable?) {
                    loading = false
                }
            })
        } else {
            //se cargaron todos los que tenia q cargar
            loading = false
        }

    }

}
