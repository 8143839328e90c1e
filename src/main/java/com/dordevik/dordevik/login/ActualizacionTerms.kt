/*
 * Shows a screen where a user must accept the current terms version before reaching the explorer.
 * onCreate wires three taps: a checkbox image that records acceptance in its view tag, a button
 * that calls acceptLastVersionTerms, and an image that opens the full terms.
 * acceptLastVersionTerms refuses to go on until the tag is 1. It then posts the acceptance with
 * the session token and user id. On success the session's terms version is updated, and on success
 * or an "already latest version" error goToExplore replaces this screen. The progress dialog
 * opened before the request is dismissed in both callbacks and again in onDestroy.
 */
package com.dordevik.dordevik.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.dordevik.dordevik.Enumerator.UsersErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActualizacionTerms : Activity() {
    private lateinit var userId: String
    private var context: Context = this
    lateinit var sessionDordevik: SessionDordevik

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_actualizacion_terms)

        this.sessionDordevik = SessionDordevik.getSession(this)

        // If the extra is absent the id becomes an empty string, and that value is still sent in
        // the request.
        userId = intent.getStringExtra("USER_ID") ?: ""

        // The tag holds the acceptance state: 0 = not accepted, 1 = accepted
        findViewById<ImageView>(R.id.l_terms_acceptImageView).tag = 0

        // Acceptance is one-way: the image is disabled after the first tap, so it cannot be undone
        // on this screen.
        findViewById<ImageView>(R.id.l_terms_acceptImageView).setOnClickListener {
            findViewById<ImageView>(R.id.l_terms_acceptImageView).background =
                resources.getDrawable(R.drawable.accept_terms, null)
            findViewById<ImageView>(R.id.l_terms_acceptImageView).isEnabled = false
            findViewById<ImageView>(R.id.l_terms_acceptImageView).tag = 1
        }

        findViewById<TextView>(R.id.l_terms_aceptarTextView).setOnClickListener {
            acceptLastVersionTerms()
        }

        findViewById<ImageView>(R.id.l_terms_detailImageView).setOnClickListener {
            val intent = Intent(this, TermsCondsActivity::class.java)
            startActivity(intent)
        }
    }

    private fun goToExplore() {
        // Finishing removes this screen, so back navigation from the explorer does not return
        // here.
        startActivity(Intent(applicationContext, ExplorerActivity::class.java))
        finish()
    }

    private fun acceptLastVersionTerms() {
        // The tag starts at 0 and only the checkbox listener sets it to 1, so the cast to Int
        // holds.
        if ((findViewById<ImageView>(R.id.l_terms_acceptImageView).tag as Int) != 1) {
            UtilitiesDordevik.alertDialogShowPositive(
                context,
                getString(R.string.l_loginmail_verify),
                getString(R.string.l_terms_mustaccept),
                getString(R.string.l_login_forward_email_ok),
                null
            )
        } else {
            UtilitiesDordevik.alertProgressDialog(context)

            val service = HttpDordevikApiAdapter.apiService
            // The version sent is the same constant that updateTerms stores on success, so the
            // server and local session record the same version.
            val callbackService = service.CreateUserTerms(
                "Token " + sessionDordevik.token,
                userId,
                Constants.CURRENT_VERSION_TERMS
            )
            callbackService.enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(
                    call: Call<GeneralResponse>,
                    response: Response<GeneralResponse>
                ) {
                    // Dismissing first closes the dialog on every response path, including the
                    // error branches below.
                    UtilitiesDordevik.alertProgressDialogDismiss(context)
                    if (response.isSuccessful) {
                        sessionDordevik.updateTerms(
                            context,
                            Constants.CURRENT_VERSION_TERMS
                        )
                        goToExplore()
                    } else {
                        try {
                            // The error body is parsed only when this check passes. Otherwise
                            // nothing further is done here.
                            if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                                val backResponse: GeneralResponse =
                                    ErrorBackEndManager.convertResponseToGeneralResponse(response)!!
                                val usersError = UsersErrors.getUsersErrorsById(backResponse.type)
                                when (usersError) {
                                    // This backend error is treated as acceptance, so the user
                                    // moves on without updating the stored terms version.
                                    UsersErrors.USER_HAS_THE_LATEST_VERSION_OF_TERMS -> goToExplore()
                                    else -> ErrorBackEndManager.showMessageResponseError(
                                        context,
                                        response,
                                        ErrorBackEndManager.TYPE_USER_ERRORS,
                                        null
                                    )
                                }
                            }
                        } catch (e: IOException) {
                            // Converting the error body can throw IOException, and its message is
                            // shown instead of the usual error dialog.
                            Toast.makeText(this@ActualizacionTerms, e.localizedMessage, Toast.LENGTH_LONG).show()
                        }
                    }

                }

                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                    UtilitiesDordevik.alertProgressDialogDismiss(context)
                    val toast = Toast.makeText(
                        context,
                        getString(R.string.connection_error),
                        Toast.LENGTH_SHORT
                    )
                    // The callback can arrive after the user has left, so the toast is skipped
                    // when the activity is finishing.
                    if (!this@ActualizacionTerms.isFinishing) {
                        toast.show()
                    }
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cleanup runs on teardown because a pending request may not have reached a callback that
        // dismisses the progress dialog.
        UtilitiesDordevik.safeCloseDialog(context)
        UtilitiesDordevik.alertProgressDialogDismiss(context)
    }
}
