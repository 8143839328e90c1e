/*
 * Runs a form where a signed-in user proposes a brand: name, website, a country picked from a
 * catalog, and an anonymity flag. On creation it binds the views and then asks the API for the
 * country catalog in the background. Whether that request succeeds or fails, the spinner is
 * filled, and its selection sets both the read-only country field and countryId. Sending posts the
 * form with the session token through Retrofit, with the switch locked and a progress dialog shown
 * until the reply. Success shows a dialog fragment that closes the screen; failures end in a toast
 * or an alert chosen from the server's error type.
 */
package com.dordevik.dordevik.cappturebrand

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Switch
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dordevik.dordevik.Enumerator.BrandsErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuviews.AlertDialogDordevik
import com.dordevik.dordevik.models.CountryResponse
import com.dordevik.dordevik.models.CountryUtilities
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.gson.GsonBuilder

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("DEPRECATION", "UNUSED_EXPRESSION")
class AddNewBrandActivity : AppCompatActivity() {


    lateinit var anonymousSwitch: Switch
    private lateinit var nameEditText: EditText
    private  lateinit var urlEditText: EditText
    private  lateinit var countryEditText: EditText
    private lateinit var sendButton: Button
    private lateinit var closeImageView: ImageView
    /**
     * Sent to the API as text, not a Boolean. It starts as "true" and only the switch listener
     * changes it, so the switch's initial state in the layout is never read.
     */
    private var isAnonymous = "true"
    /**
     * Assigned by the spinner's selection listener; empty until the catalog loads, which the server
     * answers as an empty field.
     */
    private var countryId = ""

    /**
     * Keeps country names and ids side by side, so one spinner position looks up both; it is
     * filled once by getCatalogCountries.
     */
    private val listCountry = CountryUtilities()

    /**
     * Alias for the activity, used inside the anonymous listeners and callbacks, where this would
     * mean the listener object.
     */
    val context : AddNewBrandActivity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_new_brand)

        // Must come before the listeners and the catalog request, because both dereference these
        // lateinit views and would throw UninitializedPropertyAccessException if they were
        // unbound.
        GetViews()
        getCatalogCountries()
        // The text field only mirrors the spinner's choice, so typing into it is blocked.
        countryEditText.isEnabled = false

        closeImageView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })

        sendButton.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                addNewBrand()
            }
        })

        anonymousSwitch.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

                // Checked maps to "false" and unchecked to "true".
                if(isChecked){
                    isAnonymous = "false"
                }else{
                    isAnonymous = "true"
                }
            }

        })
    }

    private fun GetViews() {
        nameEditText = findViewById(R.id.br_newbrand_name_editText)
        urlEditText  = findViewById(R.id.br_newbrand_website_editText)
        countryEditText = findViewById(R.id.br_newbrand_countrytitle_textView)
        closeImageView = findViewById(R.id.br_newbrand_close_imageView)
        anonymousSwitch = findViewById(R.id.br_newbrand_anonymous_switch)
        sendButton = findViewById(R.id.br_newbrand_send_button)
    }

    /**
     * Called from every branch of the catalog callback, only after listCountry has been filled, so
     * the adapter is built from the final name list.
     */
    private fun SetCountryList() {
        val adapter = ArrayAdapter(this,
            R.layout.dordevik_spinner_item,listCountry.getListCountryNames()
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        val spinner: Spinner = findViewById(R.id.br_newbrand_country_spinner)
        spinner.adapter = adapter

        // Looks up the same view id again, so it returns the same Spinner instance that was just
        // given the adapter.
        val spinnerG: Spinner = findViewById(R.id.br_newbrand_country_spinner)

        spinnerG.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {

            // The position indexes both the name and id lists. Android normally reports the first
            // item once the adapter is laid out, so countryId gets a value even if the user never
            // touches the spinner.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                countryEditText.setText(listCountry.getNameCountryByIndex(position))
                countryId = ""+listCountry.getIdyByIndex(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        }
    }

    private fun getCatalogCountries(){

        // The catalog header uses a lowercase "token " prefix, while addNewBrand uses "Token ".
        val session = SessionDordevik.getSession(context)
        val token = "token "+ session.token

        HttpDordevikApiAdapter.getApiService().GetCatalogCountries(token).enqueue(object :
            Callback<ArrayList<CountryResponse>> {
            override fun onFailure(call: Call<ArrayList<CountryResponse>>, t: Throwable) {
                // Fall back to a single default country when the catalog cannot be loaded
                listCountry.setElement("M\u00e9xico","MX",1)
                SetCountryList()

            }

            override fun onResponse(
                call: Call<ArrayList<CountryResponse>>,
                response: Response<ArrayList<CountryResponse>>
            ) {

                // A non-2xx status gets the same single-country fallback as a network failure, so
                // the spinner is never left empty.
                if(response.isSuccessful()){
                    val countriesList =response.body()
                    listCountry.setElementsbyList(countriesList!!)
                    SetCountryList()
                }else{
                    listCountry.setElement("M\u00e9xico","MX",1)
                    SetCountryList()
                }

            }
        })


    }

    /**
     * Reads the fields as typed, empty strings included, and sends them with the current countryId
     * and isAnonymous. No check on the client side holds the request back.
     */
    private fun addNewBrand(){
        // Locks the switch while the request is in flight, so the flag the user sees matches the
        // one sent.
        anonymousSwitch.isEnabled = false
        UtilitiesDordevik.alertProgressDialog(context)

        val session = SessionDordevik.getSession(context)
        val token = "Token " + session.token
        val name = nameEditText.text.toString()
        val website = urlEditText.text.toString()

        HttpDordevikApiAdapter.getApiService().CreateBrand(token,name,countryId,website,isAnonymous).enqueue(object :
            Callback<GeneralResponse> {
            // Transport failure, with no HTTP reply: the dialog is closed and the switch is
            // unlocked so the user can try again.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                anonymousSwitch.isEnabled = true
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                Toast.makeText(applicationContext,getString(R.string.connection_error),Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                // Unlocking and dismissing before branching means every HTTP outcome releases the
                // UI, whatever the status.
                anonymousSwitch.isEnabled = true
                UtilitiesDordevik.alertProgressDialogDismiss(context)

                if(response.isSuccessful){

                    val _fragmentManager = supportFragmentManager
                    val descriptionSuccess: String = resources.getString(R.string.br_add_lobs_description_success)
                    val buttonSuccess: String = resources.getString(R.string.br_add_lobs_button_success)
                    val titleSuccess: String = resources.getString(R.string.br_add_lobs_title_success)

                    // The dialog's button finishes the activity, so the user leaves only after
                    // confirming the success message.
                    val newFragment: Fragment = AlertDialogDordevik(descriptionSuccess,buttonSuccess, titleSuccess, object :
                        View.OnClickListener {
                        override fun onClick(v: View) {
                            finish()
                        }
                    })

                    val transaction = _fragmentManager.beginTransaction()
                    // Committing while allowing state loss avoids an IllegalStateException when
                    // the reply arrives after the activity saved its state. In that case the
                    // dialog may not survive a restore.
                    transaction.add(android.R.id.content, newFragment).addToBackStack(null).commitAllowingStateLoss()

                }else{
                    anonymousSwitch.isEnabled = true
                    val builder = GsonBuilder()
                    val customGson = builder.create()
                    var errorResponse = GeneralResponse()
                    try {

                        // A 5xx status shows the generic endpoint error without reading the body.
                        // Any other error status, for example 400, is parsed as a GeneralResponse.
                        if(response.raw().code() >= 500) {
                            val errorMessage = resources.getString(R.string.endpoints_error_0)
                            Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG).show()
                        }else {
                            // The error body stream can be read only once, and reading it may
                            // throw IOException, which the first catch below handles.
                            errorResponse = customGson.fromJson(
                                response.errorBody()?.string()
                                , GeneralResponse::class.java
                            )
                            UtilitiesDordevik.alertProgressDialogDismiss(context)
                            val title: String = getString(R.string.l_loginmail_verify)
                            val accept: String = getString(R.string.l_loginmail_verifyok)
                            // The server's type field is mapped to a BrandsErrors entry, whose
                            // detail is a string resource id shown in a single-button alert.
                            val errorEndpoint = BrandsErrors.getBrandsErrorsById(errorResponse.type)
                            val message = getString(errorEndpoint.detail)
                            UtilitiesDordevik.alertDialogShowPositive(
                                context,
                                title,
                                message,
                                accept,
                                null
                            )

                        }
                    }catch(e: IOException){
                        // A failure while reading the error body is reported as a connection
                        // error, not as an endpoint error.
                        e.printStackTrace()
                        val errorMessage = resources.getString(R.string.connection_error)
                        Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_LONG).show()
                    }catch(e: RuntimeException){
                        // An empty body (null for errorResponse) or one that is not JSON, such as
                        // an HTML error page, gets the generic message.
                        e.printStackTrace()
                        Toast.makeText(applicationContext, resources.getString(R.string.endpoints_error_0), Toast.LENGTH_LONG).show()
                    }
                }
            }
        })
    }
}
