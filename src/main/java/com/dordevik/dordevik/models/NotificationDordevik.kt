/*
 * Holds one notification row and builds the list shown on screen, where header rows for date
 * groups sit in front of the notifications. getListTypeOfViewHolder compares the creation day of
 * each notification with the server's day. It marks each real notification as view type 2, and it
 * inserts a type-1 header, built by the secondary constructor, before the first notification that
 * falls into each group. Headers come out in input order, so the groups are contiguous only if the
 * input is already sorted by date.
 */
package com.dordevik.dordevik.models

import android.content.Context
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * typeOfViewHolderNotification defaults to 2, the type for real notification rows, while 1 marks a
 * header row.
 */
class NotificationDordevik(var id_notification: Int,
                         var str_title: String,
                         var str_description: String,
                         var str_content: String,
                         var date_create: String,
                         var str_image: String,
                         var id_element: Int,
                         var int_shortcut: Int,
                         var user_from: Int,
                         var user_from_photo: String,
                         var user_to: Int,
                         var user_to_photo: String,
                         var id_notification_type: Int,
                         var description: String,
                         var bool_read: Boolean,
                         var follow: Boolean,
                         var typeOfViewHolderNotification: Int = 2) {

    /**
     * Builds a header row in which only the title and view type mean anything; every other field
     * is zero, empty or false.
     */
    constructor(str_title: String, typeOfViewHolderNotification: Int):
            this(id_notification = 0,
                 str_title = str_title,
                 str_description = "",
                 str_content = "",
                 date_create = "",
                 str_image = "",
                 id_element = 0,
                 int_shortcut = 0,
                 user_from = 0,
                 user_from_photo = "",
                 user_to = 0,
                 user_to_photo = "",
                 id_notification_type = 0,
                 description = "",
                 bool_read = false,
                 follow = false,
                 typeOfViewHolderNotification = typeOfViewHolderNotification)

    companion object {
        /**
         * Metodo para insertar titulos para cada grupo de notificaciones (hoy, ayer, esta semana, otro momento)
         * Se recorre la lista recibida en el request, se construye una nueva lista con un item de cabecera de tiempo
         * antes del primer elemento de cada grupo, se le cambia el viewType a cada notificacion y se retorna la nueva lista
         */
        fun getListTypeOfViewHolder(listNotification: ArrayList<NotificationDordevik>, dateServerString: String, context: Context): ArrayList<NotificationDordevik> {
            // A new list is returned, but it holds the same notification objects as the input
            // list, and those objects are changed in place.
            val list = ArrayList<NotificationDordevik>()

            val dateServer = UtilitiesDordevik.ConvertStringToDate(dateServerString)
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the difference
            // counts calendar days. For example, 23:50 on one day and 00:10 on the next are 20
            // minutes apart but count as 1 day.
            val mDateFormat = SimpleDateFormat("yyyy-MM-dd")
            val dateServerText = mDateFormat.format(dateServer)
            val dateServerDay = UtilitiesDordevik.ConvertDateSimple(dateServerText)

            var todayAdded = 0
            var yesterdayAdded = 0
            var thisWeekAdded = 0
            var anotherTimeAdded = 0

            for (i in listNotification.indices) {
                val dateCreate = UtilitiesDordevik.ConvertStringToDate(listNotification[i].date_create)
                val dateCreateText = mDateFormat.format(dateCreate)
                val dateCreateDay = UtilitiesDordevik.ConvertDateSimple(dateCreateText)
                // Both day values are force-unwrapped, so if either conversion yields null, a
                // NullPointerException aborts the whole list.
                val difference = dateServerDay!!.time - dateCreateDay!!.time
                // TimeUnit.convert truncates toward zero. A creation day later than the server day
                // gives a negative count, which matches no branch, so that item gets no header.
                val days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS)

                // Every incoming notification is forced to the row type, whatever type it carried
                // before.
                listNotification[i].typeOfViewHolderNotification = 2

                // Each flag lets its header be added once. A later item in the same group matches
                // none of the branches and is appended alone. For example, day counts 0, 0, 3, 1
                // give: today header, item, item, this-week header, item, yesterday header, item.
                if (days == 0L && todayAdded == 0) {
                    list.add(NotificationDordevik(context.getString(R.string.n_item_title_today), 1))
                    todayAdded = 1
                } else if (days == 1L && yesterdayAdded == 0) {
                    list.add(NotificationDordevik(context.getString(R.string.n_item_title_yesterday), 1))
                    yesterdayAdded = 1
                } else if (days in 2..7 && thisWeekAdded == 0) {
                    list.add(NotificationDordevik(context.getString(R.string.n_item_title_thisWeek), 1))
                    thisWeekAdded = 1
                } else if (days > 7 && anotherTimeAdded == 0) {
                    list.add(NotificationDordevik(context.getString(R.string.n_item_title_anotherTime), 1))
                    anotherTimeAdded = 1
                }

                // The notification is always appended after any header chosen for it, so the
                // header comes right before it.
                list.add(listNotification[i])
            }

            return list
        }
    }
}
