/*
 * Shows a user's portfolio statistics, taken from a parcelable `MyUserDataResponse` passed in the
 * fragment arguments, as labelled counts, follower and following avatars, and a "since" date.
 * `onActivityCreated` drives everything: it reads the arguments, then `getAllViews` looks up every
 * view, then `setValuesInFragment` fills them and wires the click handlers. Both helpers
 * dereference the looked-up views and `user` with `!!`, so they must run in that order and only
 * after `onCreateView` has inflated the layout.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.GlideUtilities

class MyStatsFragment : Fragment() {
    /**
     * Set once from the "User" argument in `onActivityCreated`; every later read assumes it is
     * non-null.
     */
    private var user: MyUserDataResponse? = null
    private var followersTextView: TextView? = null
    private var followingsTextView: TextView? = null
    private var numPhotosUploadTextView: TextView? = null
    private var numAceptedForSaleTextView: TextView? = null
    private var numForSaleTextView: TextView? = null
    private var numViewsTextView: TextView? = null
    private var numLikesTextView: TextView? = null
    private var wonMoneyTextView: TextView? = null
    private var numPhotosMissionsTextView: TextView? = null
    private var numMissionsTextView: TextView? = null
    private var numMissionsWonTextView: TextView? = null
    private var sinceCappturer: TextView? = null
    /**
     * Read from the "isMyPortfolio" argument; a missing key yields `false`, so the earnings line
     * is then left as the layout defines it.
     */
    private var isMyPortfolio = false
    internal lateinit var resources: Resources
    private var followerMoreImageView: ImageView? = null
    private var followingMoreImageView: ImageView? = null
    private var follower1ImageView: ImageView? = null
    private var follower2ImageView: ImageView? = null
    private var follower3ImageView: ImageView? = null
    private var following1ImageView : ImageView? = null
    private var following2ImageView : ImageView? = null
    private var following3ImageView : ImageView? = null
    /**
     * Index 0 holds the follower1 view, 1 follower2 and 2 follower3; the fill loop in
     * `setValuesInFragment` writes these by index.
     */
    private val followersListImageView = ArrayList<ImageView>()
    private val followingsListImageView = ArrayList<ImageView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_stats, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The fragment must be created with an arguments bundle, or this `!!` throws.
        val arguments = arguments!!
        user = arguments.getParcelable("User")
        isMyPortfolio = arguments.getBoolean("isMyPortfolio")
        // Views are looked up before values are set, because `setValuesInFragment` writes to the
        // fields this call assigns.
        getAllViews()
        resources = getResources()
        setValuesInFragment()
    }

    private fun getAllViews() {
        // A rebuilt view brings new avatar views, so the old ones are dropped first.
        followersListImageView.clear()
        followingsListImageView.clear()
        followersTextView = view!!.findViewById(R.id.po_stats_followers_textView)
        followerMoreImageView = view!!.findViewById(R.id.po_stats_moreFollowers__imageView)
        followingsTextView = view!!.findViewById(R.id.po_stats_followings_textView)
        followingMoreImageView = view!!.findViewById(R.id.po_stats_moreFollowings__imageView)
        follower1ImageView = view!!.findViewById(R.id.po_stats_follower1__imageView)
        followersListImageView.add(follower1ImageView!!)
        follower2ImageView = view!!.findViewById(R.id.po_stats_follower2__imageView)
        followersListImageView.add(follower2ImageView!!)
        follower3ImageView = view!!.findViewById(R.id.po_stats_follower3__imageView)
        followersListImageView.add(follower3ImageView!!)
        following1ImageView = view!!.findViewById(R.id.po_stats_following1_imageView)
        followingsListImageView.add(following1ImageView!!)
        following2ImageView = view!!.findViewById(R.id.po_stats_following2_imageView)
        followingsListImageView.add(following2ImageView!!)
        following3ImageView = view!!.findViewById(R.id.po_stats_following3_imageView)
        followingsListImageView.add(following3ImageView!!)
        numPhotosUploadTextView = view!!.findViewById(R.id.po_stats_numPhotosUpload_textView)
        numAceptedForSaleTextView = view!!.findViewById(R.id.po_stats_numAceptedForSale_textView)
        numForSaleTextView = view!!.findViewById(R.id.po_stats_numForSale_textView)
        numViewsTextView = view!!.findViewById(R.id.po_stats_numViews_textView)
        numLikesTextView = view!!.findViewById(R.id.po_stats_numLikes_textView)
        wonMoneyTextView = view!!.findViewById(R.id.po_stats_numTotal_textView)
        numPhotosMissionsTextView = view!!.findViewById(R.id.po_stats_numPhotosMissions_textView)
        numMissionsTextView = view!!.findViewById(R.id.po_stats_numMissions_textView)
        numMissionsWonTextView = view!!.findViewById(R.id.po_stats_missionWon_textView)
        sinceCappturer = view!!.findViewById(R.id.po_stats_since_textView)
    }

    private fun setValuesInFragment() {
        // Count comes first, then the localized label, so 12 followers becomes "12 " followed by
        // the followers title string.
        followersTextView!!.text = String.format("%s %s", user!!.followers, getString(R.string.po_stats_title_followers))
        followingsTextView!!.text = String.format("%s %s", user!!.following, getString(R.string.po_stats_title_followings))

        // When the list is null or empty, the "more" icon and all avatar slots keep their layout
        // visibility.
        user!!.followers_images?.let {
            if(it.size > 0) {
                followerMoreImageView!!.visibility = View.VISIBLE
                // Images fill the slots starting from the last one
                var slot: Int = 2
                // For example, two URLs go to slot 2 (follower3) and slot 1 (follower2), and slot
                // 0 keeps its layout visibility.
                for (imageUrl in user!!.followers_images!!) {
                    followersListImageView[slot].visibility = View.VISIBLE
                    // An empty URL still makes its slot visible but loads nothing into it;
                    // otherwise Glide loads a circular image with `no_photo` as the placeholder.
                    if (imageUrl != "") {
                        GlideUtilities.setUrlCircleImageInView(getActivity()!!, followersListImageView[slot], imageUrl, R.drawable.no_photo)
                    }
                    slot--
                }
            }
        }

        user!!.following_images?.let {
            // Mirrors the follower block above for the followings list, its "more" icon and its
            // three slots.
            if(it.size > 0) {
                followingMoreImageView!!.visibility = View.VISIBLE
                // Images fill the slots starting from the last one
                var slot: Int = 2
                for (imageUrl in user!!.following_images!!) {
                    followingsListImageView[slot].visibility = View.VISIBLE
                    if (imageUrl != "") {
                        GlideUtilities.setUrlCircleImageInView(getActivity()!!, followingsListImageView[slot], imageUrl, R.drawable.no_photo)
                    }
                    slot--
                }
            }
        }

        // Each stat line uses the same "count label" format as the follower totals.
        numPhotosUploadTextView!!.text = String.format("%s %s", user!!.photos_total, getString(R.string.po_stats_num_photos_upload))
        numAceptedForSaleTextView!!.text = String.format("%s %s", user!!.for_sale, getString(R.string.po_stats_num_accepted_for_sale))
        numForSaleTextView!!.text = String.format("%s %s", user!!.photos_sold, getString(R.string.po_stats_num_for_sale))
        numViewsTextView!!.text = String.format("%s %s", user!!.views, getString(R.string.po_stats_num_views))
        numLikesTextView!!.text = String.format("%s %s", user!!.likes, getString(R.string.po_stats_num_likes))
        // The earnings line (`closeout`) is shown and filled only on the user's own portfolio.
        if(isMyPortfolio) {
            wonMoneyTextView!!.visibility = View.VISIBLE
            wonMoneyTextView!!.text = String.format("%s %s", user!!.closeout, getString(R.string.po_stats_won_money))
        }

        numPhotosMissionsTextView!!.text = String.format("%s %s", user!!.mission_photos, getString(R.string.po_stats_num_photos_missions))
        numMissionsTextView!!.text = String.format("%s %s", user!!.missions, getString(R.string.po_stats_num_missions))
        numMissionsWonTextView!!.text = String.format("%s %s", user!!.won, getString(R.string.po_stats_num_missions_won))

        // Tapping a follower avatar forwards to the "more" icon. The listener is looked up at tap
        // time, so setting it on the icon below still takes effect.
        follower1ImageView!!.setOnClickListener { followerMoreImageView!!.callOnClick() }
        follower2ImageView!!.setOnClickListener { followerMoreImageView!!.callOnClick() }
        follower3ImageView!!.setOnClickListener { followerMoreImageView!!.callOnClick() }

        // Opens `FollowersFollowingsActivity` for this user with type 0, so it lists followers.
        followerMoreImageView!!.setOnClickListener(View.OnClickListener {
            val intent = Intent(getActivity(), FollowersFollowingsActivity::class.java)
            intent.putExtra("idUser", user!!.id_user)
            intent.putExtra("name", user!!.str_firstname)
            intent.putExtra("alias", user!!.str_alias)
            intent.putExtra("type", 0) // 0 = followers, 1 = followings
            getActivity()!!.startActivity(intent)

        })

        following1ImageView!!.setOnClickListener { followingMoreImageView!!.callOnClick() }
        following2ImageView!!.setOnClickListener { followingMoreImageView!!.callOnClick() }
        following3ImageView!!.setOnClickListener { followingMoreImageView!!.callOnClick() }

        // Same as the follower handler, but type 1 asks the activity for followings.
        followingMoreImageView!!.setOnClickListener(View.OnClickListener {
            val intent = Intent(getActivity(), FollowersFollowingsActivity::class.java)
            intent.putExtra("idUser", user!!.id_user)
            intent.putExtra("name", user!!.str_firstname)
            intent.putExtra("alias", user!!.str_alias)
            intent.putExtra("type", 1) // 0 = followers, 1 = followings
            getActivity()!!.startActivity(intent)

        })
        // With a date present, the label comes first and the converted date follows. Without one,
        // the line is removed from the layout.
        if(user!!.since != null) {
            sinceCappturer!!.text = String.format("%s %s", getString(R.string.po_stats_since_cappturer), DateUtilitiesClass.convertStringDateToDateStats(user!!.since!!, requireContext()))
        } else {
            sinceCappturer!!.visibility = View.GONE
        }
    }
}
