/*
 * Holds app-wide helpers: input checks for email, web address and alias, modal and progress
 * dialogs, date parsing and relative-time text, navigation intents, follow/unfollow requests,
 * marking notifications read, and view and keyboard helpers. The dialog helpers share the
 * alertDialog and progress fields: each show call stores its new dialog there, and the close
 * helpers act on whatever was stored most recently. The follow flow runs eventFollowAndUnfollow,
 * then a private request method that flips user.is_following before the Retrofit call, then a
 * callback that re-enables the image, updates the icon and broadcasts, or reverts the flag. Many
 * helpers cast the Context to Activity, so they need an Activity context.
 */
package com.dordevik.dordevik.operation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dordevik.dordevik.Enumerator.EnumNotifications
import com.dordevik.dordevik.Enumerator.UsersErrors
import com.dordevik.dordevik.MyFcmListenerService
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptumissions.NewMissionsActivity
import com.dordevik.dordevik.cappturebrand.BrandDetailScrollingPhotosActivity
import com.dordevik.dordevik.models.BrandsResponse
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.models.NotificationDordevik
import com.dordevik.dordevik.portfolio.PortfolioActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.regex.Pattern

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Contiene métodos útiles para Dordevik.
 */
object UtilitiesDordevik {
    //-----VARIABLES PARA TRANSFORMAR LA CANTIDAD DE SEGUNDOS PASADOS EN ALGO COMO  "x segundos, minutes, hrs, days, etc.
//array de fechas
    internal var steps = intArrayOf(1, 60, 60 * 60, 60 * 60 * 24)
    //array de nombres
    internal var names = arrayOf("sec", "mins", "hrs", "days")
    //---- fin variables del metodo formatDelay
    internal var alertDialog: AlertDialog? = null
    /**
     * Set by alertProgressDialog and read by alertProgressDialogDismiss; every new progress dialog
     * replaces the previous reference.
     */
    internal var progress: ProgressDialog? = null

    //Checks if a string variable is a valid email format or not.
    fun validateMail(mailStr: String): Boolean {
        val emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}".toRegex()
        return emailPattern.matches(mailStr)
    }

    //Checks if a string variable is a valid web page format or not.
    fun validatePage(pageStr: String): Boolean {
        val pagePattern = "^http(s)?://[\\w]+".toRegex(RegexOption.IGNORE_CASE)
        return pagePattern.containsMatchIn(pageStr)
    }

    //Checks if a string variable is a valid alias string.
    fun validateAlias(alias: String): Boolean {
        // The first character must be a letter, digit or underscore, followed by 2 to 20 word
        // characters or dots, so the whole alias is 3 to 21 characters: "a.b" passes, while ".ab"
        // and "ab" fail.
        val aliasPattern = "^([A-Za-z0-9_][\\w.]{2,20}$)".toRegex()
        return aliasPattern.matches(alias)
    }

    /**
     * Runs the checks in a fixed order (whitespace, empty, length 3 to 20, character rules). The
     * first failing check shows one dialog with its own message and returns false, so "a b"
     * reports the blank-space message, not the character message. Because the length check stops
     * at 20, this path accepts at most 20 characters, although validateAlias alone allows 21.
     */
    fun validateFormAlias(alias: String, context: Context): Boolean {
        // find looks for any whitespace anywhere in the alias, including leading or trailing
        // blanks.
        val pattern = Pattern.compile("\\s")
        val matcher = pattern.matcher(alias)

        if (matcher.find()) {
            val strAliasVerif = context.resources.getString(R.string.first_no_blankspaces)
            val strFtimeVerify = context.resources.getString(R.string.l_firstime_verify)
            val strFtimeOk = context.resources.getString(R.string.l_firstime_ok)
            alertDialogShowPositive(context, strFtimeVerify, strAliasVerif, strFtimeOk, null)
            return false
        } else if (alias.isEmpty()) {
            // An empty string contains no whitespace, so it passes the first check and is reported
            // here.
            val strAliasVerif = context.resources.getString(R.string.l_firstime_aliaserror)
            val strFtimeVerify = context.resources.getString(R.string.l_firstime_verify)
            val strFtimeOk = context.resources.getString(R.string.l_firstime_ok)

            alertDialogShowPositive(context, strFtimeVerify, strAliasVerif, strFtimeOk, null)
            return false
        } else if (alias.length < 3 || alias.length > 20) {
            val strAliasVerif = context.resources.getString(R.string.l_firstime_namelengtherror)
            val strFtimeVerify = context.resources.getString(R.string.l_firstime_verify)
            val strFtimeOk = context.resources.getString(R.string.l_firstime_ok)

            alertDialogShowPositive(context, strFtimeVerify, strAliasVerif, strFtimeOk, null)
            return false
        } else if (!validateAlias(alias)) {
            val strAliasVerif = context.resources.getString(R.string.l_firstime_aliascharactererror)
            val strFtimeVerify = context.resources.getString(R.string.l_firstime_verify)
            val strFtimeOk = context.resources.getString(R.string.l_firstime_ok)

            alertDialogShowPositive(context, strFtimeVerify, strAliasVerif, strFtimeOk, null)
            return false
        }
        return true
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touch and stores it in
     * alertDialog, replacing any earlier reference. The button is the only way out. The context
     * must be an Activity, or the cast at the end throws ClassCastException.
     */
    fun alertDialogShowPositive(
        context: Context,
        Title: String?,
        message: String,
        TextAffirmative: String,
        runnable: Runnable?
    ) {
        alertDialog = AlertDialog.Builder(context).create()
        alertDialog!!.setMessage(message)
        alertDialog!!.setTitle(Title)
        alertDialog!!.setCanceledOnTouchOutside(false)
        alertDialog!!.setCancelable(false)

        // The dialog is closed before the runnable runs. If the runnable opens another dialog,
        // that dialog is stored after this one is gone, so safeCloseDialog does not dismiss the
        // new one.
        alertDialog!!.setButton(
            AlertDialog.BUTTON_POSITIVE, TextAffirmative
        ) { di: DialogInterface?, i: Int ->
            safeCloseDialog(context)
            if (runnable != null) runnable.run()
        }

        // Showing a window for a destroyed activity fails, so show is skipped. The field still
        // holds the unshown dialog.
        if (!(context as Activity).isDestroyed)
            alertDialog!!.show()
    }

    /**
     * Works the same way as alertDialogShowPositive but has two buttons. Each button closes the
     * stored dialog first and then runs its own optional runnable.
     */
    fun alertDialogShowQuestion(
        context: Context, Title: String, message: String,
        TextAffirmative: String, TextNegative: String, runnablePositive: Runnable?, runnableNegative: Runnable?
    ) {
        alertDialog = AlertDialog.Builder(context).create()
        alertDialog!!.setMessage(message)
        alertDialog!!.setTitle(Title)
        alertDialog!!.setCanceledOnTouchOutside(false)
        alertDialog!!.setCancelable(false)

        alertDialog!!.setButton(
            AlertDialog.BUTTON_POSITIVE, TextAffirmative
        ) { di: DialogInterface?, i: Int ->
            safeCloseDialog(context)
            if (runnablePositive != null) runnablePositive.run()
        }

        alertDialog!!.setButton(
            AlertDialog.BUTTON_NEGATIVE, TextNegative
        ) { di: DialogInterface?, i: Int ->
            safeCloseDialog(context)
            if (runnableNegative != null) runnableNegative.run()
        }

        if (!(context as Activity).isDestroyed)
            alertDialog!!.show()
    }

    /**
     * Creates a non-cancelable progress dialog with a fixed English message and stores it in
     * progress. Pair it with alertProgressDialogDismiss on the same Activity.
     */
    fun alertProgressDialog(context: Context) {
        progress = ProgressDialog(context)
        progress!!.setMessage("Please Wait...")
        progress!!.isIndeterminate = false
        progress!!.setCancelable(false)

        if (!(context as Activity).isDestroyed)
            progress!!.show()
    }

    /**
     * Returns early for a destroyed activity. The safe calls also make this a no-op when no
     * progress dialog was ever created or it is already hidden.
     */
    fun alertProgressDialogDismiss(context: Context) {
        if ((context as Activity).isDestroyed)
            return

        if (progress?.isShowing == true) progress?.dismiss()
    }

    /**
     * Dismisses whichever dialog alertDialog holds, so after two show calls only the latest dialog
     * is reached.
     */
    fun safeCloseDialog(context: Context) {
        if ((context as Activity).isDestroyed)
            return

        if (alertDialog?.isShowing == true) alertDialog?.dismiss()
    }

    /**
     * FROM_FIRSTIME reverses three dash-separated parts, so "31-12-1990" becomes "1990-12-31". The
     * other type keeps the first 10 characters, so "1990-12-31T00:00:00" becomes "1990-12-31".
     * Input with fewer than three parts, or shorter than 10 characters, throws an index exception.
     */
    fun StringDateToBackend(dateString: String, type: DeteType): String {
        // For enum constants, identity comparison with === gives the same result as ==.
        return if (type === DeteType.FROM_FIRSTIME) {
            val splitDate = dateString.split("-".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()
            splitDate[2] + "-" + splitDate[1] + "-" + splitDate[0]
        } else {
            dateString.substring(0, 10)
        }
    }

    fun TextFromHtml(textView: TextView, htmlText: String) {
        // The two-argument fromHtml with a mode flag exists only from API 24 (N); older devices
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT)
        } else {
            textView.text = Html.fromHtml(htmlText)
        }
    }

    /**
     * Resolves the string resource id in English whatever the device language is, through a
     * context built from an English configuration.
     */
    fun translate_En_us(context: Context, text: Int): String {
        val desiredLocale = Locale.ENGLISH
        var conf = context.resources.configuration
        // Copies the configuration so that setLocale does not change the live configuration of the
        // app's resources.
        conf = Configuration(conf)
        conf.setLocale(desiredLocale)
        val localizedContext = context.createConfigurationContext(conf)
        return localizedContext.getText(text).toString()
    }

    /**
     * Splits the query on "&", URL-decodes keys and values as UTF-8, and groups repeated keys in
     * insertion order. For example "a=1&a=2&b" gives {a=[1, 2], b=[]}, and "c=" gives c=[]. A pair
     * starting with "=" keeps the whole undecoded text as its key. A URL with no query makes
     * url.query null, and the split then throws.
     */
    @Throws(UnsupportedEncodingException::class)
    fun splitQuery(url: URL): Map<String, List<String>> {
        val query_pairs = LinkedHashMap<String, MutableList<String>>()
        val query = url.query
        // dropLastWhile removes trailing empty pieces, so "a=1&" yields only one pair.
        val pairs = query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        for (pair in pairs) {
            val idx = pair.indexOf("=")
            val key = if (idx > 0) URLDecoder.decode(
                pair.substring(0, idx),
                "UTF-8"
            ) else pair
            if (!query_pairs.containsKey(key)) {
                query_pairs[key] = LinkedList()
            }
            // A value is added only when there is text after "=", so keys without a value still
            // appear, with an empty list.
            val value = if (idx > 0 && pair.length > idx + 1) URLDecoder.decode(
                pair.substring(idx + 1), "UTF-8"
            ) else null
            if (value != null) {
                query_pairs[key]!!.add(value)
            }
        }
        return query_pairs
    }

    /**
     * Parses a local date-time such as "2020-01-02T03:04:05" in the default time zone.
     * DateFormat.parse ignores trailing text, so a suffix such as "Z" is not read. Unparseable
     * input is logged and returns null.
     */
    fun ConvertStringToDate(dtStart: String): Date? {
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        try {
            return format.parse(dtStart)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Parses a date-only string such as "2020-01-02" to midnight in the default time zone, or
     * returns null on a parse error.
     */
    fun ConvertDateSimple(dtStart: String): Date? {
        val format = SimpleDateFormat("yyyy-MM-dd")

        try {
            return format.parse(dtStart)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Picks the largest unit in steps that is not more than the elapsed seconds and divides by it.
     * For 90 s, the loop reaches 90 < 3600 at i=2 and returns 90/60 = "1 mins". For 200000 s, no
     * step is larger, so the fallback gives 200000/86400 = "2 days". Any exception returns "".
     */
    fun formatDelay(d: Date): String? {
        try {
            val createdAt = d.time
            val current_time = Calendar.getInstance().time
            val current_time_long = current_time.time
            val difference = (current_time_long - createdAt) / 1000

            // A date in the future gives an empty string before the unit loop runs.
            if (createdAt > current_time_long) return ""

            val len = steps.size

            var i = 0
            while (i < len) {
                if (difference < steps[i]) {
                    val amt = difference / steps[i - 1]
                    return amt.toString() + " " + names[i - 1]
                }
                i += 1
            }
            return (difference / steps[len - 1]).toString() + " " + names[len - 1]
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * Computes the elapsed time with truncating integer division and checks the rules from
     * coarsest to finest, so the first match wins. Ten days gives diffInWeek 1, which selects the
     * one-week text. Three days gives the day rule, 30 hours counts as 1 day, 5 hours uses the
     * hour rule, and 45 minutes uses the minute rule. Less than a minute, or a future date
     * (negative differences), gives the just-now text.
     */
    fun ConvertDateFormat(dateConvert: Date, context: Context): String {

        val resources = context.resources

        val diffInMs = Date().time - dateConvert.time
        val diffInSec = diffInMs / 1000
        val diffInMin = diffInSec / 60
        val diffInHr = diffInMin / 60
        val diffInDay = diffInHr / 24
        val diffInWeek = (diffInDay / 7).toInt()

        val strDateTime = resources.getString(R.string.date_hace)

        val strReturn: String

        // The default-style date format in the default locale is used for dates older than five
        // weeks.
        val newDateFormat = SimpleDateFormat.getDateInstance()
        //********** Regla: Formate full date si las semanas pasadas son más de cinco
        if (diffInWeek > 5) {
            return newDateFormat.format(dateConvert)
        }
        //********** Regla: hace x semana(s)
        if (diffInWeek > 0) {
            // The singular week and hour texts use date_one_2, while the singular day and minute
            // texts use date_one_1.
            if (diffInWeek == 1) {
                val dateTimeTime =
                    resources.getString(R.string.date_one_2) + " " + resources.getString(R.string.date_week)
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            } else {
                val intentTime = diffInWeek.toString()
                val dateTimeTime =
                    String.format(
                        "%s %s",
                        intentTime,
                        resources.getString(R.string.date_weeks)
                    )
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            }
            return strReturn
        }
        //********** Regla: Formate hace x día(s)
        if (diffInDay in 1..7) {
            if (diffInDay == 1L) {
                val dateTimeTime =
                    resources.getString(R.string.date_one_1) + " " + resources.getString(R.string.date_day)
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            } else {
                val intentTime = diffInDay.toString()
                val dateTimeTime =
                    String.format("%s %s", intentTime, resources.getString(R.string.date_days))
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            }
            return strReturn
        }

        if (diffInHr in 1..24) {
            if (diffInHr == 1L) {
                val dateTimeTime =
                    resources.getString(R.string.date_one_2) + " " + resources.getString(R.string.date_hour)
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            } else {
                val intentTime = diffInHr.toString()
                val dateTimeTime =
                    String.format(
                        "%s %s",
                        intentTime,
                        resources.getString(R.string.date_hours)
                    )
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            }
            return strReturn
        }

        if (diffInMin in 1..60) {
            if (diffInMin == 1L) {
                val dateTimeTime =
                    resources.getString(R.string.date_one_1) + " " + resources.getString(R.string.date_minute)
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            } else {
                val intentTime = diffInMin.toString()
                val dateTimeTime =
                    String.format(
                        "%s %s",
                        intentTime,
                        resources.getString(R.string.date_minutes)
                    )
                strReturn =
                    String.format("%s %s", strDateTime, String.format("%s", dateTimeTime))
            }
            return strReturn
        }

        strReturn = String.format("%s", resources.getString(R.string.date_just_now))
        return strReturn
    }

    /**
     * The intent is built when the view is clicked, so the session is read at click time, not when
     * the listener is set.
     */
    fun goToUserPortfolio(context: Context, idUser: Int, view: View) {
        view.setOnClickListener {
            val intent = getIntentToUserPortfolio(context, idUser)
            context.startActivity(intent)
        }
    }

    /**
     * ID_USER is added only when idUser differs from the logged-in user's id, so opening one's own
     * portfolio sends no user extra.
     */
    fun getIntentToUserPortfolio(context: Context, idUser: Int): Intent {
        val intent = Intent(context, PortfolioActivity::class.java)
        val sessionDordevik = SessionDordevik.getSession(context)
        if (sessionDordevik.getIdent() != idUser) {
            intent.putExtra(PortfolioActivity.ID_USER, idUser)
        }
        return intent
    }

    /**
     * Adds GO_TO_TAB on top of the same intent, including the own-profile rule.
     */
    fun getIntentToUserPortfolio(context: Context, idUser: Int, tabToGo: Int): Intent {
        val intent = getIntentToUserPortfolio(context, idUser)
        intent.putExtra(PortfolioActivity.GO_TO_TAB, tabToGo)
        return intent
    }

    /**
     * Disables the image so that repeated taps cannot send overlapping requests; the callbacks of
     * the chosen request turn clicks back on. The branch is chosen from the current is_following
     * value.
     */
    fun eventFollowAndUnfollow(
        context: Context,
        isFollowImageView: ImageView,
        user: MyUserDataResponse,
        isHaveBroadcastMessage: Boolean
    ) {
        isFollowImageView.isClickable = false
        if (user.is_following) {
            UserUnfollow(context, isFollowImageView, user, isHaveBroadcastMessage)
        } else {
            UserFollow(context, isFollowImageView, user, isHaveBroadcastMessage)
        }
    }

    /**
     * Sets the flag to true before the request. On success it swaps the icon and may broadcast. On
     * a parsed backend error the flag is reverted, unless the user was already followed. When the
     * error body cannot be parsed, the flag stays true. A network failure reverts the flag. The
     * icon changes only on success.
     */
    private fun UserFollow(
        context: Context,
        image: ImageView,
        user: MyUserDataResponse,
        isHaveBroadcastMessage: Boolean
    ) {
        // Notify IMMEDIATLY to the user
        user.is_following = true

        val sessionDordevik = SessionDordevik.getSession(context)

        // Uses the same "token <value>" authorization header format as the other requests in this
        // object.
        val userHeaderKey = "token " + sessionDordevik.getToken()

        val call = HttpDordevikApiAdapter.getApiService().UserFollow(
            userHeaderKey,
            user.id_user.toString()
        )
        // Retrofit on Android delivers these callbacks on the main thread, which lets them change
        // the ImageView directly.
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                image.isClickable = true
                if (response.isSuccessful) {
                    image.setImageResource(R.drawable.isfollowing)

                    // Broadcast the new follow state
                    if (isHaveBroadcastMessage) sendIsFollowing(context, user)
                } else {
                    // verify Back end errors

                    val responseDordevikError =
                        ErrorBackEndManager.convertResponseToGeneralResponse(response)
                    // If response is null, it's a server problem.
                    if (responseDordevikError != null) {
                        // Unless the backend says the user is already followed, revert the optimistic change
                        if (responseDordevikError.type != UsersErrors.ALREADY_FOLLOW_THIS_USER.id) {
                            user.is_following = false
                        }
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                // A network failure undoes the optimistic change, leaving the user shown as not
                // followed.
                user.is_following = false
                image.isClickable = true
            }
        })
    }

    /**
     * Mirrors UserFollow: the flag is set to false first, and on a network failure or an
     * unexpected backend error it is set back to true.
     */
    private fun UserUnfollow(
        context: Context,
        image: ImageView,
        user: MyUserDataResponse,
        isHaveBroadcastMessage: Boolean
    ) {
        // Notify IMMEDIATLY to the user
        user.is_following = false

        val sessionDordevik = SessionDordevik.getSession(context)

        val userHeaderKey = "token " + sessionDordevik.getToken()

        val call = HttpDordevikApiAdapter.getApiService().UserUnfollow(
            userHeaderKey,
            user.id_user.toString()
        )
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                image.isClickable = true
                if (response.isSuccessful) {
                    image.setImageResource(R.drawable.isnotfollowing)

                    // Broadcast the new follow state
                    if (isHaveBroadcastMessage) sendIsFollowing(context, user)
                } else {
                    // verify Back end errors

                    val responseDordevikError =
                        ErrorBackEndManager.convertResponseToGeneralResponse(response)
                    // If response is null, it's a server problem.
                    if (responseDordevikError != null) {
                        // Unless the backend says the user can't be unfollowed, revert the optimistic change
                        if (responseDordevikError.type != UsersErrors.CANT_UNFOLLOW_THIS_USER.id) {
                            user.is_following = true
                        }
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                image.isClickable = true
                // A failed request restores the followed state that existed before the tap.
                user.is_following = true
            }
        })
    }

    /**
     * Sends the flag and user id under the "isFollowing" and "userID" keys. Only receivers
     * registered with LocalBroadcastManager in this process get it.
     */
    fun sendIsFollowing(context: Context, user: MyUserDataResponse) {
        val intent = Intent(Constants.IS_FOLLOWING_BROADCAST)
        intent.putExtra("isFollowing", user.is_following)
        intent.putExtra("userID", user.id_user)
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    fun getIntentMissionsActivity(context: Context): Intent {
        return Intent(context, NewMissionsActivity::class.java)
    }

    fun getIntentBrandDetailScrollingPhotos(
        context: Context,
        idBrand: Int,
        titleBrand: String
    ): Intent {
        // The brand goes in under the "brand" extra as a BrandsResponse built from the id and
        // title, with its third argument false.
        val intent = Intent(context, BrandDetailScrollingPhotosActivity::class.java)
        val brandsResponseObj = BrandsResponse(idBrand, titleBrand, false)

        intent.putExtra("brand", brandsResponseObj)

        return intent
    }

    /**
     * Reads the shortcut and type only when the bundle has the SHORTCUT key. A missing type
     * becomes "0" through the default of getInt. On success, readForm 1 broadcasts only for a
     * non-empty type that differs from the GENERIC ordinal, readForm 2 always broadcasts, and
     * other values do nothing. idNotification must be numeric for toInt. Failures are ignored.
     */
    fun putNotificationReed(
        context: Context,
        idNotification: String,
        readForm: Int,
        bundle: Bundle? = null
    ) {
        var shortcutStr: String? = null
        var typeNotification: String? = null
        if (bundle != null) {
            if (bundle.containsKey(MyFcmListenerService.SHORTCUT)) {
                shortcutStr = bundle.getString(MyFcmListenerService.SHORTCUT)
                typeNotification = bundle.getInt(MyFcmListenerService.NOTIFICATION_TYPE).toString()
            }
        }

        val sessionDordevik = SessionDordevik.getSession(context)

        val userHeaderKey = "token " + sessionDordevik.getToken()

        val call = HttpDordevikApiAdapter.getApiService().PutNotificationReed(
            userHeaderKey,
            idNotification,
            readForm,
            shortcutStr,
            typeNotification
        )

        call.enqueue(object : Callback<NotificationDordevik> {
            override fun onResponse(
                call: Call<NotificationDordevik>,
                response: Response<NotificationDordevik>
            ) {
                if (response.isSuccessful) {

                    if (readForm == 1) {

                        // The type arrives as the string form of an int, so it is compared with
                        // the string form of the GENERIC ordinal.
                        if (typeNotification != null && !typeNotification.isEmpty() && typeNotification != EnumNotifications.GENERIC.ordinal.toString()) {
                            //GENERIC = Para notificaciones que al hacer nada, no se actualice "IsRead"
                            ActivitiesUtilities.sendIsReadNotification(context, idNotification.toInt())
                        }

                    } else if (readForm == 2) {

                        ActivitiesUtilities.sendIsReadNotification(context, idNotification.toInt())
                    }
                }
            }

            override fun onFailure(call: Call<NotificationDordevik>, t: Throwable) {

            }
        })
    }

    /**
     * Marks read by shortcut rather than by id. It sends "0" as the notification id and, on
     * success, broadcasts id 0 whatever readForm is. The bundle is required here.
     */
    fun putNotificationReed(context: Context, readForm: Int, bundle: Bundle) {

        val shortcutStr = bundle.getString(MyFcmListenerService.SHORTCUT)
        val typeNotification = bundle.getInt(MyFcmListenerService.NOTIFICATION_TYPE).toString()

        val sessionDordevik = SessionDordevik.getSession(context)

        val userHeaderKey = "token " + sessionDordevik.getToken()

        val call = HttpDordevikApiAdapter.getApiService().PutNotificationReed(
            userHeaderKey,
            "0",
            readForm,
            shortcutStr,
            typeNotification
        )
        call.enqueue(object : Callback<NotificationDordevik> {
            override fun onResponse(
                call: Call<NotificationDordevik>,
                response: Response<NotificationDordevik>
            ) {
                if (response.isSuccessful) {
                    ActivitiesUtilities.sendIsReadNotification(context, 0)
                }
            }

            override fun onFailure(call: Call<NotificationDordevik>, t: Throwable) {}
        })
    }

    /**
     * Resets translationY and fades to alpha 1 or 0 over 300 ms. Visibility changes only when the
     * fade ends, so a GONE view stays hidden during a fade-in. A null isVisible throws at !!.
     */
    fun animationViewShowOrHide(view: View, isVisible: Boolean?) {
        view.animate()
            .translationY(0f)
            .alpha(if (isVisible!!) 1.0f else 0.0f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    if (isVisible == true) {
                        view.visibility = View.VISIBLE
                    } else {
                        view.visibility = View.GONE
                    }
                }
            })
    }

    /**
     * Hides the keyboard through the window token of the focused view. If nothing has focus, there
     * is no token and nothing happens. The context must be an Activity.
     */
    fun hideSoftKeyboard(context: Context) {
        val imm = context
            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val focusedView = (context as Activity).currentFocus

        if (focusedView != null) {
            imm.hideSoftInputFromWindow(focusedView.windowToken, 0)
        }
    }

    fun showSoftKeyboard(view: View, context: Context) {
        val imm = context
            .getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Focus is requested first because showSoftInput acts on the view that currently holds
        // input focus.
        view.requestFocus()
        imm.showSoftInput(view, 0)
    }

    /**
     * Chooses how StringDateToBackend reorders or trims the date string.
     */
    enum class DeteType {
        FROM_FIRSTIME,
        FROM_EDIT_PROFILE
    }
}
