/*
 * Shows a dialog where the user picks a reason for reporting a photo, then sends that report to
 * the backend. The fragment's arguments hold the photo kind and id. When the view is created, the
 * kind picks one of three catalog requests, and the reasons that come back become radio buttons in
 * the dialog's radio group. The send and close buttons are wired only once a catalog arrives or
 * its request fails. Sending maps the checked button back to a catalog entry by its position and
 * posts the report to the brand or default endpoint. On success the hosting activity, which must
 * implement PhotoReportAnswer, gets the result and the dialog closes; backend errors end in an
 * alert or toast and leave it open.
 */
package com.dordevik.dordevik.photo

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.CatalogReport
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.snackbar.Snackbar
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotoReportFragment () :
    DialogFragment() {

    /**
     * Both values are kept as the fragment's arguments, so the system can recreate the dialog
     * (after a rotation or a restored process) through the no-argument constructor.
     */
    constructor(typeOfPhoto : String, idPhoto : Int) : this() {
        arguments = Bundle().apply { putString("TYPE PHOTO", typeOfPhoto); putInt("ID PHOTO", idPhoto) }
    }
    /**
     * Read from the arguments on every access. A missing type gives an empty string, which matches
     * no branch in onCreateView, so no catalog loads and the buttons stay inert.
     */
    val typeOfPhoto : String get() = requireArguments().getString("TYPE PHOTO", "")
    /**
     * A missing id reads as 0, the Bundle default for getInt.
     */
    val idPhoto : Int get() = requireArguments().getInt("ID PHOTO")

    /**
     * Set in onAttach, which throws if the host activity is not a PhotoReportAnswer, so the report
     * callbacks call it without a check.
     */
    lateinit var listener: PhotoReportAnswer
    lateinit var sendButton : Button
    lateinit var backCloseButton : ImageView
    /**
     * Holds the reasons last loaded, in the same order as the radio buttons added for them. Send
     * looks entries up by a button's position and does nothing while this list is empty.
     */
    var catalogReport = ArrayList<CatalogReport>()
    /**
     * Tag under which show adds this fragment, whatever tag the caller passes.
     */
    var TAG = "FullScreenDialog";

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflated without attaching to the container; the returned view becomes the dialog's
        // content.
        val view: View = inflater.inflate(
            R.layout.activity_photo_report,
            container, false
        )

        sendButton = view.findViewById(R.id.ph_reportPhoto_send_button)
        backCloseButton = view.findViewById(R.id.ph_reportPhoto_close_imageView)

        // At most one catalog request starts per view creation; a type outside these three strings
        // starts none.
        when(typeOfPhoto){
            "PHOTOS_USER" -> getCatalogDefault()
            "PHOTOS_BRAND" -> getCatalogLobs()
            "PHOTOS_MISSION" -> getCatalogMission()
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A window feature has to be requested before the dialog's content is set, so it is
            // done here on the freshly built dialog.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft: FragmentTransaction = manager.beginTransaction()
        // Added without a container, so the fragment appears only as a dialog. The caller's tag
        // argument is not used.
        ft.add(this, TAG)
        // commitAllowingStateLoss lets the call go through even after the host has saved its
        // state. The cost is that the addition may be lost if that state is later restored.
        ft.commitAllowingStateLoss()
    }

    interface PhotoReportAnswer {
        fun onDialogPositiveAnswer(response : Boolean)
    }

    /**
     * Wires the buttons only after a catalog loads with a non-null body, or after the catalog
     * request failed. Before that, send and close do nothing.
     */
    private fun setValues(){

        sendButton.setOnClickListener {
            // getCheckedRadioButtonId returns -1 when no button is checked, the case tested next.
            val id: Int = requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).getCheckedRadioButtonId()
            if(id == -1){
                Snackbar.make(
                    requireView().findViewById(R.id.po_reportPhoto_Constraint),
                    "Selecciona una opción para continuar",
                    Snackbar.LENGTH_LONG
                ).show()
            }else{
                // The checked id equals the reason id given in createRadioButton, so this finds
                // the button whose position locates its catalog entry.
                val selectedRadioButton =
                requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup)
                    .findViewById(id) as RadioButton

                // The child position, not the reason id, indexes catalogReport. Example: reasons
                // with ids 12, 7 and 30 are added in that order; checking the one with id 7 gives
                // index 1 and so catalogReport[1]. This holds only while the group holds just
                // these buttons in list order.
                val idIndexSelected =
                    requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup)
                        .indexOfChild(selectedRadioButton)

                // The list is empty after a catalog load that failed or returned no reasons; then
                // a checked option sends nothing.
                if(catalogReport.isNotEmpty()){
                    val id_reason = catalogReport.get(idIndexSelected).id_reason

                    // Mission photos are reported through the default endpoint
                    when(typeOfPhoto){
                        "PHOTOS_USER" -> setReportPhotoDefault(idPhoto.toString(),id_reason.toString())
                        "PHOTOS_BRAND" -> setReportPhotoBrand(idPhoto.toString(),id_reason.toString())
                        "PHOTOS_MISSION" -> setReportPhotoDefault(idPhoto.toString(),id_reason.toString())
                    }


                }
            }

        }

        backCloseButton.setOnClickListener {
            // Close goes through the activity's back handling rather than calling dismiss here.
            activity?.onBackPressed()
        }
    }

    private fun getCatalogDefault(){
        val session = SessionDordevik.getSession(context)
        // The catalog requests prefix the session token with lowercase "token ", while the report
        // requests below use "Token ".
        var token = "token " + session.getToken()

        val callCatalog = HttpDordevikApiAdapter.getApiService().GetCatalogReportDefault(token)
        // The callbacks run after an asynchronous request, when the dialog may already be closed,
        // hence the view check at the top of each.
        callCatalog.enqueue(object : Callback<ArrayList<CatalogReport>> {
            override fun onResponse(
                call: Call<ArrayList<CatalogReport>>,
                response: Response<ArrayList<CatalogReport>>
            ) {
                // Nothing is left to fill once the dialog is closed.
                if (view == null) return
                if (!response.isSuccessful) {

                    // The view checked above means the fragment is still attached, so context!!
                    // here and requireView below hold.
                    ErrorBackEndManager.isNotResponseError500(context!!, response)

                } else {
                    val getCatalogReportResponse = response.body()
                    if(getCatalogReportResponse != null){
                        // The group lookup guards only the additions. If it finds nothing,
                        // catalogReport keeps its previous value, but setValues below still runs.
                        if (requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup) != null) {
                            getCatalogReportResponse.forEach { report ->
                                val radioButtonView = createRadioButton(report)
                                requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).addView(
                                    radioButtonView
                                )
                            }
                            // Stored only after every button is added, so list order and child
                            // order match.
                            catalogReport = getCatalogReportResponse
                        }

                        // Reached only with a non-null body, even an empty list. An error status
                        // or a null body leaves the buttons unwired.
                        setValues()
                    }

                }
            }

            // A network failure shows the connection error; no options appear, but the buttons
            // are wired so the dialog can be closed.
            override fun onFailure(
                call: Call<ArrayList<CatalogReport>>,
                t: Throwable
            ) {
                if (view == null) return
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show()
                setValues()
            }


        })

    }

    /**
     * Same flow as getCatalogDefault; only the requested endpoint differs.
     */
    private fun getCatalogMission(){
        val session = SessionDordevik.getSession(context)
        var token = "token " + session.getToken()

        val callCatalog = HttpDordevikApiAdapter.getApiService().GetCatalogReportMission(token)
        callCatalog.enqueue(object : Callback<ArrayList<CatalogReport>> {
            override fun onResponse(
                call: Call<ArrayList<CatalogReport>>,
                response: Response<ArrayList<CatalogReport>>
            ) {
                // Nothing is left to fill once the dialog is closed.
                if (view == null) return
                if (!response.isSuccessful) {

                    ErrorBackEndManager.isNotResponseError500(context!!, response)

                } else {
                    val getCatalogReportResponse = response.body()
                    if(getCatalogReportResponse != null){
                        if (requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup) != null) {
                            getCatalogReportResponse.forEach { report ->
                                val radioButtonView = createRadioButton(report)
                                requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).addView(
                                    radioButtonView
                                )
                            }
                            catalogReport = getCatalogReportResponse
                        }

                        setValues()
                    }

                }
            }

            override fun onFailure(
                call: Call<ArrayList<CatalogReport>>,
                t: Throwable
            ) {
                if (view == null) return
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show()
                setValues()
            }


        })

    }

    /**
     * Same flow as getCatalogDefault; only the requested endpoint differs, and it is used for
     * brand photos.
     */
    private fun getCatalogLobs(){
        val session = SessionDordevik.getSession(context)
        var token = "token " + session.getToken()

        val callCatalog = HttpDordevikApiAdapter.getApiService().GetCatalogReportLobs(token)
        callCatalog.enqueue(object : Callback<ArrayList<CatalogReport>> {
            override fun onResponse(
                call: Call<ArrayList<CatalogReport>>,
                response: Response<ArrayList<CatalogReport>>
            ) {
                // Nothing is left to fill once the dialog is closed.
                if (view == null) return
                if (!response.isSuccessful) {

                    ErrorBackEndManager.isNotResponseError500(context!!, response)

                } else {
                    val getCatalogReportResponse = response.body()
                    if(getCatalogReportResponse != null){
                        if (requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup) != null) {
                            getCatalogReportResponse.forEach { report ->
                                val radioButtonView = createRadioButton(report)
                                requireView().findViewById<RadioGroup>(R.id.ph_reportPhoto_radioGroup).addView(
                                    radioButtonView
                                )
                            }
                            catalogReport = getCatalogReportResponse
                        }

                        setValues()
                    }

                }
            }

            override fun onFailure(
                call: Call<ArrayList<CatalogReport>>,
                t: Throwable
            ) {
                if (view == null) return
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show()
                setValues()
            }


        })

    }

    private fun createRadioButton(
        report: CatalogReport
    ): RadioButton {

        // Each option spans the full width and is as tall as its text.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        val radioButton = RadioButton(context)
        radioButton.setLayoutParams(params)
        radioButton.setText(report.str_description)
        // getColor with a theme argument exists from API 23; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            radioButton.setTextColor(resources.getColor(R.color.textColor, null))
        } else {
            radioButton.setTextColor(resources.getColor(R.color.textColor))
        }
        radioButton.setButtonDrawable(resources.getDrawable(R.drawable.radiobutton_dordevik, null))

        // The reason id doubles as the view id, which getCheckedRadioButtonId reports back in
        // setValues. If two reasons share an id, findViewById returns the first of them.
        radioButton.setId(report.id_reason);


        return radioButton
    }

    /**
     * Reports a brand photo. On success it always tells the listener false and closes the dialog.
     */
    private fun setReportPhotoBrand(idPhotoBrand : String,idReason : String) {

        val session = SessionDordevik.getSession(context)
        var token = "Token " + session.getToken()
        val callSetReportPhoto =
            HttpDordevikApiAdapter.getApiService().BrandPhotoReport(token,idPhotoBrand,idReason)
        callSetReportPhoto.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                if (response.isSuccessful) {
                    listener.onDialogPositiveAnswer(false)
                    dismiss()

                } else {
                    try {
                        // The error body is decoded into a GeneralResponse only when
                        // isNotResponseError500 returns true. A null decode shows nothing.
                        if (ErrorBackEndManager.isNotResponseError500(context!!, response)) {
                            val generalResponse =
                                ErrorBackEndManager.convertResponseToGeneralResponse(response)
                            if (generalResponse != null) {
                                val alertTitle =
                                    getString(R.string.l_loginmail_verify)
                                val okOption =
                                    getString(R.string.l_loginmail_verifyok)

                                // Type 1 shows a fixed "already reported" text. Any other type
                                // shows the server's detail, or an empty message when detail is
                                // null.
                                var information = if (generalResponse.type == 1){
                                    "Esta foto ya fue reportada"
                                }else{
                                    generalResponse.detail
                                }
                                UtilitiesDordevik.alertDialogShowPositive(
                                    context!!,
                                    alertTitle,
                                    information ?: "",
                                    okOption,
                                    null
                                )

                            }
                        }

                    } catch (e: IOException) {
                        // An IOException raised while handling the error response ends in the same
                        // connection-error toast the catalog requests use.
                        e.printStackTrace()
                        val errorMsg = resources.getString(R.string.connection_error)
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                    }
                }

            }

            override fun onFailure(
                call: Call<GeneralResponse>,
                t: Throwable
            ) {
                // A transport failure shows the throwable's text and leaves the dialog open, so
                // the user can try sending again.
                Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show()

            }
        })

    }

    /**
     * Reports user and mission photos through the default endpoint.
     */
    private fun setReportPhotoDefault(idPhoto : String,idReason : String) {

        val session = SessionDordevik.getSession(context)
        var token = "Token " + session.getToken()
        val callSetReportPhoto =
            HttpDordevikApiAdapter.getApiService().PhotoReport(token,idPhoto,idReason)
        callSetReportPhoto.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                if (response.isSuccessful) {
                    // Passes the body's enable flag to the host. The !! assertion throws if the
                    // body or the flag is null.
                    listener.onDialogPositiveAnswer(response.body()?.enable!!)
                    dismiss()

                } else {
                    try {
                        if (ErrorBackEndManager.isNotResponseError500(context!!, response)) {
                            val generalResponse =
                                ErrorBackEndManager.convertResponseToGeneralResponse(response)
                            if (generalResponse != null) {
                                val alertTitle =
                                    getString(R.string.l_loginmail_verify)
                                val okOption =
                                    getString(R.string.l_loginmail_verifyok)

                                // Known error types map to fixed messages. Type 5 means the photo
                                // is the user's own, 6 that it is already reported, and 7 that it
                                // is a mission photo. Types 9 and 10 mean invalid or empty data,
                                // and any other type gives a generic refusal.
                                var information = when(generalResponse.type){
                                    5 -> {
                                        "No puedes reportar tu propia  foto"
                                    }
                                    6 -> {
                                        "Ya esta reportada esta foto"

                                    }
                                    7 -> {
                                        "No puedes reportar fotos de misiones"

                                    }
                                    9 -> {
                                        "Datos invalidos"

                                    }
                                    10 -> {
                                        "Datos vacíos"

                                    }
                                    else -> {
                                        ("No puedes realizar esta acción")
                                    }
                                }
                                // The alert has no positive action, so closing it leaves the
                                // report dialog open for another choice.
                                UtilitiesDordevik.alertDialogShowPositive(
                                    context!!,
                                    alertTitle,
                                    information,
                                    okOption,
                                    null
                                )

                            }
                        }

                    } catch (e: IOException) {
                        e.printStackTrace()
                        val errorMsg = resources.getString(R.string.connection_error)
                        Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show()
                    }
                }

            }

            override fun onFailure(
                call: Call<GeneralResponse>,
                t: Throwable
            ) {
                Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show()

            }
        })

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement PhotoReportAnswer fails as soon as the fragment attaches,
        // not later when a report succeeds and the listener is first used.
        if (context is PhotoReportAnswer) {
            listener = context
        } else {
            throw RuntimeException("$context must implement PhotoReportAnswer")
        }
    }


}
