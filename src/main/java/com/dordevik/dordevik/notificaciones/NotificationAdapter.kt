/*
 * Shows a list of notification records in a RecyclerView, drawing each one as either a section
 * header or a notification row, chosen by the record's own view type. The two update methods
 * change the first matching record in place and then redraw the whole list. changeList only swaps
 * the list the adapter reads from.
 */
package com.dordevik.dordevik.notificaciones

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.Enumerator.EnumNotifications
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.NotificationDordevik
import java.util.Date

class NotificationAdapter(
    var listNotifications: ArrayList<NotificationDordevik>,
    var context: Context,
    var dateServer: Date
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val v : View
        // Type 1 gets the header layout. Every other value, including unknown ones, gets the
        // notification row, which receives the server date when it is created.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.header_title_item_recycler_view, parent, false)
            viewHolder = HeaderViewHolder(v)
        } else {
            v = LayoutInflater.from(parent.context).inflate(R.layout.item_notification_style_01, parent, false)
            viewHolder = NotificationViewHolder(v, context, dateServer)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return listNotifications.size
    }

    /**
     * Only the first record whose type is the NEW_FOLLOWER ordinal and whose int_shortcut equals
     * idUser is changed. If none matches, nothing is redrawn.
     */
    fun updateFollowItem(idUser: Int, isFollowing: Boolean) {
        val itemAux = listNotifications.firstOrNull { it.id_notification_type == EnumNotifications.NEW_FOLLOWER.ordinal && it.int_shortcut == idUser }
        itemAux?.let { item ->
            val indexitem = listNotifications.indexOf(item)
            listNotifications[indexitem].follow = isFollowing
            notifyDataSetChanged()
        }
    }

    /**
     * Only the first record with this id is marked read. An unknown id leaves the list and the
     * view untouched.
     */
    public fun updateSetReadItem(idNotification: Int) {
        val itemAux = listNotifications.firstOrNull { it.id_notification == idNotification }
        itemAux?.let { item ->
            val indexitem = listNotifications.indexOf(item)
            listNotifications[indexitem].bool_read = true
            notifyDataSetChanged()
        }
    }

    /**
     * Only the reference changes. No notify call is made here, so redrawing is left to the caller.
     */
    fun changeList(listNotifications: ArrayList<NotificationDordevik>) {
        this.listNotifications = listNotifications
    }

    override fun getItemViewType(position: Int): Int {
        val item = listNotifications.get(position)
        return item.typeOfViewHolderNotification
    }

    /**
     * Header rows always get a visible divider and the record's str_title. Notification rows hand
     * all binding to setNotificationStyle.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NotificationViewHolder) {
            holder.setNotificationStyle(listNotifications[position])
        }else if (holder is HeaderViewHolder){
            holder.dividerView?.visibility = View.VISIBLE
            holder.textViewTitle?.setText(listNotifications[position].str_title)
        }
    }
}
