/*
 * Shows a mission's photos in a RecyclerView as three kinds of rows, chosen by each item's
 * typeHolder: podium entries, title headers and winner photo cells. The constructor turns the
 * separate winner list into PhotoUser objects and counts the non-winner rows in the main list.
 * Tapping a podium photo opens the detail screen with only that photo. Tapping a winner cell opens
 * it on the whole winner list, at the row position minus that count.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.PhotoMission
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.PhotoUserUtilities

/**
 *
 * RecyclerView Adapter for a list of the winners photos of a mission
 *
 */

class MissionPhotosWinnersAdapter(var list: ArrayList<PhotoMission>, var context: Context, var activityToReport: Int, listMissionWinner: ArrayList<PhotoMission>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Rebuilt with a single entry on each podium photo tap.
     */
    var listPodium: ArrayList<PhotoUser>? = null
    /**
     * Number of rows in list that are not winners. The winner-cell offset only lines up if every
     * winner cell comes after all of these rows. For example, 5 rows with 3 winners gives 2.
     */
    var countPodium = 1
    private var listPlacesPodium : ArrayList<String> = ArrayList()
    var listWinners : ArrayList<PhotoUser>? = null

    init {
        // Place names, read in onBindViewHolder at index place - 1.
        listPlacesPodium = context.resources.getStringArray(R.array.m_places_podium).toList() as ArrayList<String>

        // With a null or empty winner list, listWinners stays null and countPodium keeps its
        // default of 1.
        if(!listMissionWinner.isNullOrEmpty()) {
            listWinners = PhotoUser.convertPhotoMissionToPhotoUser(listMissionWinner)
            countPodium = list.size - listWinners!!.size
        }
    }

    inner class ItemMissionPodium(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titlePodiumTextView: TextView = itemView.findViewById(R.id.item_mission_podium_title_textView)
        var userNameTextView: TextView = itemView.findViewById(R.id.item_mission_podium_user_name_textView)
        var userTextView: TextView = itemView.findViewById(R.id.item_mission_podium_user_textView)
        var userPhotoImageView: ImageView = itemView.findViewById(R.id.item_mission_podium_user_photo_imageView)
        var photoImageView: ImageView = itemView.findViewById(R.id.item_mission_podium_photo_imageView)
    }

    inner class ItemMissionWinPhotosTitle(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleTextView: TextView = itemView.findViewById(R.id.item_header_simple_title_textView)
    }

    inner class ItemMissionWinPhotos(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var photo: ImageView = itemView.findViewById(R.id.cell_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type comes from getItemViewType. Any value other than podium or win is inflated
        // as a title header.
        return when (viewType) {
            PhotoMission.TYPE_PODIUM -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mission_podium_photos, parent, false)
                ItemMissionPodium(view)
            }
            PhotoMission.TYPE_WIN -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
                ItemMissionWinPhotos(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_header_title_simple, parent, false)
                ItemMissionWinPhotosTitle(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun getItemViewType(position: Int): Int {
        // Each item's own typeHolder decides its row layout, so the order of list alone sets the
        // screen layout.
        return (list[position].typeHolder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mission = list[position]

        if (holder is ItemMissionPodium) {
            // place must be non-null and at least 1. Place 1 reads the first name in the array,
            // followed by the winners-place suffix.
            holder.titlePodiumTextView.text = String.format(listPlacesPodium[mission.place!! - 1] + " " + context.resources.getString(R.string.m_winners_place))

            if(mission.micro != null) {
                if(GlideUtilities.isValidContextForGlide(context)) {
                    Glide.with(context)
                            .asBitmap()
                            .load(mission.micro)
                            .fitCenter()
                            .placeholder(R.drawable.loading)
                            .into(holder.photoImageView)
                }
            }

            // Captures the position at bind time and opens the detail screen at index 0 of a fresh
            // one-item list.
            holder.photoImageView.setOnClickListener {
                listPodium = ArrayList()
                listPodium!!.add(PhotoUser(list[position]))
                PhotoUserUtilities.goToDetailPhotoUserActivity(context, listPodium!!, false, 0, activityToReport, "PHOTOS_MISSION")
            }

            holder.userNameTextView.text = mission.name
            holder.userTextView.text = String.format("@" + mission.alias)

            // When there is no profile photo, any pending Glide load on this recycled view is
            // cleared first. This keeps an earlier row's image from appearing over the
            // placeholder.
            if (!mission.profile_photo.isNullOrEmpty() && GlideUtilities.isValidContextForGlide(context)) {
                GlideUtilities.setUrlCircleImageInView(context, holder.userPhotoImageView, mission.profile_photo!!, R.drawable.no_photo)
            } else {
                Glide.with(context).clear(holder.userPhotoImageView)
                holder.userPhotoImageView.setImageResource(R.drawable.no_photo)
            }
        } else if (holder is ItemMissionWinPhotos) {
            // Without a micro URL or a usable context, the loading drawable is shown instead.
            if(mission.micro != null && GlideUtilities.isValidContextForGlide(context)) {
                GlideUtilities.setUrlImageInView(context, holder.photo, mission.micro!!, R.drawable.loading)
            } else {
                holder.photo.setImageResource(R.drawable.loading)
            }

            holder.photo.setOnClickListener {
                // Maps the row to its index in listWinners. With countPodium 2, row 4 opens winner
                // index 2.
                val valuePosition = position - countPodium
                PhotoUserUtilities.goToDetailPhotoUserActivity(context, listWinners!!, false, valuePosition, activityToReport, "PHOTOS_MISSION")
            }
        } else {
            (holder as ItemMissionWinPhotosTitle).titleTextView.text = mission.titleInList
        }
    }
}
