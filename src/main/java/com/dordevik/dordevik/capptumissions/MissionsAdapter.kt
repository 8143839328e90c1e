/*
 * Binds a list of mission records into RecyclerView cards and sends a tap on a card to a video
 * screen or a detail screen. onCreateViewHolder inflates the card layout, and the inner holder
 * looks up its views once. onBindViewHolder then fills those views from the mission at that
 * position and attaches a click handler wrapped in SafeClickListener through the
 * setSafeOnClickListener extension. The mission's id_status, compared against MissionsEnum
 * ordinals, and its finish date decide both where a tap goes and which open or closed label the
 * card shows. getItemCount and onBindViewHolder both read the same replaceable list reference.
 */
package com.dordevik.dordevik.capptumissions

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.dordevik.dordevik.R
import com.dordevik.dordevik.Enumerator.MissionsEnum
import com.dordevik.dordevik.models.Missions
import com.dordevik.dordevik.operation.DateUtilitiesClass
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.GlideUtilities
import com.dordevik.dordevik.operation.SafeClickListener
import com.dordevik.dordevik.operation.UtilitiesDordevik

import java.util.Date
import java.util.Locale

/**
 * The list may be null at construction, but getItemCount and onBindViewHolder dereference it with
 * !!. The context starts activities, reads resources and shared preferences, and is handed to the
 * Glide helpers.
 */
class MissionsAdapter (private var listMissions: ArrayList<Missions>?, private var context: Context) : RecyclerView.Adapter<MissionsAdapter.MissionsAdapterHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionsAdapterHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_card_mission, parent, false)
        return MissionsAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        // Throws NullPointerException while the list reference is null.
        return listMissions!!.size
    }

    /**
     * Only swaps the reference; no notify call is made here, so rows reflect the new list once the
     * RecyclerView rebinds.
     */
    fun changeList(listMissions: ArrayList<Missions> ) {
        this.listMissions = listMissions
    }

    override fun onBindViewHolder(holder: MissionsAdapterHolder, position: Int) {

        // The click lambda below captures this mission, so a tap acts on the mission bound at bind
        // time.
        val currentMission = listMissions!![position]

        holder.missionCardView.setSafeOnClickListener {

            // Any status whose value is at or below OPEN's ordinal is logged as an active mission;
            // every other value is logged as completed.
            if (currentMission.id_status <= MissionsEnum.OPEN.ordinal) {
                FirebaseDordevik.SelectedActiveMission(context, true, currentMission.id_mission, currentMission.str_title)
            } else {
                FirebaseDordevik.SelectedCompletedMission(context, true, currentMission.id_mission, currentMission.str_title)
            }

            // A video route is considered only when the PDF path is non-null, non-empty and
            // differs from one hard-coded URL.
            if (currentMission.str_pathpdf != "http://www.google.com" &&
                !currentMission.str_pathpdf.isNullOrEmpty()) {

                val intent = Intent(context, MissionVideoActivity::class.java)
                // The "%s" format simply yields the path's string form.
                val pdfurl = String.format("%s", currentMission.str_pathpdf)

                val preferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                // The key is per mission, e.g. id 42 gives MISSION_BUTTON followed by "42";
                // getBoolean returns false if nothing was stored under it.
                val skipVideoKey = MissionVideoActivity.MISSION_BUTTON + currentMission.id_mission.toString()

                val skip: Boolean = preferences.getBoolean(skipVideoKey, false)
                // The flag goes to the video screen under the same per-mission key it was read
                // from.
                intent.putExtra(skipVideoKey, skip)
                intent.putExtra(MissionVideoActivity.CURRENT_MISSION, currentMission)
                intent.putExtra(MissionVideoActivity.URL, pdfurl)

                // The video screen opens only when the skip flag is false and the mission is
                // active; every other combination opens the detail screen with the mission under
                // "mission".
                if (!skip) {
                    if (currentMission.id_status <= MissionsEnum.OPEN.ordinal) {
                        context?.startActivity(intent)
                    } else {
                        val detailIntent = Intent(context, NewDetailMissionActivity::class.java)
                        detailIntent.putExtra("mission", currentMission)
                        context?.startActivity(detailIntent)
                    }
                } else {
                    val detailIntent = Intent(context, NewDetailMissionActivity::class.java)
                    detailIntent.putExtra("mission", currentMission)
                    context?.startActivity(detailIntent)
                }
            } else {
                // Without a usable path, the tap always goes straight to the detail screen.
                val intent = Intent(context, NewDetailMissionActivity::class.java)
                intent.putExtra("mission", currentMission)

                context?.startActivity(intent)
            }

        }

        // Lowercases the whole title, then capitalizes each space-separated word, so "MISION DE
        // VERANO" becomes "Mision De Verano"; a null title throws here.
        holder.titleTextView.text = currentMission.str_title!!.lowercase(Locale.getDefault()).split(" ").joinToString(" "){  it.capitalize() }

        val date = UtilitiesDordevik.ConvertStringToDate(currentMission.date_finish!!)
        // The result is in milliseconds and is positive only while the finish date is in the
        // future, e.g. a finish one day ahead gives about 86,400,000.
        val timeToFinishMission: Long = date!!.time - Date().time

        // A card counts as open only when both its status and its remaining time say so.
        if (currentMission.id_status <= MissionsEnum.OPEN.ordinal && timeToFinishMission > 0) {

            holder.dateTextView.visibility = View.VISIBLE
            holder.dateTitleTextView.visibility = View.VISIBLE
            // Each branch sets visibility explicitly because recycled holders keep whatever state
            // the previous mission left.
            holder.closedTextView.visibility = View.GONE

            val dateText = UtilitiesDordevik.ConvertStringToDate(currentMission.date_finish!!)
            holder.dateTextView.text = DateUtilitiesClass.DateUtilitiesClass.convertDateFormatMissions(dateText!!)

            holder.backgroundTransparent.setImageResource(R.drawable.button_dordevik_transparent_degradado)

        } else {
            holder.dateTextView.visibility = View.GONE
            holder.dateTitleTextView.visibility = View.GONE
            holder.closedTextView.visibility = View.VISIBLE

            // From here on, the closed label's text and color follow the status: DELIVERED shows
            // the delivered text in orange, while COMPLETED and INCOMPLETE both show the closed
            // text in red.
            if (currentMission.id_status == MissionsEnum.DELIVERED.ordinal) {
                holder.closedTextView.text = context.resources.getText(R.string.m_mission_adapter_delivered)
                holder.closedTextView.setTextColor(context.resources.getColor(R.color.orangeDordevik))

                holder.backgroundTransparent.setImageResource(R.drawable.dordevik_transparent_degradado_white)
            } else if (currentMission.id_status == MissionsEnum.COMPLETED.ordinal) {
                holder.closedTextView.text = context.resources.getText(R.string.m_mission_adapter_closed)
                holder.closedTextView.setTextColor(context.resources.getColor(R.color.Red))

                holder.backgroundTransparent.setImageResource(R.drawable.dordevik_transparent_degradado_white)
            } else if (currentMission.id_status == MissionsEnum.INCOMPLETE.ordinal) {
                holder.closedTextView.text = context.resources.getText(R.string.m_mission_adapter_closed)
                holder.closedTextView.setTextColor(context.resources.getColor(R.color.Red))

                holder.backgroundTransparent.setImageResource(R.drawable.dordevik_transparent_degradado_white)
            } else if (currentMission.id_status == MissionsEnum.OPEN.ordinal) {
                // An OPEN mission reaches this branch because its time has run out; a strictly
                // negative remainder is shown as delivered.
                if (timeToFinishMission < 0) {
                    holder.closedTextView.text = context.resources.getText(R.string.m_mission_adapter_delivered)
                    holder.closedTextView.setTextColor(context.resources.getColor(R.color.orangeDordevik))

                    holder.backgroundTransparent.setImageResource(R.drawable.dordevik_transparent_degradado_white)
                }
            } else {

                // Any status that matches none of the enum cases shows the literal text "Error".
                holder.closedTextView.text = "Error"
                holder.closedTextView.setTextColor(context.resources.getColor(R.color.Red))

                holder.backgroundTransparent.setImageResource(R.drawable.button_dordevik_transparent_degradado)
            }
        }



        val rewardText: String = context.resources.getString(R.string.m_reward) + " :"

        var rewardValue: String? = currentMission.str_altreward

        if (currentMission.str_altreward.isNullOrEmpty()) {
            // Used only when there is no alternative reward text, e.g. int_reward 50 gives "$50.00
            // USD".
            rewardValue = "\$" + currentMission.int_reward.toString() + ".00 USD"
        }

        val builder = SpannableString("$rewardText $rewardValue")
        // Only the label part is tinted white, e.g. with "Reward :" the span covers those 8
        // characters and leaves the value in the view's default color.
        builder.setSpan(ForegroundColorSpan(Color.WHITE),
                        0, rewardText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        holder.rewardTextView.text = builder
        holder.countUserTextView.text = currentMission.users_count.toString()
        holder.countPhotosTextView.text = currentMission.photos_count.toString()

        // A null image URL is passed as an empty string, and the drawable is the fallback
        // resource.
        GlideUtilities.setUrlImageInView(context,
                                        holder.backgroundImageView,
                                        currentMission.random_image ?: "",
                                        R.drawable.background_update_dordevik)

        // For mission_type 1, or when there is no logo path, the logo is hidden; INVISIBLE keeps
        // its layout space, unlike GONE.
        if (currentMission.mission_type == 1 || currentMission.str_pathimg.isNullOrEmpty()) {
            holder.brandImageView.visibility = View.INVISIBLE
        } else {
            holder.brandImageView.visibility = View.VISIBLE

            GlideUtilities.setUrlCircleImageInView(context,
                                                   holder.brandImageView,
                                                   currentMission.str_pathimg ?: "",
                                                   R.drawable.placeholder_no_photo)
        }
    }

    /**
     * Looks up each card view once per holder, so binding does not repeat findViewById calls.
     */
    inner class MissionsAdapterHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal var backgroundImageView: ImageView = itemView.findViewById(R.id.m_card_background_imageView)
        internal var brandImageView: ImageView = itemView.findViewById(R.id.m_card_brand_imageView)
        internal var titleTextView: TextView = itemView.findViewById(R.id.m_card_title_textView)
        internal var rewardTextView: TextView = itemView.findViewById(R.id.m_card_reward_textView)
        internal var backgroundTransparent: ImageView = itemView.findViewById(R.id.m_card_black_imageView)
        internal var countUserTextView: TextView = itemView.findViewById(R.id.m_card_users_count_textView)
        internal var countPhotosTextView: TextView = itemView.findViewById(R.id.m_card_photos_count_textView)
        internal var dateTextView: TextView = itemView.findViewById(R.id.m_card_date_textView)
        internal var missionCardView: CardView = itemView.findViewById(R.id.m_card_cardView)
        internal var dateTitleTextView: TextView = itemView.findViewById(R.id.m_card_title_date_textView)
        internal var closedTextView: TextView = itemView.findViewById(R.id.m_card_date_closed_textView)
    }

    // Asigna a la vista un SafeClickListener que envuelve la acción del clic.
    fun View.setSafeOnClickListener(
        onSafeClick: (View) -> Unit
    ) {
        // Wraps the caller's lambda in a SafeClickListener, which then becomes the view's click
        // listener.
        val safeClickListener = SafeClickListener {
            onSafeClick(it)
        }
        setOnClickListener(safeClickListener)
    }
}
