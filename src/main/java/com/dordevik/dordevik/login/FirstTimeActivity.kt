/*
 * Runs the first-time registration screen: it fills a profile form from launch extras and, when
 * permission allows, from the device's last known location. It then checks the alias and the other
 * fields, fetches a Firebase messaging token and posts the profile to the backend. The work moves
 * in a fixed order: onCreate reads extras and asks for location, getLocale may prefill the zip
 * code, state and city, and acceptRegister validates and calls getTokenFCM. That leads to
 * newRegisterRequest, which builds the payload through getMyUserData. The register button is
 * disabled while a submission is pending and re-enabled by dialog actions or by the network
 * callbacks.
 */
package com.dordevik.dordevik.login

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.LoginUserDataResponse
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.FixedHoloDatePickerDialog
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_first_time.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the form state in mutable fields that onCreate, the location callback and the submit chain
 * all share. loginUserDataResponse ends up as the object saved in the session.
 */
class FirstTimeActivity : AppCompatActivity() {

    /**
     * The activity itself, used wherever the helpers and dialogs need a Context.
     */
    private val context = this
    private var fbid: String? = null
    /**
     * Backend auth token from the "token" extra; newRegisterRequest sends it as "Token " plus this
     * value.
     */
    private var Token: String? = null
    /**
     * Backing date for the birthday picker; set in onCreate before setInformationFB runs, so the
     * extra birthdate can overwrite it.
     */
    private var myCalendar: Calendar? = null
    private var mail: String? = null
    private var profilePhoto: String? = null
    private var contactEmail: String? = null
    /**
     * Stays empty when the token fetch fails, and the request is then sent with an empty string.
     */
    private var tokenFCMFirebase : String = ""
    /**
     * Collects the id from extras and the form values from getMyUserData; this same instance is
     * stored by setSession after a successful post.
     */
    private val loginUserDataResponse = LoginUserDataResponse()

    companion object {
        // Request code passed to requestPermissions and matched again in
        // onRequestPermissionsResult.
        const val MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1
    }

    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * State and city filled either by getLocale from the device location or by the zip-code lookup
     * in getMyUserData.
     */
    private var fieldState : String? = null
    private var fieldCity : String? = null
    /**
     * True means state and city are expected from the device location; getLocale sets it back to
     * false when the geocoded address has no postal code, so the zip-code lookup runs instead.
     */
    private var isHaveLocalizationPermission : Boolean = false
    /**
     * Country adapter, assigned in onCreate before any getLocale call reads positions from it.
     */
    lateinit var adapter: ArrayAdapter<CharSequence>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_time)

        FirebaseDordevik.ScreenNameUserData(context)

        val l_firstime_conditions = getString(R.string.l_firstime_conditions)
        // Renders the HTML markup in the terms string resource so it shows formatted in the
        // TextView.
        val text = Html.fromHtml(l_firstime_conditions)
        val l_textview_terminos = findViewById<TextView>(R.id.l_textview_terminos)
        l_textview_terminos?.text = text

        // The click listener set near the end of onCreate replaces this one; both open
        // TermsCondsActivity.
        l_textview_terminos.setOnClickListener {
            val intent = Intent(context, TermsCondsActivity::class.java)
            startActivity(intent)
        }

        // Keeps the soft keyboard closed when the screen opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)

        adapter = ArrayAdapter.createFromResource(
            this,
            R.array.countries, R.layout.dordevik_spinner_item
        )
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        val l_spinner_loc = findViewById<Spinner>(R.id.l_spinner_loc)
        // Country entries come from R.array.countries; acceptRegister rejects position 0 of this
        // list.
        l_spinner_loc?.adapter = adapter

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        val country = "Mexico"
        // getPosition returns -1 when the text is not an entry of the array.
        val spinnerPosition = adapter.getPosition(country)
        val l_spinner_loc1 = findViewById<Spinner>(R.id.l_spinner_loc)
        l_spinner_loc1?.setSelection(spinnerPosition)

        val adapterGender = ArrayAdapter.createFromResource(
            this,
            R.array.gender, R.layout.dordevik_spinner_item
        )
        // Specify the layout to use when the list of choices appears
        adapterGender.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Apply the adapter to the spinner
        val l_spinner_gender = findViewById<Spinner>(R.id.l_spinner_gender)
        l_spinner_gender?.adapter = adapterGender

        val l_spinner_gender2 = findViewById<Spinner>(R.id.l_spinner_gender)
        // Gender defaults to the first entry; setInformationFB may change it to 1 for a "female"
        // extra.
        l_spinner_gender2?.setSelection(0)

        val spinnerGender = findViewById<Spinner>(R.id.l_spinner_gender)
        spinnerGender?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                        position: Int, id: Long) {
                // Mirrors the chosen gender text into the description label.
                l_textview_genderdesc?.text = parent.getItemAtPosition(position).toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        myCalendar = Calendar.getInstance()
        // The picker opens 25 years before today unless an extra birthdate replaces this value.
        myCalendar?.add(Calendar.YEAR, -25)

        // The month from the picker is zero-based, which matches Calendar.MONTH, so it is stored
        // without adjustment.
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar?.set(Calendar.YEAR, year)
                myCalendar?.set(Calendar.MONTH, monthOfYear)
                myCalendar?.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateLabel()
            }

        // Gaining focus shows the age warning first; its button action opens the picker and hides
        // the keyboard, since the field would otherwise raise it.
        l_edittext_userbirthday?.setOnFocusChangeListener(object  : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    val message = resources.getString(R.string.l_firstime_agewarnings)
                    val openDatePicker = Runnable {
                        val datePickerDialog = createDatePicker(dateSetListener)
                        datePickerDialog?.show()
                        val yourInputMethodManager = getSystemService(
                            Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        yourInputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
                    }

                    val title = getString(R.string.l_firstime_verify)
                    val buttonText = getString(R.string.l_firstime_ok)

                    UtilitiesDordevik.alertDialogShowPositive(context,title, message, buttonText, openDatePicker)
                }
            }
        })

        // Handles taps on a field that already has focus, because the focus listener does not fire
        // again in that case.
        l_edittext_userbirthday?.setOnClickListener {
            val message = resources.getString(R.string.l_firstime_agewarnings)
            val openDatePicker = Runnable {
                val datePickerDialog = createDatePicker(dateSetListener)
                datePickerDialog?.show()
            }

            val title = getString(R.string.l_firstime_verify)
            val buttonText = getString(R.string.l_firstime_ok)

            UtilitiesDordevik.alertDialogShowPositive(context,title, message, buttonText, openDatePicker)
        }

        l_spinner_loc?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?,
                                        position: Int, id: Long) {
                // Mirrors the selected country into the location description label.
                l_textview_locdesc?.text = parent.getItemAtPosition(position).toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {
                Log.d("Error", "nada")
            }
        }

        val extras = intent.extras

        if (extras != null) {
            // Reads token, names, birthdate and gender before the other extras are handled.
            setInformationFB(extras)

            if (extras!!.get("mail") != null) {
                mail = extras.getString("mail")
            }

            if (extras!!.get("IdUser") != null) {
                // Stored directly on loginUserDataResponse, so it travels into the session with
                // the rest of the profile.
                loginUserDataResponse.id = extras.getInt("IdUser")
            }
            // fbid, contact email and profile photo default to empty strings when their extras are
            // absent.
            if (extras!!.get("fbid") != null) {
                fbid = extras.getString("fbid")
            } else {
                fbid = ""
            }
            if (extras!!.get("contact_email") != null) {
                contactEmail = extras.getString("contact_email")
            } else {
                contactEmail = ""
            }
            if (extras!!.get("profile_photo") != null) {
                profilePhoto = extras.getString("profile_photo")
            } else {
                profilePhoto = ""
            }
        }

        // Replaces the listener set earlier in onCreate; the effect is the same, routed through
        // goToTermsCond.
        l_textview_terminos.setOnClickListener{
            goToTermsCond()
        }

        l_button_registerAccept.setOnClickListener {
            acceptRegister()
        }

        // Permission is requested only when neither fine nor coarse location is granted. Holding
        // either one goes straight to getLocale.
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
            ) {
            ActivityCompat.requestPermissions(context, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
        } else {
            isHaveLocalizationPermission = true
            getLocale()
        }
    }

    /**
     * Only the first grant result is checked. A denial leaves isHaveLocalizationPermission false,
     * so state and city are later resolved from the typed zip code and the country.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    isHaveLocalizationPermission = true
                    getLocale()
                }
                return
            }
        }
    }

    /**
     * Reads the last known device location and reverse-geocodes it with an en-US locale into
     * country, postal code, state and city. The zip field, state, city and country spinner are
     * only filled when the address has a postal code. A missing postal code clears the flag, which
     * switches getMyUserData to the zip-code lookup. A null location leaves every field as it was.
     */
    private fun getLocale() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        mFusedLocationClient?.lastLocation?.addOnSuccessListener(this, object : OnSuccessListener<Location> {
            override fun onSuccess(location: Location?) {
                // Got last known location. In some rare situations this can be null.
                if (location != null) {
                    val locale = Locale("en", "US")
                    val geocoder = Geocoder(context, locale)
                    try {
                        val addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(), 1)
                        if (addresses != null && !addresses.isEmpty()) {
                            val countryName = addresses[0].getCountryName()
                            // Matches the English country name against the adapter entries; the
                            // selection happens only when a postal code is present.
                            val spinnerPosition = adapter.getPosition(countryName)
                            if (addresses[0].getPostalCode() != null) {
                                val l_textview_zipcode = findViewById<EditText>(R.id.l_textview_zipcode)
                                l_textview_zipcode?.setText(addresses[0].getPostalCode().toString())
                                // State and city come from the same adminArea/locality pair used
                                // in getMyUserData.
                                fieldState = addresses[0].adminArea
                                fieldCity = addresses[0].locality
                                l_spinner_loc!!.setSelection(spinnerPosition)
                            } else {
                                isHaveLocalizationPermission = false
                            }
                        }
                    } catch (e: IOException) {
                        // A failed geocoder lookup leaves the form and the flag unchanged.
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Builds a birthday picker that starts at myCalendar. On API level 24 exactly it uses
     * FixedHoloDatePickerDialog inside a themed wrapper, and on other levels the platform dialog
     * with the Holo Light theme. It returns null only when myCalendar is null.
     */
    fun createDatePicker(dateSetListener: DatePickerDialog.OnDateSetListener) : DatePickerDialog? {
        var datePickerDialog: DatePickerDialog? = null

        if (myCalendar != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                val contextThemeWrapper = ContextThemeWrapper(this, R.style.AppThemeDordevik)
                datePickerDialog = FixedHoloDatePickerDialog(contextThemeWrapper,
                    dateSetListener,
                    myCalendar!!.get(Calendar.YEAR),
                    myCalendar!!.get(Calendar.MONTH),
                    myCalendar!!.get(Calendar.DAY_OF_MONTH))
            } else {
                datePickerDialog = DatePickerDialog(this,
                    AlertDialog.THEME_HOLO_LIGHT,
                    dateSetListener,
                    myCalendar!!.get(Calendar.YEAR),
                    myCalendar!!.get(Calendar.MONTH),
                    myCalendar!!.get(Calendar.DAY_OF_MONTH))
            }

            // Users must be at least 18 years old
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.YEAR, -18)
            // maxDate is today minus 18 years, so with today at 1 June 2024 no day after 1 June
            // 2006 can be picked.
            datePickerDialog.datePicker.maxDate = calendar.timeInMillis
        }

        return datePickerDialog
    }

    /**
     * Requires a letter or digit first, followed by 2 to 20 letters, digits, underscores or dots.
     * "a.b" passes, while ".ab", "_ab" and "ab" fail. validateFormAlias has already capped the
     * length at 20 before this runs.
     */
    private fun validateAlias(alias: String): Boolean {
        val regex = """^([A-Za-z0-9][\w\.]{2,20}$)""".toRegex()
        return regex.matches(alias)
    }

    /**
     * Writes myCalendar as day-month-year, for example 5 March 1999 becomes "05-03-1999".
     * getMyUserData later passes this text to StringDateToBackend with FROM_FIRSTIME.
     */
    private fun updateLabel() {
        val myFormat = "dd-MM-yyyy"
        val sdf = SimpleDateFormat(myFormat, Locale("es"))
        l_edittext_userbirthday?.setText(sdf.format(myCalendar!!.time))
    }

    /**
     * Prefills the form from profile extras. The names, birthdate and gender are applied only when
     * "primerNom" is present, and the token is read in every case.
     */
    private fun setInformationFB(extras: Bundle?) {
        Token = extras!!.getString("token")

        if (extras!!.get("primerNom") != null) {
            val primerNom = extras.getString("primerNom")
            val primerApellido = extras.getString("primerApellido")
            val birthdate = extras.getString("birthdate")
            val gender = extras.getString("gender")

            Log.i("LOSDATOS", primerNom + " " + primerApellido + " " + birthdate + " " + gender)

            l_edittext_username?.setText(primerNom)
            l_edittext_userlastname?.setText(primerApellido)

            if (birthdate != null) {
                // Birthdate arrives as MM/dd/yyyy
                val parts = birthdate!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (parts.size > 2) {
                    myCalendar?.set(Calendar.YEAR, Integer.parseInt(parts[2]))
                    myCalendar?.set(Calendar.MONTH, Integer.parseInt(parts[0]) - 1)
                    myCalendar?.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]))
                    updateLabel()
                }
            } else {
                // With no birthdate the picker default is reset to 25 years ago.
                myCalendar = Calendar.getInstance()
                myCalendar?.add(Calendar.YEAR, -25)
            }

            // Any gender value other than "female" or "male" keeps the selection made in onCreate.
            if (gender == "female") {
                l_spinner_gender?.setSelection(1)
            } else if (gender == "male") {
                l_spinner_gender?.setSelection(0)
            }
        }
    }

    fun goToTermsCond() {
        val intent = Intent(context, TermsCondsActivity::class.java)
        startActivity(intent)
    }

    /**
     * Disables the button up front so repeated taps cannot start a second submission. Only the
     * first failing check, in the order name, last name, birthday, gender, country, zip, is
     * reported. Each failure's dialog receives enableRegisterButton so the button can be
     * re-enabled. When everything passes, the button stays disabled until a network callback
     * enables it.
     */
    fun acceptRegister() {
        l_button_registerAccept.isEnabled = false

        // validateFormAlias leaves the button enabled when it fails and disabled when it passes.
        if (validateFormAlias()) {
            if (l_edittext_username?.text.toString().isEmpty()) {
                val message = resources.getString(R.string.l_firstime_nameerror)
                val title = getString(R.string.l_firstime_verify)
                val buttonText = getString(R.string.l_firstime_ok)

                UtilitiesDordevik.alertDialogShowPositive(context,
                    title,
                    message,
                    buttonText,
                    enableRegisterButton())
            } else if (l_edittext_userlastname?.text.toString().isEmpty()) {
                val message = resources.getString(R.string.l_firstime_lastnameerror)
                val title = getString(R.string.l_firstime_verify)
                val buttonText = getString(R.string.l_firstime_ok)

                UtilitiesDordevik.alertDialogShowPositive(context,
                    title,
                    message,
                    buttonText,
                    enableRegisterButton())
            } else if (l_edittext_userbirthday?.text.toString().isEmpty()) {
                val message = resources.getString(R.string.l_firstime_birthdayerror)
                val title = getString(R.string.l_firstime_verify)
                val buttonText = getString(R.string.l_firstime_ok)

                UtilitiesDordevik.alertDialogShowPositive(context,
                    title,
                    message,
                    buttonText,
                    enableRegisterButton())
            } else if (l_spinner_gender?.selectedItemPosition == -1) {
                val message = resources.getString(R.string.l_firstime_gendererror)
                val title = getString(R.string.l_firstime_verify)
                val buttonText = getString(R.string.l_firstime_ok)

                UtilitiesDordevik.alertDialogShowPositive(context, title, message, buttonText, enableRegisterButton())
            } else if (l_spinner_loc?.selectedItemPosition == 0) {
                val message = resources.getString(R.string.l_firstime_countryerror)
                val title = getString(R.string.l_firstime_verify)
                val buttonText = getString(R.string.l_firstime_ok)

                UtilitiesDordevik.alertDialogShowPositive(context,
                    title,
                    message,
                    buttonText,
                    enableRegisterButton())
            } else if (l_textview_zipcode?.text.toString().isEmpty()) {
                val message = resources.getString(R.string.l_firstime_zipcodeerror)
                val title = getString(R.string.l_firstime_verify)
                val buttonText = getString(R.string.l_firstime_ok)

                UtilitiesDordevik.alertDialogShowPositive(context,
                    title,
                    message,
                    buttonText,
                    enableRegisterButton())
            } else {
                // Registration goes on through the token fetch, whatever its outcome.
                getTokenFCM()
            }
        }
    }


    /**
     * Copies the form into loginUserDataResponse, trimming spaces and control characters from the
     * text fields. The email is taken from the mail extra only when none is set yet. State and
     * city keep the values from getLocale unless the device location was not usable, in which case
     * they are geocoded from the zip code and the country.
     */
    private fun getMyUserData() {
        val fieldBirthday = UtilitiesDordevik.StringDateToBackend(l_edittext_userbirthday!!.text
            .toString(),
            UtilitiesDordevik.DeteType.FROM_FIRSTIME)

        loginUserDataResponse?.email = if (loginUserDataResponse?.email == null)
            mail?.trim { it <= ' ' } else loginUserDataResponse?.email


        loginUserDataResponse?.facebook_id =  fbid ?: ""
        loginUserDataResponse?.token = Token

        loginUserDataResponse?.alias = l_edittext_alias!!.text.toString().trim { it <= ' ' }
        loginUserDataResponse?.first_name = l_edittext_username!!.text.toString().trim { it <= ' ' }
        loginUserDataResponse?.last_name = l_edittext_userlastname!!.text.toString().trim { it <= ' ' }
        loginUserDataResponse?.birthday = fieldBirthday
        loginUserDataResponse?.profile_photo = profilePhoto ?: ""
        // Gender and location are sent as the displayed spinner texts, not as positions.
        loginUserDataResponse?.gender = l_spinner_gender!!.selectedItem.toString()
        loginUserDataResponse?.location = l_spinner_loc!!.selectedItem.toString()
        loginUserDataResponse?.versionTerms = Constants.CURRENT_VERSION_TERMS
        loginUserDataResponse?.zipcode = l_textview_zipcode!!.text.toString().trim { it <= ' ' }

        // Without a device location, resolve state and city from zip code and country
        if (!isHaveLocalizationPermission) {
            val locale = Locale("en", "US")
            val geocoder = Geocoder(context, locale)
            try {
                // The query joins zip code and country, for example "06600 Mexico", and only the
                // best match is requested.
                val searchString = String.format("%s %s", loginUserDataResponse?.zipcode, loginUserDataResponse?.location)
                val addresses = geocoder.getFromLocationName(searchString, 1)
                if (addresses.isNotEmpty()) {
                    val location = addresses[0]
                    // When the match has no admin area or locality, the country text is used for
                    // that field.
                    fieldState = location.adminArea ?: loginUserDataResponse?.location
                    fieldCity = location.locality ?: loginUserDataResponse?.location
                }
            } catch (e: IOException) {
                // After a lookup failure, state and city keep whatever values they held before.
                e.printStackTrace()
            }
        }

        loginUserDataResponse?.state = fieldState
        loginUserDataResponse?.city= fieldCity
    }

    /**
     * Shows the progress dialog, builds the payload and posts it asynchronously. Both callbacks
     * re-enable the button and dismiss the dialog.
     */
    private fun newRegisterRequest() {
        UtilitiesDordevik.alertProgressDialog(this)

        getMyUserData()

        // contactEmail from the extras is sent here, not loginUserDataResponse.email; the terms
        // version comes straight from Constants.
        val loginCall = HttpDordevikApiAdapter.getApiService()!!.PostUserdata("Token " + loginUserDataResponse?.token,
            loginUserDataResponse?.facebook_id, loginUserDataResponse?.alias,
            loginUserDataResponse?.first_name, loginUserDataResponse?.last_name,
            loginUserDataResponse?.birthday, loginUserDataResponse?.profile_photo,
            loginUserDataResponse?.gender, loginUserDataResponse?.location,
            Constants.CURRENT_VERSION_TERMS, contactEmail, loginUserDataResponse?.zipcode,
            loginUserDataResponse?.state, loginUserDataResponse?.city, "", tokenFCMFirebase)

        loginCall.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                l_button_registerAccept?.isEnabled = true
                if (response.isSuccessful()) {
                    // On success the session is stored with both the profile and the messaging
                    // token before navigation.
                    FirebaseDordevik.UserData(context, true)
                    val session = SessionDordevik.getSession(applicationContext)
                    session!!.setSession(loginUserDataResponse, applicationContext)
                    session!!.setSessionTokenFCMFirebase(tokenFCMFirebase, context)

                    val intent = Intent(applicationContext, LoginActivity::class.java)
                    intent.putExtra("com.dordevik.gotoexplore", true)
                    // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity to the front and
                    // delivers the intent to it, finishing the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

                    UtilitiesDordevik.alertProgressDialogDismiss(context);
                    startActivity(intent)
                } else {
                    try {
                        FirebaseDordevik.UserData(context, false)
                        UtilitiesDordevik.alertProgressDialogDismiss(context)

                        // The backend message is shown only when isNotResponseError500 returns
                        // true for this response.
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            ErrorBackEndManager.showMessageResponseError(context,
                                response, ErrorBackEndManager.TYPE_AUTH_ERRORS, null)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (err: RuntimeException) {
                        err.printStackTrace()
                    }
                }
            }

            // Transport failures only show a short toast; the form keeps its values so the user
            // can submit again.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                l_button_registerAccept?.isEnabled = true
                FirebaseDordevik.UserData(context, false)

                UtilitiesDordevik.alertProgressDialogDismiss(context);
                Toast.makeText(applicationContext,
                    getString(R.string.connection_error),
                    Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Fetches the Firebase instance ID token and then registers. A failed fetch still registers,
     * with tokenFCMFirebase left as it was, and a null result is stored as an empty string.
     */
    private fun getTokenFCM() {
        FirebaseInstanceId.getInstance().instanceId
            .addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
                override fun onComplete(task: Task<InstanceIdResult?>) {
                    if (!task.isSuccessful) {
                        Log.w("TAG Token", "getInstanceId failed", task.exception)
                        newRegisterRequest()
                        return
                    }
                    // Get new Instance ID token
                    val token = task.result?.token ?: ""
                    tokenFCMFirebase = token
                    newRegisterRequest()
                }
            })
    }

    /**
     * Enables the button at the start so it is usable after any failure dialog, and disables it
     * again only on success. The checks run in order: whitespace anywhere in the raw text, empty
     * after trimming, length outside 3 to 20, then the character rule in validateAlias.
     */
    private fun validateFormAlias(): Boolean {
        l_button_registerAccept.isEnabled = true
        val regex = Pattern.compile("\\s")
        val matcher = regex.matcher(l_edittext_alias?.text.toString())
        val alias = l_edittext_alias?.text.toString().trim { it <= ' ' }


        // Whitespace is searched in the untrimmed text, so a leading or trailing space is rejected
        // here and never reaches the trim below.
        if (matcher.find()) {
            val message = resources.getString(R.string.first_no_blankspaces)
            val title = getString(R.string.l_firstime_verify)
            val buttonText = getString(R.string.l_firstime_ok)

            UtilitiesDordevik.alertDialogShowPositive(context, title, message, buttonText, null)

            return false
        } else if (alias.isEmpty()) {
            val message = resources.getString(R.string.l_firstime_aliaserror)
            val title = getString(R.string.l_firstime_verify)
            val buttonText = getString(R.string.l_firstime_ok)

            UtilitiesDordevik.alertDialogShowPositive(context, title, message, buttonText, null)

            return false
        } else if (alias.length < 3 || alias.length > 20) {
            val message = getString(R.string.l_firstime_namelengtherror)
            val title = getString(R.string.l_firstime_verify)
            val buttonText = getString(R.string.l_firstime_ok)

            UtilitiesDordevik.alertDialogShowPositive(context, title, message, buttonText, null)

            Log.d("ALIAS", "Por favor ingresa un nombre de usuario de mínimo 3 caracteres y máximo 20")
            return false
        } else if (!validateAlias(alias)) {
            val message = getString(R.string.l_firstime_aliascharactererror)
            val title = getString(R.string.l_firstime_verify)
            val buttonText = getString(R.string.l_firstime_ok)

            UtilitiesDordevik.alertDialogShowPositive(context, title, message, buttonText, null)

            Log.d("ALIAS", "Por favor ingresa un nombre de usuario válido")
            return false
        }

        l_button_registerAccept.isEnabled = false
        return true
    }

    /**
     * Closes both the general dialog and the progress dialog so neither stays attached to a
     * destroyed window.
     */
    override fun onDestroy() {
        super.onDestroy()

        UtilitiesDordevik.safeCloseDialog(context)
        UtilitiesDordevik.alertProgressDialogDismiss(context);
    }

    /**
     * Passed to UtilitiesDordevik.alertDialogShowPositive as the action for each field error
     * dialog in acceptRegister.
     */
    private fun enableRegisterButton() : Runnable {
        return Runnable {
            l_button_registerAccept!!.isEnabled = true
        }
    }
}
