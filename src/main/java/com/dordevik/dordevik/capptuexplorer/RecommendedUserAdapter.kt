/*
 * Shows recommended users as rows with profile info, a follow icon and up to four photo
 * thumbnails. The constructor and changeList build listUser, a follow-state list that runs in step
 * with listRecommendedUser. onBindViewHolder uses a row's position to index both lists, and
 * followingByIdUser writes the same index in each. The two lists must therefore keep the same
 * order and length.
 */
package com.dordevik.dordevik.capptuexplorer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.RecommendedUser
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.bumptech.glide.Glide

class RecommendedUserAdapter(private var listRecommendedUser: ArrayList<RecommendedUser>, internal var context: Context, internal var activityToReport: Int) : RecyclerView.Adapter<RecommendedUserAdapter.RecommendedUserHolder>()
{
    /**
     * Holds one follow-state record per recommended user, at the same index. The follow icon's
     * click handler passes the record at that position to eventFollowAndUnfollow.
     */
    private var listUser = ArrayList<MyUserDataResponse>()

    init {
        for(user in listRecommendedUser)
        {
            listUser.add(MyUserDataResponse(user.id_user,user.is_following))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendedUserHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_suggestion_user, parent, false)
        return RecommendedUserHolder(view)
    }

    /**
     * The count comes from listRecommendedUser only, so listUser must be at least this long or
     * binding a row would go out of range.
     */
    override fun getItemCount(): Int {
        return listRecommendedUser.size
    }

    /**
     * Updates the first user whose id matches, in both lists at the same index. An unknown id
     * leaves everything unchanged, and a match redraws every row.
     */
    fun followingByIdUser(idUser: Int, isFollowing: Boolean) {
        val user = listRecommendedUser.find { it.id_user == idUser }
        user?.let {
            val indexOf = listRecommendedUser.indexOf(user)
            listRecommendedUser[indexOf].is_following = isFollowing
            listUser[indexOf].is_following = isFollowing
            notifyDataSetChanged()
        }
    }

    fun changeList(listRecommendedUser: ArrayList<RecommendedUser>){
        this.listRecommendedUser=listRecommendedUser
        // Keep the follow states in step with the new list
        listUser = ArrayList()
        for(user in listRecommendedUser)
        {
            listUser.add(MyUserDataResponse(user.id_user,user.is_following))
        }
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: RecommendedUserHolder, position: Int) {
        val user = listRecommendedUser[position]

        //Info User
        PhotoUserUtilities.setInfoUser(context, user, holder.photoUserImageView, holder.nameUserTextView, holder.aliasUserTextView)

        // The icon reflects listUser rather than the RecommendedUser itself, so both lists must
        // agree for the icon to match the follow state.
        if (listUser[position].is_following) holder.followImageView.setImageResource(R.drawable.isfollowing)
        else holder.followImageView.setImageResource(R.drawable.isnotfollowing)

        //Evento Follow y Following
        holder.followImageView.setOnClickListener {
            //Realizamos el evento de follow y following
           UtilitiesDordevik.eventFollowAndUnfollow(context,holder.followImageView,listUser[position],false)
        }

        // El evento onClick se realiza sobre el layout del item
        UtilitiesDordevik.goToUserPortfolio(context, user.id_user, holder.userLayout)

        // **** SET FOTOS ****
        for (i in 0 until user.photos!!.size) {
            //Set Image de cada foto
            PhotoUserUtilities.setImageURL(context, user.photos?.get(i)?.medium, holder.photoArray[i])

            //Envio a la lista de fotos
            holder.photoArray[i].setOnClickListener {
                // Passes the tapped slot index i as the start position, so the detail screen opens
                // on the photo that was touched.
                PhotoUserUtilities.goToDetailPhotoUserActivity(
                    context,
                    RecommendedUser.convertArrayListPhotoUser(user),
                    isMine = false,
                    position = i,
                    activityToReport = activityToReport
                )
            }
        }
        // Slots past this user's photos are emptied, so a recycled row keeps no earlier user's photo or click
        for (i in user.photos!!.size until holder.photoArray.size) {
            // Cancels any pending Glide load for this slot, so a load started for a previous user
            // cannot fill it later. For example, a user with 2 photos fills slots 0 and 1 and
            // clears slots 2 and 3.
            Glide.with(context).clear(holder.photoArray[i])
            holder.photoArray[i].setImageDrawable(null)
            holder.photoArray[i].setOnClickListener(null)
        }

    }

    /**
     * Looks up each view once per inflated row and reuses it on every rebind. The order of
     * photoArray matches the photo index used in onBindViewHolder.
     */
    inner class RecommendedUserHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var userLayout: ConstraintLayout = itemView.findViewById(R.id.item_suggestion_user_info_layout)
        internal var photoUserImageView: ImageView = itemView.findViewById(R.id.item_suggestion_photo_user_imageView)
        internal var nameUserTextView: TextView = itemView.findViewById(R.id.item_suggestion_name_user_textView)
        internal var aliasUserTextView: TextView = itemView.findViewById(R.id.item_suggestion_alias_textView)
        internal var followImageView: ImageView = itemView.findViewById(R.id.item_suggestion_follow_imageView)
        internal var photoArray: ArrayList<ImageView> = arrayListOf(itemView.findViewById(R.id.item_suggestion_photo1_imageView),
        itemView.findViewById(R.id.item_suggestion_photo2_imageView),
        itemView.findViewById(R.id.item_suggestion_photo3_imageView),
        itemView.findViewById(R.id.item_suggestion_photo4_imageView))
    }

}
