/*
 * Adapter that shows a feed of PhotoUser items in a RecyclerView, each row showing the uploader,
 * the photo, its place, its age, and its like, comment and view counters. The constructor reads
 * the session and parses the server date once; onBindViewHolder hands most of the view filling and
 * click handling to PhotoUserUtilities. All methods share listPhotos: changeList swaps it whole,
 * while hasLike and updateComments patch one entry found by id_photo and then redraw every row.
 */
package com.dordevik.dordevik.capptuexplorer

import android.app.Activity
import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.util.Date

/**
 * The context must be an Activity, because init casts it and a ClassCastException is thrown
 * otherwise.
 */
class FeedPhotoAdapter(private var listPhotos: ArrayList<PhotoUser>?, private var context: Context, private var activityToReport: Int, dateServer : String) : RecyclerView.Adapter<FeedPhotoAdapter.FeedPhotoHolder>() {

    private var token : String?
    private var activity: Activity
    /**
     * Reference "now" for the relative upload dates, fixed when the adapter is built, so the
     * labels do not move forward while this adapter lives.
     */
    private val dateServer : Date

    init {
        val session: SessionDordevik = SessionDordevik.getSession(context)
        token = "token ${session.token}"
        activity = context as Activity
        // If the server date string cannot be parsed, the !! throws and the adapter is never
        // created.
        this.dateServer = UtilitiesDordevik.ConvertDateSimple(dateServer)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedPhotoHolder {
        return FeedPhotoHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_feed_explore, parent, false
            )
        )
    }

    /**
     * listPhotos must be non-null whenever the RecyclerView asks for the count, or the !! throws.
     */
    override fun getItemCount(): Int = listPhotos!!.size

    fun changeList(listPhotos: ArrayList<PhotoUser>?){
        this.listPhotos = listPhotos
        // No diff is computed, so every visible row is bound again.
        notifyDataSetChanged()
    }

    inner class FeedPhotoHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        internal var userLayout: ConstraintLayout = itemView.findViewById(R.id.item_feed_User_info)
        internal var photoUser : ImageView = itemView.findViewById(R.id.itme_feed_user_photo__imageView)
        internal var nameUserTextView : TextView = itemView.findViewById(R.id.item_feed_user_name_textView)
        internal var aliasUserTextView : TextView = itemView.findViewById(R.id.item_feed_user_alias_textView)
        internal var photoImage: ImageView = itemView.findViewById(R.id.item_feed_photo_imageView)
        internal var localeTextView : TextView = itemView.findViewById(R.id.item_feed_locale_photo_textView)
        internal var dateTextView : TextView = itemView.findViewById(R.id.item_feed_date_photo_textView)
        internal var likeTextView: TextView = itemView.findViewById(R.id.item_feed_like_textView)
        internal var likeImageView: ImageView = itemView.findViewById(R.id.item_feed_like_imageView)
        internal var commentsTextview: TextView = itemView.findViewById(R.id.item_feed_comments_textView)
        internal var commentsImageView: ImageView = itemView.findViewById(R.id.item_feed_comments_imageView)
        internal var viewsTextView: TextView = itemView.findViewById(R.id.item_feed_views_textView)
        internal var shareImageView: ImageView = itemView.findViewById(R.id.item_feed_share_imageView)

        /**
         * Uses the same view id as dateTextView, so both fields hold the same TextView.
         */
        internal var datePhotoTextView : TextView = itemView.findViewById(R.id.item_feed_date_photo_textView)
    }

    override fun onBindViewHolder(holder: FeedPhotoHolder, position: Int) {

        // The row's date is shown relative to the server date, not the device clock; for example,
        // an upload three hours before dateServer shows as about "3 hours ago".
        val user = listPhotos!![position]

        /**
         * cargar la informacion del usuario
         */
        PhotoUserUtilities.setInfoUser(context, user, holder.photoUser, holder.nameUserTextView, holder.aliasUserTextView)

        /**
         * cargar la fecha
         */
        holder.datePhotoTextView.text = DateUtils.getRelativeTimeSpanString(UtilitiesDordevik.ConvertStringToDate(user.date_upload!!)!!.time, dateServer.time, 0L, DateUtils.FORMAT_ABBREV_TIME)

        /**
         * llamada a la funcion que carga el resto de la informacion de la foto
         */
        PhotoUserUtilities.setPhotosEvents(context, user, holder.userLayout, holder.shareImageView,
            holder.likeImageView, holder.likeTextView, holder.commentsImageView, holder.commentsTextview,
            holder.viewsTextView, holder.photoImage, Constants.HAS_LIKED_PHOTO_DETAIL, context.resources.getColor(R.color.textColor))

        /**
         * llamada a la funcion que carga la ubicacion
         */
        PhotoUserUtilities.setLocalePhoto(context, user, holder.localeTextView)

        /**
         * ir al detalle del photouser
         */
        holder.photoImage.setOnClickListener {
            // Position is captured at bind time, but the list is read when the click happens, so
            // the detail screen receives whatever list the adapter holds then.
            PhotoUserUtilities.goToDetailPhotoUserActivity(context, listPhotos!!, false, position, activityToReport)
        }

    }

    fun hasLike(photoUser: PhotoUser){

        // Only the first entry with a matching id_photo is updated.
        val user = listPhotos?.firstOrNull { it.id_photo == photoUser.id_photo }

        if (user != null){
            val index = listPhotos?.indexOf(user)
            if (index != null && index >= 0){
                // Only the like count and the user's own like flag are copied; the other fields of
                // the entry stay as they were.
                listPhotos!![index].likes = photoUser.likes
                listPhotos!![index].has_my_like = photoUser.has_my_like
                notifyDataSetChanged()
            }
        }

    }

    fun updateComments(photoUser: PhotoUser){

        val user = listPhotos?.firstOrNull { it.id_photo == photoUser.id_photo }

        // With no match, user is null and indexOf(null) gives -1 unless the list holds a null, so
        // the guard below skips the update.
        val index = listPhotos?.indexOf(user)
        if (index != null && index >= 0){
            // Only the comment count is copied before the whole list is redrawn.
            listPhotos!![index].comments = photoUser.comments
            notifyDataSetChanged()
        }
    }
}
