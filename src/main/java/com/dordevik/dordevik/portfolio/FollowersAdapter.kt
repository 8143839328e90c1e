/*
 * Binds a list of user summaries to follower rows in a RecyclerView, each showing photo, first
 * name, @alias, an elite badge and a follow toggle. onCreateViewHolder inflates item_view_follower
 * and the inner holder looks up its child views once, so onBindViewHolder only fills them from
 * listUser. Tapping a card opens that user's portfolio, and the toggle sends the row's user to the
 * shared follow/unfollow helper. ChangeListUser swaps the backing list without notifying the
 * adapter.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.util.ArrayList

class FollowersAdapter(
    private var context: Context,
    private var listUser: ArrayList<MyUserDataResponse>,
    private var isMyPortfolio: Boolean
) : RecyclerView.Adapter<FollowersAdapter.FollowersAdapterHolder>() {

    private val token: String?

    init {
        val session = SessionDordevik.getSession(context)
        token = "token ${session.token}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowersAdapter.FollowersAdapterHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_view_follower, parent, false)
        return FollowersAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return listUser.size
    }

    /**
     * Runs for each visible row and again whenever a recycled holder is reused, so every view
     * property is set on every pass to clear values left by an earlier row.
     */
    override fun onBindViewHolder(holder: FollowersAdapterHolder, position: Int) {
        val elem = listUser[position]

        holder.nameTextView.text = elem.str_firstname
        holder.aliasTextView.text = "@${elem.str_alias}"
        // INVISIBLE, not GONE, keeps the badge's space so names and aliases stay aligned whether
        // or not a user is elite.
        holder.elitImageView.visibility = if (elem.isElite) View.VISIBLE else View.INVISIBLE

        GlideUtilities.setUrlCircleImageInView(context, holder.userImage, elem.str_prophoto ?: "", R.drawable.no_photo)

        val id_user = listUser[position].id_user
        // The card's tap handling is attached here, on each bind, so a recycled card is given the
        // id of the user it now shows.
        UtilitiesDordevik.goToUserPortfolio(context, id_user, holder.cardView)

        val session = SessionDordevik.getSession(context)
        // The signed-in user's own row gets no toggle; GONE removes the button entirely rather
        // than leaving an empty gap.
        if (session.ident == id_user) {
            holder.isFollowImageView.visibility = View.GONE
        } else {
            holder.isFollowImageView.visibility = View.VISIBLE
            holder.isFollowImageView.setImageResource(if (elem.is_following) R.drawable.isfollowing else R.drawable.isnotfollowing)
            // The user is read from listUser when the click happens, using the position captured
            // at bind time, and the tapped ImageView is passed along with it.
            holder.isFollowImageView.setOnClickListener {
                val user = listUser[position]
                UtilitiesDordevik.eventFollowAndUnfollow(context, it as ImageView, user, false)
            }
        }
    }

    /**
     * Only replaces the reference; the caller must notify the adapter before the RecyclerView
     * shows the new rows.
     */
    fun ChangeListUser(listUser: ArrayList<MyUserDataResponse>) {
        this.listUser = listUser
    }

    inner class FollowersAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var userImage: ImageView = itemView.findViewById(R.id.item_follower_userImageView)
        internal var nameTextView: TextView = itemView.findViewById(R.id.item_follower_userNameTextView)
        internal var aliasTextView: TextView = itemView.findViewById(R.id.item_follower_userAliasTextView)
        internal var elitImageView: ImageView = itemView.findViewById(R.id.item_follower_isElite_ImageView)
        internal var isFollowImageView: ImageView = itemView.findViewById(R.id.item_follower_followingImageView)
        internal var cardView: CardView = itemView.findViewById(R.id.item_follower_cardView)
    }
}
