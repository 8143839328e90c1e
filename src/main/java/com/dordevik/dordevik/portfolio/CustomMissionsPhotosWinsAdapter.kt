/*
 * Feeds a RecyclerView from one mixed list of CustomMissionsPhotosWins entries, where each entry's
 * type selects a header, mission or photo cell. getItemViewType turns that type into a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it from the same
 * list position. Tapping a photo cell gathers the photo entries in list order and opens the photo
 * detail screen at the tapped photo's index. All of these read the shared listCustomUserMission,
 * which can be swapped or emptied from outside.
 */
package com.dordevik.dordevik.portfolio

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.CustomMissionsPhotosWins
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities

import java.util.ArrayList

class CustomMissionsPhotosWinsAdapter(
    private var listCustomUserMission: ArrayList<CustomMissionsPhotosWins>?,
    private val context: Context,
    private val isMyPortfolio: Boolean

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Construction needs an Activity context; any other Context makes this cast throw.
     */
    private val activity: Activity = context as Activity
    /**
     * Holds only photo entries, so its indices differ from adapter positions; it is rebuilt on
     * each photo tap.
     */
    private var listPhotosUser = ArrayList<PhotoUser>()

    inner class HeaderCustomMissionsPhotosWinsHolder

    constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var price: TextView

        init {
            title = itemView.findViewById(R.id.po_my_balance_title_header_textView)
            price = itemView.findViewById(R.id.po_my_balance_price_header_textView)
        }
    }

    //Holder para ItemPhoto
    inner class ItemPhotoCustomMissionsPhotosWinsHolder

    constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var photo: ImageView


        init {
            photo = itemView.findViewById(R.id.cell_image)

            photo.setOnClickListener {
                //GoTo detailphotoUser
                listPhotosUser = arrayListOf()
                // Only TYPE_ITEM_PHOTO entries are collected, so headers and missions do not shift
                // the photo indices. For example, [header, photo A, mission, photo B] gives [A,
                // B], and tapping position 3 yields index 1.
                for (customMissionsPhotosWins in listCustomUserMission!!) {

                    if (customMissionsPhotosWins.type == CustomMissionsPhotosWins.Companion.TYPE_ITEM_PHOTO) {
                        listPhotosUser.add(customMissionsPhotosWins.photo!!)
                    }

                }
                // indexOf returns the first photo equal to the tapped one, or -1 when none
                // matches.
                val photoPosition = listPhotosUser.indexOf(listCustomUserMission!![layoutPosition].photo)
                PhotoUserUtilities.goToDetailPhotoUserActivity(
                    context,
                    listPhotosUser,
                    isMyPortfolio,
                    photoPosition,
                    REQUEST_CODE_DETAIL_PHOTO_USER_ACTIVITY_PORTFOLIO,
                    "PHOTOS_MISSION"
                )
            }
        }
    }


    //Holder para ItemMission
    inner class ItemMissionCustomMissionsPhotosWinsHolder

    constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var photo: ImageView


        init {
            title = itemView.findViewById(R.id.item_usermission_title_textView)
            photo = itemView.findViewById(R.id.item_usermission_photo_imageView)

        }
    }


    /**
     * Any view type that matches neither the header constant nor the mission constant gets a photo
     * cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when {
            viewType == CustomMissionsPhotosWins.Companion.TYPE_HEADER -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.header_my_balance_photo_sold, parent, false)
                HeaderCustomMissionsPhotosWinsHolder(v)
            }
            viewType == CustomMissionsPhotosWins.Companion.TYPE_ITEM_MISSION -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_usermission, parent, false)
                ItemMissionCustomMissionsPhotosWinsHolder(v)
            }
            else -> {
                val v = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_photo, parent, false)
                ItemPhotoCustomMissionsPhotosWinsHolder(v)
            }
        }
    }

    @SuppressLint("CheckResult")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderCustomMissionsPhotosWinsHolder) {

            val model = listCustomUserMission!![position]
            // Header cells show only the entry's title; the price view is always hidden here.
            holder.price.visibility = View.GONE

            holder.title.text = model.title
        } else if (holder is ItemPhotoCustomMissionsPhotosWinsHolder) {

            val model = listCustomUserMission!![position]

            // The image loads only when a micro URL exists and the context is usable by Glide;
            // otherwise nothing is loaded into this cell.
            if (model.photo!!.micro != null && GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(context)
                    .asBitmap()
                    .load(model.photo!!.micro)
                    .fitCenter()
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_no_photo)
                    .into(holder.photo)
            }

        } else if (holder is ItemMissionCustomMissionsPhotosWinsHolder) {

            val model = listCustomUserMission!![position]

            holder.title.text = model.mission!!.title
            // With a URL but an unusable context, neither branch runs and the view is left as it
            // is.
            if (model.mission!!.photo_micro != null && GlideUtilities.isValidContextForGlide(context)) {
                Glide.with(context)
                    .asBitmap()
                    .load(model.mission!!.photo_micro)
                    .fitCenter()
                    .placeholder(R.drawable.dordevik_logo)
                    .into(holder.photo)
            } else if (model.mission!!.photo_micro == null) {
                // A recycled cell would keep the picture, or the pending load, of its last mission.
                GlideUtilities.setUrlImageInView(context, holder.photo, null, R.drawable.dordevik_logo)
            }

        }

    }

    override fun getItemCount(): Int {
        return listCustomUserMission!!.size
    }

    fun clear() {
        // The size is read before clearing so notifyItemRangeRemoved gets the number of removed
        // rows. The adapter keeps the caller's ArrayList reference, so the caller's list is
        // emptied as well.
        val size = listCustomUserMission!!.size

        listCustomUserMission!!.clear()
        notifyItemRangeRemoved(0, size)
    }

    override fun getItemViewType(position: Int): Int {
        val viewType: Int

        // Any entry whose type matches none of the three constants maps to view type 1.
        if (CustomMissionsPhotosWins.Companion.TYPE_ITEM_MISSION == listCustomUserMission!![position].type) {
            viewType = CustomMissionsPhotosWins.Companion.TYPE_ITEM_MISSION
        } else if (CustomMissionsPhotosWins.Companion.TYPE_HEADER == listCustomUserMission!![position].type) {
            viewType = CustomMissionsPhotosWins.Companion.TYPE_HEADER
        } else if (CustomMissionsPhotosWins.Companion.TYPE_ITEM_PHOTO == listCustomUserMission!![position].type) {
            viewType = CustomMissionsPhotosWins.Companion.TYPE_ITEM_PHOTO
        } else {
            viewType = 1
        }
        return viewType
    }

    /**
     * Only the reference changes here; the RecyclerView redraws only after a notify call.
     */
    fun changeCustomMissionsPhotosWins(list: ArrayList<CustomMissionsPhotosWins>) {
        this.listCustomUserMission = list
    }

    companion object {
        /**
         * Passed with every photo-detail launch from this adapter.
         */
        private val REQUEST_CODE_DETAIL_PHOTO_USER_ACTIVITY_PORTFOLIO = 101
    }
}
