/*
 * Parses API date strings and formats them for display with Spanish month names.
 */
package com.dordevik.dordevik.operation

import android.content.Context
import com.dordevik.dordevik.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Dates of the API (yyyy-MM-dd'T'HH:mm:ss) and their Spanish display forms. */
class DateUtilitiesClass {
    companion object DateUtilitiesClass {
        /**
         * Display formats use Spanish month names, while parsing uses Locale.US so API strings are
         * read the same whatever the device locale.
         */
        private val SPANISH = Locale("es")

        fun convertStringToDate(date: String): Date? = parse(date, "yyyy-MM-dd'T'HH:mm:ss")

        fun getDateWithFormat(date: Date, format: String): String = SimpleDateFormat(format, SPANISH).format(date)

        /** Closing date on the missions list, e.g. "05 mar 2021". */
        fun convertDateFormatMissions(date: Date): String = getDateWithFormat(date, "dd MMM yyyy")

        /** Days, hours, minutes and seconds from date1 to date2 (zero once date2 has passed). */
        fun computeDiff(date1: Date, date2: Date): Map<TimeUnit, Long> {
            // A date2 already past clamps to zero. Each unit takes what the larger units left:
            // 90061000 ms gives 1 day, 1 hour, 1 minute and 1 second.
            var rest = maxOf(0L, date2.time - date1.time)
            // LinkedHashMap keeps days, hours, minutes and seconds in that order for callers that
            // iterate.
            val result = LinkedHashMap<TimeUnit, Long>()
            for (unit in listOf(TimeUnit.DAYS, TimeUnit.HOURS, TimeUnit.MINUTES, TimeUnit.SECONDS)) {
                val value = unit.convert(rest, TimeUnit.MILLISECONDS)
                result[unit] = value
                rest -= unit.toMillis(value)
            }
            return result
        }

        /** Month and year a member joined, e.g. "marzo 2019"; "Desconocido" text when unreadable. */
        fun convertStringDateToDateStats(date: String, context: Context): String =
            (convertStringToDate(date) ?: parse(date, "yyyy-MM-dd"))?.let { getDateWithFormat(it, "MMMM yyyy") }
                ?: context.getString(R.string.ph_more_info_unknown)

        /**
         * The stats formatter uses this as its second try, with a bare yyyy-MM-dd date, after the
         * full timestamp fails. Only a ParseException becomes null.
         */
        private fun parse(date: String, format: String): Date? = try {
            SimpleDateFormat(format, Locale.US).parse(date)
        } catch (e: ParseException) {
            null
        }
    }
}
