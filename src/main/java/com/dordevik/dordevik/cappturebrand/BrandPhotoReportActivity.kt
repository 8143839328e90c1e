/*
 * Lets the user report a brand photo. It reads the photo id from the launching Intent, waits for a
 * reason to be picked in a radio group, and sends both through the BrandPhotoReport API call with
 * the session token. On success, a confirmation fragment is laid over the screen and its button
 * closes the activity. On an error, the server's detail text, a status toast or a connection
 * message is shown, and the screen stays open so the user can send again.
 */
package com.dordevik.dordevik.cappturebrand

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuviews.AlertDialogDordevik
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BrandPhotoReportActivity : AppCompatActivity() {
    private val context = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brand_photo_report)

        val bundle = intent.extras
        // The launching Intent must carry extras, or !! throws; a missing idPhoto key reads as 0.
        val idPhoto = bundle!!.getInt("idPhoto")

        //Send button
        findViewById<Button>(R.id.br_reportPhoto_send_button).setOnClickListener {
            val rg = findViewById<RadioGroup>(R.id.br_reportPhoto_radioGroup)
            val idRadioGroup = rg.checkedRadioButtonId
            // checkedRadioButtonId is -1 while nothing is selected, so the request is only sent
            // after a choice.
            if (idRadioGroup == -1) {
                Snackbar.make(
                    findViewById<ConstraintLayout>(R.id.br_reportPhoto_Constraint),
                    "Selecciona una opción para continuar",
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                val radioButton =
                    findViewById<RadioGroup>(R.id.br_reportPhoto_radioGroup).findViewById<RadioButton>(idRadioGroup)
                // The reason sent is the button's child index in the group, not its view id, so
                // the layout order defines the codes: the third child is sent as "2".
                val reasonIndex =
                    findViewById<RadioGroup>(R.id.br_reportPhoto_radioGroup).indexOfChild(radioButton)

                setReportPhotoBrand(idPhoto.toString(), reasonIndex.toString())
            }
        }

        //selection between options
        findViewById<RadioGroup>(R.id.br_reportPhoto_radioGroup).setOnCheckedChangeListener { radioGroup, i ->
            radioGroup.check(i)

            Snackbar.make(
                findViewById<ConstraintLayout>(R.id.br_reportPhoto_Constraint),
                i.toString(),
                Snackbar.LENGTH_LONG
            ).show()
        }
    }

    private fun setReportPhotoBrand(idPhotoBrand: String, idReason: String) {

        val userSession = SessionDordevik.getSession(context)
        // The header is the word Token, a space and the token stored in the session.
        val auth = "Token " + userSession.token

        val mAPIService =
            HttpDordevikApiAdapter.apiService
        val call = mAPIService.BrandPhotoReport(auth, idPhotoBrand, idReason)

        // enqueue runs the request off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so views and fragments can be touched directly here.
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(
                call: Call<GeneralResponse>,
                response: Response<GeneralResponse>
            ) {
                if (response.isSuccessful) {

                    val adapterFragmentManager = this@BrandPhotoReportActivity.supportFragmentManager
                    val nextFrag: Fragment = AlertDialogDordevik(
                        "Nuestro equipo revisará la publicación. La eliminaremos si no cumple con nuestros Términos y Condiciones",
                        "Entendido",
                        "Imagen reportada",
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                finish()
                            }
                        })
                    // The dialog is added as a fragment over android.R.id.content.
                    // commitAllowingStateLoss keeps the commit from throwing if the response
                    // arrives after the activity saved its state.
                    adapterFragmentManager.beginTransaction()
                        .add(
                            android.R.id.content, nextFrag
                        ).addToBackStack(null).commitAllowingStateLoss()
                } else {
                    val error = response.errorBody()
                    val gson = GsonBuilder().create()
                    var errorResponse = GeneralResponse()

                    try {
                        // Below 500, the error body is parsed as GeneralResponse JSON and its
                        // detail text is shown in a dialog. Every code from 500 up gets the same
                        // Error 500 toast.
                        if (response.raw().code() < 500) {
                            errorResponse = gson.fromJson(
                                error?.string(), GeneralResponse::class.java
                            )
                            UtilitiesDordevik.alertDialogShowPositive(
                                context,
                                getString(R.string.l_loginmail_verify),
                                errorResponse.detail ?: "",
                                getString(R.string.l_loginmail_verifyok),
                                null
                            )
                        } else {
                            Toast.makeText(
                                this@BrandPhotoReportActivity.applicationContext,
                                "Error 500",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: IOException) {
                        // An IOException here comes from reading the error body stream with
                        // string().
                        e.printStackTrace()
                        Toast.makeText(
                            this@BrandPhotoReportActivity.applicationContext,
                            resources.getString(R.string.connection_error),
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: RuntimeException) {
                        // An empty body (null for errorResponse) or one that is not JSON, such as
                        // an HTML error page, gets the generic message.
                        e.printStackTrace()
                        Toast.makeText(
                            this@BrandPhotoReportActivity.applicationContext,
                            resources.getString(R.string.endpoints_error_0),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }


            // Called when no HTTP response is obtained or the response cannot be converted; the
            // throwable's text is shown as it is.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                Toast.makeText(this@BrandPhotoReportActivity.applicationContext, t.toString(), Toast.LENGTH_LONG)
                    .show()
            }
        })

    }


}
