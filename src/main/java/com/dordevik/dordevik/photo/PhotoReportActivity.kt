/*
 * Lets the user report a photo by picking a reason from a list fetched from the server and sending
 * it. onCreate reads the photo kind, the photo id and an optional ReportPhotoAux from the intent
 * extras, then loads the reason catalog for that kind asynchronously and turns each reason into a
 * radio button. The send button maps the checked button back to its catalog entry by position and
 * posts the report to the brand or user endpoint, again chosen by the kind. On success a
 * confirmation fragment is shown, and closing it finishes the activity; server errors appear as
 * alert dialogs.
 */
package com.dordevik.dordevik.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentTransaction
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuviews.AlertDialogDordevik
import com.dordevik.dordevik.models.CatalogReport
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.ReportPhotoAux
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoReportActivity : AppCompatActivity(){
    /**
     * Parcelable passed in by the caller and handed back unchanged as the activity result after a
     * successful report, so the caller can tell which item was reported.
     */
    var reportPhotoAux: ReportPhotoAux? = null
    /**
     * Reason list from the last successful catalog response; its order matches the order of the
     * radio buttons, which the send handler relies on.
     */
    lateinit var catalogoReport: ArrayList<CatalogReport>
    lateinit var type: String
    var context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_report)
        // The local type shadows the field and is the value both the catalog choice and the send
        // handler use; the activity must be started with extras, because of the non-null
        // assertions.
        val type = intent.extras!!.getString(TYPE_PHOTO)
        // Bundle.getInt yields 0 when the key is absent.
        val idPhoto = intent.extras!!.getInt("idPhoto")
        reportPhotoAux  = intent.extras!!.getParcelable(ReportPhotoAux.REPORT_PHOTO_AUX)

        // Only the two known kinds load a catalog; any other value leaves the radio group without
        // reason options.
        when (type){
            PHOTOS_BRANDS->{
                getCatalogLobs()
            }
            PHOTOS_USER->{
                getCatalogDefault()
            }
        }
        findViewById<Button>(R.id.ph_reportPhoto_send_button).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val selectedId = findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).checkedRadioButtonId
                // RadioGroup reports -1 when nothing is checked, for example before the catalog
                // has arrived.
                if(selectedId == -1){
                    Snackbar.make(findViewById<ConstraintLayout>(R.id.po_reportPhoto_Constraint),"Selecciona una opción para continuar",Snackbar.LENGTH_LONG).show()
                } else{
                    // The checked id is the reason id set in createRadioButton, so this lookup
                    // finds that button.
                    val radioButton : RadioButton = findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).findViewById(selectedId)
                    // Position among the group's children picks the catalog entry: checking the
                    // third option gives idx 2 and sends catalogoReport[2].id_reason.
                    val idx = findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).indexOfChild(radioButton)
                    val reason = catalogoReport.get(idx).id_reason
                    when(type){
                        PHOTOS_BRANDS ->{
                            setReportPhotoBrand(idPhoto.toString(),reason.toString())
                        }
                        PHOTOS_USER->{
                            setReportPhotoDefault(idPhoto.toString(),reason.toString())
                        }
                    }

                }
            }

        })
    }

    /**
     * Fetches the reason catalog for user photos and fills the radio group with one button per
     * reason, in response order.
     */
    private fun getCatalogDefault(){
        val sesionDordevik = SessionDordevik.getSession(context)
        // Catalog requests send the session token under a lowercase "token " prefix.
        val header = "token " + sesionDordevik.getToken()
        HttpDordevikApiAdapter.getApiService().GetCatalogReportDefault(header).enqueue(object :
            Callback<ArrayList<CatalogReport>> {
            override fun onResponse(call: Call<ArrayList<CatalogReport>>,response: Response<ArrayList<CatalogReport>>) {
                if(response.isSuccessful){
                    // Stored before the buttons are built so that indexes in the send handler line
                    // up with this list.
                    catalogoReport = response.body()!!
                    // Building the buttons is skipped if the radio group is not found in the
                    // current layout.
                    if(findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup) != null){
                        for(report in catalogoReport){
                            val radiobutton = createRadioButton(report)
                            findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).addView(radiobutton)
                        }
                    }

                }else{
                    // Non-success responses go to the shared backend error handler; no options are
                    // added.
                    ErrorBackEndManager.isNotResponseError500(context,response)
                }
            }

            // A transport failure shows nothing and leaves the group empty.
            override fun onFailure(call: Call<ArrayList<CatalogReport>>,t: Throwable) {

            }
        })
    }

    /**
     * Same flow as getCatalogDefault, but against the brand catalog endpoint.
     */
    private fun getCatalogLobs(){
        val sesionDordevik = SessionDordevik.getSession(context)
        val header = "token " + sesionDordevik.getToken()
        HttpDordevikApiAdapter.getApiService().GetCatalogReportLobs(header).enqueue(object : Callback<ArrayList<CatalogReport>> {
            override fun onResponse(call: Call<ArrayList<CatalogReport>>,response: Response<ArrayList<CatalogReport>>) {
                if(response.isSuccessful){
                    catalogoReport = response.body()!!
                    if(findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup) != null){
                        for(report in catalogoReport){
                            val radiobutton = createRadioButton(report)
                            findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).addView(radiobutton)
                        }
                    }

                }else{
                    ErrorBackEndManager.isNotResponseError500(context,response)
                }
            }

            override fun onFailure(call: Call<ArrayList<CatalogReport>>,t: Throwable) {

            }
        })
    }


    /**
     * Builds one full-width option for a reason, labelled with its description and styled with the
     * app's text colour and radio drawable.
     */
    fun createRadioButton(report : CatalogReport) : RadioButton {
        val radioButton = RadioButton(this)
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT  ,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        radioButton.layoutParams = params
        radioButton.text = report.str_description
        radioButton.setTextColor(resources.getColor(R.color.textColor))
        radioButton.setButtonDrawable(resources.getDrawable(R.drawable.radiobutton_dordevik))
        // The view id doubles as the reason id; if two reasons share an id, findViewById in the
        // send handler returns the first matching button.
        radioButton.id = report.id_reason
        return radioButton
    }

    /**
     * Sends a report for a brand photo and shows either a confirmation fragment or an error alert.
     */
    private fun setReportPhotoBrand(idPhotoBrand: String,idReason: String){
        val sesionDordevik = SessionDordevik.getSession(context)
        // Report requests use a capitalised "Token " prefix, unlike the catalog requests.
        val header = "Token " + sesionDordevik.getToken()
        HttpDordevikApiAdapter.getApiService().BrandPhotoReport(header,idPhotoBrand,idReason).enqueue(object :
            Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                if (response.isSuccessful){

                    val fragmentManager = supportFragmentManager
                    val dordevikFragment =
                        AlertDialogDordevik("Nuestro equipo revisará la publicación. La eliminaremos si no cumple nuestros Términos y Condiciones",
                            "Entendido", "Imagen reportada",object : View.OnClickListener{
                                // Closing the dialog always finishes the activity; RESULT_OK with
                                // the parcelable is set only when one was passed in, otherwise the
                                // caller gets Android's default canceled result.
                                override fun onClick(v: View?) {
                                    if(reportPhotoAux != null){
                                        val intent = Intent(context,ReportPhotoAux::class.java)
                                        intent.putExtra(ReportPhotoAux.REPORT_PHOTO_AUX,reportPhotoAux)
                                        setResult(Activity.RESULT_OK,intent)
                                    }
                                    finish()
                                }
                            })

                    val transaction: FragmentTransaction = fragmentManager.beginTransaction()

                    // The dialog is added over the activity's content view;
                    // commitAllowingStateLoss keeps the commit from throwing if the response
                    // arrives after the activity state has been saved.
                    transaction.add(android.R.id.content, dordevikFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss()

                } else{
                    try {
                        // The detailed alert is built only when the error handler returns true for
                        // this response.
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            val alertTitle = getString(R.string.l_loginmail_verify)
                            val stringOk = getString(R.string.l_loginmail_verifyok)
                            val generalResponse   = ErrorBackEndManager.convertResponseToGeneralResponse(response)
                            if (generalResponse != null){
                                var description : String? = generalResponse.getDetail()
                                val type = generalResponse.getType()
                                // Backend type 1 replaces the server's detail with a fixed
                                // "already reported" text; otherwise the detail is shown, or an
                                // empty message when it is null.
                                if(type == 1){
                                    description = "Esta foto ya fue reportada"
                                }
                                UtilitiesDordevik.alertDialogShowPositive(context,alertTitle,description ?: "",stringOk,null)
                            }
                        }
                    } catch (e: IOException) {
                        // An IOException raised while handling the error response ends in a
                        // generic connection error toast instead of the alert.
                        e.printStackTrace()
                        val message = resources.getString(R.string.connection_error)
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    }

                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                // Transport failures show the throwable's text directly.
                Toast.makeText(applicationContext, t.toString(), Toast.LENGTH_LONG).show()
            }

        })
    }
    /**
     * Sends a report for a user photo; same success and error handling as setReportPhotoBrand
     * apart from how backend error types are mapped to messages.
     */
    private fun setReportPhotoDefault(idPhoto: String,idReason: String){
        val sesionDordevik = SessionDordevik.getSession(context)
        val header = "Token " + sesionDordevik.getToken()
        HttpDordevikApiAdapter.getApiService().PhotoReport(header,idPhoto,idReason).enqueue(object : Callback<GeneralResponse> {

            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                if(response.isSuccessful){
                    val fragmentManager = supportFragmentManager
                    val dordevikFragment =
                        AlertDialogDordevik("Nuestro equipo revisará la publicación. La eliminaremos si no cumple nuestros Términos y Condiciones",
                            "Entendido", "Imagen reportada",object : View.OnClickListener{
                                override fun onClick(v: View?) {
                                    if(reportPhotoAux != null){
                                        val intent = Intent(context,ReportPhotoAux::class.java)
                                        intent.putExtra(ReportPhotoAux.REPORT_PHOTO_AUX,reportPhotoAux)
                                        setResult(Activity.RESULT_OK,intent)
                                    }
                                    finish()
                                }
                            })

                    val transaction: FragmentTransaction = fragmentManager.beginTransaction()

                    transaction.add(android.R.id.content, dordevikFragment)
                        .addToBackStack(null)
                        .commitAllowingStateLoss()
                }else{
                    try {
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            val alertTitle = getString(R.string.l_loginmail_verify)
                            val stringOk = getString(R.string.l_loginmail_verifyok)
                            val generalResponse   = ErrorBackEndManager.convertResponseToGeneralResponse(response)
                            if (generalResponse != null){
                                val type = generalResponse.getType()
                                var description : String? = ""
                                // Backend error types map to fixed texts; any other type, for
                                // example 8, gets the generic "cannot perform this action"
                                // message. The server's detail text is never shown here.
                                when(type){
                                    5 ->{ description = "No puedes reportar tu propia  foto"}
                                    6-> {description = "Ya esta reportada esta foto"}
                                    7->{ description = "No puedes reportar fotos de misiones" }
                                    9->{ description = "Datos invalidos"}
                                    10->{description = "Datos vacíos"}
                                    else -> {description = "No puedes realizar esta acción"}
                                }
                                // description is set on every branch of the when above, so the
                                // assertion holds.
                                UtilitiesDordevik.alertDialogShowPositive(context,alertTitle,description!!,stringOk,null)
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        val message = resources.getString(R.string.connection_error)
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                Toast.makeText(applicationContext, t.toString(), Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * TYPE_PHOTO is the extra key; its value must be one of the two kinds below to pick both the
     * catalog and the report endpoint.
     */
    companion object{
        const val TYPE_PHOTO = "TYPE_PHOTO"
        const val PHOTOS_BRANDS = "PHOTOS_BRANDS"
        const val PHOTOS_USER = "PHOTOS_USER"
    }

}
