/*
 * Runs the account settings screen. It fills the form from a user passed in the intent, and three
 * spinners copy their chosen text into read-only fields that are read back on save. The save path
 * runs validateForm, then getValuesToInputs, then saveInfo, then goToPortfolio. Deleting the
 * account sets isFromDelete and then reuses the logout path in closeUserSession, which passes that
 * flag on to LoginActivity. The theme choice is stored in the "MyPreferences" shared preferences
 * under "type_theme_mode", and the stored value also sets the theme used by the date picker.
 */
package com.dordevik.dordevik.portfolio

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import com.dordevik.dordevik.R
import com.dordevik.dordevik.login.LoginActivity
import com.dordevik.dordevik.login.RecoverPasswordActivity
import com.dordevik.dordevik.login.TermsCondsActivity
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FixedHoloDatePickerDialog
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.facebook.login.LoginManager
import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.activity_configuration.*

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConfigurationActivity : AppCompatActivity() {

    /**
     * Activity reference used as the Context for intents, dialogs, the session lookup and the
     * error helpers throughout.
     */
    var context: Context = this
    /**
     * Assigned only when the intent carries a "user" extra. Saving, deleting and the save request
     * all read it, so they depend on that extra having been present.
     */
    lateinit var user: MyUserDataResponse
    /**
     * Holo theme for the platform date picker. onCreate switches it to dark only when the stored
     * mode is MODE_NIGHT_YES.
     */
    private var AlertDialogTheme = AlertDialog.THEME_HOLO_LIGHT
    /**
     * Holds the birthday being edited. onCreate seeds it from the user, the picker listener
     * updates it, and createDatePicker and updateLabel read it.
     */
    private var myCalendar: Calendar = Calendar.getInstance()
    /**
     * Stays false until the theme spinner delivers its first selection event, which carries the
     * restored position. That first event only updates the label, so opening the screen does not
     * reapply or re-save the theme.
     */
    private var isNotFirstTime = false
    /**
     * Becomes true only after a successful delete response. closeUserSession forwards it to
     * LoginActivity under IS_FROM_DELETE_ACCOUNT.
     */
    private var isFromDelete = false

    companion object {
        /**
         * Extra key read together with isFromDelete when LoginActivity is started after logout or
         * deletion.
         */
        const val IS_FROM_DELETE_ACCOUNT = "is_from_delete_account"
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuration)

        // Gender choices come from R.array.gender. The selected text is copied into
        // po_config_genere_editText, which getValuesToInputs maps back to a backend value.
        po_config_genere_spinner.adapter =
            ArrayAdapter.createFromResource(this, R.array.gender, R.layout.dordevik_spinner_item)
                .apply {
                    setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }

        po_config_genere_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                // The label holds the displayed item string and not the position, so saving
                // depends on the array's wording.
                po_config_genere_editText.setText(parent.getItemAtPosition(position).toString())
            }
        }

        po_config_notification_spinner.adapter = ArrayAdapter
            .createFromResource(this, R.array.notifications, R.layout.dordevik_spinner_item)
            .apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }

        po_config_notification_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                // getValuesToInputs treats the copied text as "on" only when it equals "Activadas"
                // or "Enabled".
                po_config_notification_editText.setText(parent.getItemAtPosition(position).toString())
            }
        }

        // The same preferences file and key are read below to restore the spinner, so the stored
        // int is an AppCompatDelegate night-mode constant.
        val sharedPreference = context.getSharedPreferences("MyPreferences", AppCompatActivity.MODE_PRIVATE)

        val themeMode = ArrayAdapter.createFromResource(context, R.array.themes, R.layout.dordevik_spinner_item).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        po_config_theme_mode_spinner.adapter = themeMode

        po_config_theme_mode_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, v: View?, position: Int, id: Long) {
                // Positions follow R.array.themes: 0 is light, 1 is dark, and anything else
                // follows the system. For example, picking position 1 applies MODE_NIGHT_YES and
                // stores it, and on the next visit the when below selects position 1 and sets the
                // dialog theme to dark.
                if (isNotFirstTime) {
                    when (position) {
                        1 -> {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                            sharedPreference.edit().putInt("type_theme_mode", AppCompatDelegate.MODE_NIGHT_YES).apply()
                        }
                        0 -> {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                            sharedPreference.edit().putInt("type_theme_mode", AppCompatDelegate.MODE_NIGHT_NO).apply()
                        }
                        else -> {
                            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                            sharedPreference.edit().putInt(
                                "type_theme_mode",
                                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                            ).apply()
                        }
                    }
                }
                // Set after the check so that only the very first event is skipped. Every later
                // pick is applied and persisted.
                isNotFirstTime = true
                po_config_theme_mode_editText.setText(parent.getItemAtPosition(position).toString())
            }
        }

        // A missing key defaults to FOLLOW_SYSTEM, which is position 2. Any other stored constant
        // also falls back to position 2.
        when (sharedPreference.getInt("type_theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)) {
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM -> {
                po_config_theme_mode_spinner.setSelection(2)
            }
            AppCompatDelegate.MODE_NIGHT_YES -> {
                po_config_theme_mode_spinner.setSelection(1)
                // Only dark mode changes the date picker theme. Follow-system keeps the light
                // default set on the field.
                AlertDialogTheme = AlertDialog.THEME_HOLO_DARK
            }
            AppCompatDelegate.MODE_NIGHT_NO -> {
                po_config_theme_mode_spinner.setSelection(0)
                AlertDialogTheme = AlertDialog.THEME_HOLO_LIGHT
            }
            else -> {
                po_config_theme_mode_spinner.setSelection(2)
            }
        }
        // Set values from the user passed in the intent
        val parcel: MyUserDataResponse? = intent.getParcelableExtra("user")
        // Without this extra the form stays empty and user stays unassigned.
        if (parcel != null) {
            user = parcel
            po_config_contactMail_editText.setText(user.str_contactmail)
            po_editPortfolio_bird_editText.setText(user.birthday)
            po_config_genere_editText.setText(user.gender)
            po_config_paypalEmail_editText.setText(user.paypal_mail)

            // Check gender
            when (user.gender) {
                "Male", "male", "Masculino" -> po_config_genere_spinner.setSelection(0)
                "Female", "female", "Femenino" -> po_config_genere_spinner.setSelection(1)
                "Unspecified", "No specified", "Sin especificar", "Indefinido" -> po_config_genere_spinner.setSelection(2)
            }
            // Check notification
            if (user.isNotification) {
                po_config_notification_spinner.setSelection(0)// on
            } else {
                po_config_notification_spinner.setSelection(1)// off
            }
            // The birthday is split on "-" as year, month and day, and the month is shifted to
            // Calendar's zero-based form. For example, "1995-07-23" gives YEAR 1995, MONTH 6 and
            // DAY_OF_MONTH 23. With fewer than three parts the calendar keeps the current date,
            // and a part that is not numeric makes toInt throw.
            user.birthday?.let {
                val birthdayParts = user.birthday?.split("-")
                if ((birthdayParts?.size ?: 0) > 2) {
                    myCalendar.set(Calendar.YEAR, (birthdayParts?.get(0) ?: "1990").toInt())
                    myCalendar.set(Calendar.MONTH, (birthdayParts?.get(1) ?: "1").toInt() - 1)
                    myCalendar.set(Calendar.DAY_OF_MONTH, (birthdayParts?.get(2) ?: "1").toInt())
                }

            }
            // This overwrites the birthday set into the same field above with the calendar date in
            // dd-MM-yyyy form. It runs even when the birthday is null.
            updateLabel()
        }
        // Date
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar.set(Calendar.YEAR, year)
            // The picker reports a zero-based month, the same as Calendar, so no shift is needed
            // here, unlike the string parsing above.
            myCalendar.set(Calendar.MONTH, monthOfYear)
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Rewrites the field as dd-MM-yyyy. This is the only format getValuesToInputs can
            // reverse.
            updateLabel()
        }

        // Each tap builds a new picker opened at myCalendar's current date.
        po_editPortfolio_bird_editText.setOnClickListener {
            createDatePicker(date).show()
        }

        po_editPortfolio_bird_editText.setOnKeyListener(null)

        po_config_backArrow_imageView.setOnClickListener {
            goToPortfolio()
        }

        // The FAQ, licenses and privacy links each open TermsConditions with a "URL" extra
        // (Constants.BASE_URL_WEB plus a path string resource) and a "title" extra.
        po_config_faqs_textView.setOnClickListener {
            val i = Intent(context, TermsConditions::class.java)
            i.putExtra("URL", Constants.BASE_URL_WEB + getString(R.string.i_faq_url))
            i.putExtra("title", getString(R.string.i_faq))
            startActivity(i)
        }

        po_config_licencias_textView.setOnClickListener {
            val i = Intent(context, TermsConditions::class.java)
            i.putExtra("URL", Constants.BASE_URL_WEB + getString(R.string.i_licenses_url))
            i.putExtra("title", getString(R.string.i_licenses))
            startActivity(i)
        }

        po_config_privacy_textView.setOnClickListener {
            val i = Intent(context, TermsConditions::class.java)
            i.putExtra("URL", Constants.BASE_URL_WEB + getString(R.string.i_privacy_url))
            i.putExtra("title", getString(R.string.i_privacy))
            startActivity(i)
        }

        po_config_termsConditions_textView.setOnClickListener {
            val termConditions = Intent(this, TermsCondsActivity::class.java)
            startActivity(termConditions)
        }

        po_config_changePass_textView.setOnClickListener {
            val intent = Intent(context, RecoverPasswordActivity::class.java)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            startActivity(intent)
        }

        // Logout asks for confirmation first. closeUserSession runs only when the user confirms.
        po_config_logout_textView.setOnClickListener { messageLogout() }

        // Saving goes through validation. Nothing is sent unless both mail fields pass.
        po_config_save_textView.setOnClickListener { validateForm() }

        po_config_infoPayed_imageView.setOnClickListener {
            context.startActivity(Intent(context, PaymentInfoActivity::class.java))
        }

        // Deletion is confirmed in a dialog. The positive button calls deleteAccount, and the
        // negative button only closes the dialog.
        po_config_delete_account_textView.setOnClickListener {
            val dialog = AlertDialog.Builder(this@ConfigurationActivity).apply {
                setTitle(getString(R.string.delete_account_title))
                setMessage(getString(R.string.delete_account_message))
                setPositiveButton(R.string.i_notifications_sure) { _, _ ->
                    deleteAccount()
                }
                setNegativeButton(R.string.i_notifications_no) { _, _ -> }
            }

            // Showing a dialog on a finishing or destroyed activity would fail because its window
            // is gone, so the dialog is skipped then.
            if (!isFinishing && !isDestroyed) {
                dialog.show()
            }
        }
    }

    /**
     * Sends the delete request with a "Token " header for user.id_user. A 2xx response sets
     * isFromDelete before closeUserSession, so the login screen receives true. A non-2xx response
     * or a network failure only shows the snackbar.
     */
    private fun deleteAccount() {
        val authHeader = "Token ${SessionDordevik.getSession(context).token}"
        HttpDordevikApiAdapter.apiService.deleteAccount(authHeader, user.id_user)
            .enqueue(object : Callback<Unit> {
                override fun onFailure(call: Call<Unit>, t: Throwable) {
                    showSnackBar()
                }

                override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                    if (response.isSuccessful) {
                        isFromDelete = true
                        closeUserSession()
                    } else {
                        showSnackBar()
                    }
                }
            })
    }

    /**
     * Short error snackbar on layout_container with a red background. Its "accept" action just
     * dismisses it.
     */
    private fun showSnackBar() {
        val snackbar: Snackbar = Snackbar.make(
            layout_container,
            getString(R.string.a_problem_has_occured),
            Snackbar.LENGTH_SHORT
        )
        snackbar.setBackgroundTint(ContextCompat.getColor(this, R.color.Red))
        snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackbar.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        snackbar.setAction(getString(R.string.accept), View.OnClickListener {
            snackbar.dismiss()
        })
        snackbar.show()
    }

    //region Input validation
    private fun validateForm() {
        // Both mail fields are required and must pass UtilitiesDordevik.validateMail. A blank
        // contact mail, or a valid contact mail with a blank PayPal mail, shows the same
        // l_DetailLogin0 dialog. An invalid address shows a dialog naming the field, and the
        // method returns without saving.
        if (po_config_contactMail_editText.text.isNotEmpty() && po_config_contactMail_editText.text.isNotBlank()) {
            if (!UtilitiesDordevik.validateMail(po_config_contactMail_editText.text.toString())) {
                UtilitiesDordevik.alertDialogShowPositive(
                    context,
                    getString(R.string.l_firstime_verify),
                    getString(R.string.po_config_contact_mail) + " " + getString(R.string.user_endpoints_error_15),
                    getString(R.string.l_firstime_ok),
                    null
                )
                return
            }
            // Only this branch reaches getValuesToInputs, and the return stops the fall-through to
            // the blank-field dialog below.
            if (po_config_paypalEmail_editText.text.isNotEmpty() && po_config_paypalEmail_editText.text.isNotBlank()) {
                if (!UtilitiesDordevik.validateMail(po_config_paypalEmail_editText.text.toString())) {
                    UtilitiesDordevik.alertDialogShowPositive(
                        context,
                        getString(R.string.l_firstime_verify),
                        getString(R.string.po_config_paypal_email) + " " + getString(R.string.user_endpoints_error_15),
                        getString(R.string.l_firstime_ok),
                        null
                    )
                    return
                }
                getValuesToInputs()
                return
            }
            // Reached when the contact mail is valid but the PayPal field is blank or whitespace.
            UtilitiesDordevik.alertDialogShowPositive(
                context,
                getString(R.string.l_firstime_verify),
                getString(R.string.l_DetailLogin0),
                getString(R.string.l_firstime_ok),
                null
            )
        } else {
            UtilitiesDordevik.alertDialogShowPositive(
                context,
                getString(R.string.l_firstime_verify),
                getString(R.string.l_DetailLogin0),
                getString(R.string.l_firstime_ok),
                null
            )
        }
    }
    //endregion

    private fun getValuesToInputs() {
        // Copies the form into user and then calls saveInfo. This must run only after validateForm
        // has accepted both mails.
        user.str_contactmail = po_config_contactMail_editText.text.toString()
        // Reverses updateLabel's dd-MM-yyyy into yyyy-MM-dd. For example, "23-07-1995" becomes
        // "1995-07-23". Text without three "-" parts makes the index access throw.
        val dateTime = po_editPortfolio_bird_editText.text.toString().split("-")
        user.birthday = "${dateTime[2]}-${dateTime[1]}-${dateTime[0]}"
        // Spanish and English labels map to the English backend values. A label that matches none
        // of them leaves user.gender as it was.
        when (po_config_genere_editText.text.toString()) {
            "Male", "Masculino" -> user.gender = "Male"
            "Female", "Femenino" -> user.gender = "Female"
            "Sin especificar", "No specified" -> user.gender = "Unspecified"
        }
        // Any text other than these two exact strings stores false.
        user.isNotification = po_config_notification_editText.text.toString() == "Activadas" ||
                po_config_notification_editText.text.toString() == "Enabled"

        // Stored as typed, since validateForm has already checked it.
        user.paypal_mail = po_config_paypalEmail_editText.text.toString()

        saveInfo()
    }

    private fun saveInfo() {
        // The header here uses a lowercase "token" prefix. The call sends the user's fields in the
        // order PutEditUserData expects, followed by an empty string and the FCM registration id.
        val token = "token ${SessionDordevik.getSession(context).token}"
        HttpDordevikApiAdapter.apiService.PutEditUserData(
            token,
            user.id_user.toString(),
            user.str_firstname,
            user.str_lastname,
            user.birthday,
            user.gender,
            user.str_biography,
            user.str_contactmail,
            user.paypal_mail, user.isNotification, "", getRegId()
        )
            .enqueue(object : Callback<GeneralResponse> {
                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                    // A network or conversion failure shows the generic message, and the screen
                    // stays open so nothing is lost.
                    ErrorBackEndManager.getMessageErrorGeneric(context)
                }

                override fun onResponse(
                    call: Call<GeneralResponse>,
                    response: Response<GeneralResponse>
                ) {
                    // On success, confirming the dialog runs goToPortfolio. On an error response,
                    // the mapped user error is shown only when isNotResponseError500 returns true.
                    if (response.isSuccessful) {
                        UtilitiesDordevik.alertDialogShowPositive(
                            context, getString(R.string.l_firstime_verify),
                            resources.getString(R.string.po_config_message_save),
                            resources.getString(R.string.l_firstime_ok),
                            Runnable { goToPortfolio() }
                        )
                    } else {
                        if (ErrorBackEndManager.isNotResponseError500(context, response))
                            ErrorBackEndManager.showMessageResponseError(
                                context,
                                response,
                                ErrorBackEndManager.TYPE_USER_ERRORS,
                                null
                            )
                    }
                }
            })
    }

    /**
     * Confirmation before logout. It uses the same finishing and destroyed guard as the delete
     * dialog.
     */
    private fun messageLogout() {
        val dialog = AlertDialog.Builder(this@ConfigurationActivity).apply {
            setTitle(R.string.i_notifications_title)
            setMessage(R.string.i_notifications_question)
            setPositiveButton(R.string.i_notifications_sure) { _, _ ->
                closeUserSession()
            }
            setNegativeButton(R.string.i_notifications_no) { _, _ -> }
        }
        if (!isFinishing && !isDestroyed) {
            dialog.show()
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing PortfolioActivity on the back stack and
     * drops the activities above it. finish then removes this screen. The back arrow, the back key
     * and a confirmed save all end here.
     */
    fun goToPortfolio() {
        val intent = Intent(context, PortfolioActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        context.startActivity(intent)
        finish()
    }

    //region Logout
    private fun closeUserSession() {
        // The header uses "Token " as deleteAccount does. The ident is turned into a String by
        // concatenation with an empty string.
        val token: String = "Token ${SessionDordevik.getSession(context).token}"
        val ident: String = "" + SessionDordevik.getSession(context).ident
        val call: Call<GeneralResponse> = HttpDordevikApiAdapter.apiService.LogOutUser(token, ident, "", getRegId())
        // The progress dialog is shown before the request is queued. Both callbacks dismiss it.
        UtilitiesDordevik.alertProgressDialog(context)
        // This path serves both a plain logout and the step after a successful deletion.
        // isFromDelete tells the two apart when LoginActivity starts.
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                if (response.isSuccessful) {
                    // Order on success: the Facebook SDK logout, then the local session close,
                    // then the login screen with the delete flag and both clear-top flags, then
                    // finish.
                    LoginManager.getInstance().logOut()// Logout FB  if is
                    SessionDordevik.getSession(context).closeSession(context)
                    val loginActivity = Intent(context, LoginActivity::class.java)
                    loginActivity.putExtra(IS_FROM_DELETE_ACCOUNT, isFromDelete)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(loginActivity)
                    finish()
                } else {
                    try {
                        // An error response is shown with the auth error set when
                        // isNotResponseError500 allows it. An IOException from these calls is
                        // shown as a long toast instead.
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {

                            ErrorBackEndManager.showMessageResponseError(
                                context,
                                response,
                                ErrorBackEndManager.TYPE_AUTH_ERRORS,
                                null
                            )
                        }
                    } catch (e: IOException) {
                        Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // The progress dialog is dismissed before the connection error toast is shown.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                val toast = Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_SHORT)
                // The toast is skipped once the activity is finishing.
                if (!isFinishing) toast.show()
            }
        })
    }
    //endregion

    //region DATE PICKER
    private fun createDatePicker(listener: DatePickerDialog.OnDateSetListener): DatePickerDialog {
        // Only on API level 24 (N) does the picker use FixedHoloDatePickerDialog inside an
        // AppThemeDordevik wrapper. Every other level uses the platform dialog with
        // AlertDialogTheme. Both open at myCalendar's date.
        val datePickerDialog = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            FixedHoloDatePickerDialog(
                ContextThemeWrapper(context, R.style.AppThemeDordevik), // Wrap context
                listener,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            )
        } else {
            DatePickerDialog(
                context, AlertDialogTheme, listener, myCalendar
                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            )
        }

        // The latest selectable day is today minus 18 years with the same month and day, so later
        // birthdays cannot be picked.
        val date = Calendar.getInstance()
        date.add(Calendar.YEAR, -18)
        datePickerDialog.datePicker.maxDate = date.timeInMillis

        return datePickerDialog
    }

    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"
        // The pattern is all numeric, so the Spanish locale does not change the digits. The
        // dd-MM-yyyy result is what getValuesToInputs splits and reverses.
        val sdf = SimpleDateFormat(myFormat, Locale("es"))
        po_editPortfolio_bird_editText.setText(sdf.format(this.myCalendar.time))
    }
    //endregion

    private fun getRegId(): String = SessionDordevik.getSession(context).tokenFCMFirebase

    /**
     * The back key takes the same route as the back arrow instead of the default pop, so
     * PortfolioActivity is brought forward with the clear-top flags.
     */
    override fun onBackPressed() {
        goToPortfolio()
    }

}
