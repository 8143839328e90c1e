/*
 * Collects a contact email address, checks it locally and sends it to the backend together with
 * the stored session's token and ident through an asynchronous Retrofit call. The send button is
 * disabled whenever an alert or request is pending. It is enabled again when the alert's OK action
 * runs or when either network callback returns. A success reports true to FirebaseDordevik and
 * finishes the screen. A failed response goes through ErrorBackEndManager, and a transport failure
 * shows a toast. An optional intent extra pre-fills the field, and onDestroy closes any dialogs
 * still open.
 */
package com.dordevik.dordevik.login

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendContactEmailActivity : AppCompatActivity() {
    /**
     * Holds the activity itself. The session lookup, the dialogs and the callbacks all use it.
     */
    var context: Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_contact_email_ativity)

        val myFont2 = Typeface.createFromAsset(assets, "fonts/Gotham-Book.ttf")

        findViewById<TextView>(R.id.send_contact_email_title_textview).apply {
            typeface = myFont2
        }

        findViewById<TextView>(R.id.send_contact_email_detail_textview).apply {
            typeface = myFont2
        }

        // Empty input and malformed input each disable the button and show a dialog whose OK
        // action enables it again, so repeated taps can't stack dialogs. Only an address that
        // passes both checks reaches sendEmailContact.
        findViewById<Button>(R.id.send_contact_email_send_button).setOnClickListener {
            val email = findViewById<EditText>(R.id.send_contact_email_editText).text.toString()
            if (email.isEmpty()) {
                findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = false
                val error = resources.getString(R.string.l_loginmail_mailerror)
                UtilitiesDordevik.alertDialogShowPositive(
                    this@SendContactEmailActivity, getString(
                        R.string.l_firstime_verify
                    ), error, getString(R.string.l_firstime_ok),
                    Runnable {
                        findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = true
                    })
            } else if (!UtilitiesDordevik.validateMail(email)) {
                findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = false
                val error = resources.getString(R.string.l_loginmail_mailerror2)
                UtilitiesDordevik.alertDialogShowPositive(
                    this@SendContactEmailActivity, getString(
                        R.string.l_firstime_verify
                    ), error, getString(R.string.l_firstime_ok),
                    Runnable {
                        findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = true
                    })
            } else {
                sendEmailContact(email)
            }
        }

        // Pre-fill happens only when the intent carries extras. If the key is absent,
        // getStringExtra returns null.
        if (intent.extras != null) {
            val possibleEmail = intent.getStringExtra("POSSIBLE_EMAIL_CONTACT")
            findViewById<EditText>(R.id.send_contact_email_editText).apply {
                setText(possibleEmail)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Uses the same transition pair as the successful finish in onResponse.
        overridePendingTransition(R.anim.slide_enter, R.anim.fade_out)
    }

    private fun sendEmailContact(mail: String) {
        // Stays disabled for the whole request. Both onResponse and onFailure enable it again.
        findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = false
        var session = SessionDordevik.getSession(context)
        val ident = "" + session.ident
        session = SessionDordevik.getSession(context)
        // The authorization value is the session token with the literal prefix "Token ".
        val token = "Token " + session.token
        // The progress dialog opens before the call is enqueued. Each callback dismisses it, and
        // onDestroy dismisses it again in case the activity goes away first.
        UtilitiesDordevik.alertProgressDialog(context)
        val apiClient = HttpDordevikApiAdapter.getApiService()
        val call = apiClient.UpdateUserContactMail(token, ident, mail)
        // The call runs off the main thread. On Android, Retrofit delivers these callbacks on the
        // main thread, which is why they can touch views directly.
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = true
                // isSuccessful is true for HTTP status codes 200 to 299.
                if (response.isSuccessful) {
                    FirebaseDordevik.ContactMail(context, true)
                    overridePendingTransition(R.anim.slide_enter, R.anim.fade_out)
                    this@SendContactEmailActivity.finish()
                } else {
                    try {
                        // On a non-2xx response, the failure is reported and the backend message
                        // is shown only when isNotResponseError500 returns true. An IOException
                        // thrown by this handling becomes a long toast instead.
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            FirebaseDordevik.ContactMail(context, false) //Firebase

                            ErrorBackEndManager.showMessageResponseError(
                                context, response,
                                ErrorBackEndManager.TYPE_AUTH_ERRORS, null
                            )
                        }
                    } catch (e: IOException) {
                        val toast = Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG)
                        // The toast is skipped once the activity is finishing, so nothing is shown
                        // for a screen that is closing.
                        if (!this@SendContactEmailActivity.isFinishing) {
                            toast.show()
                        }

                    }

                }
            }

            // Retrofit calls onFailure when no HTTP response was obtained, for example on a
            // network error. A generic connection message is shown instead of backend details.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                findViewById<Button>(R.id.send_contact_email_send_button).isEnabled = true
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                val toast = Toast.makeText(
                    context,
                    getString(R.string.connection_error),
                    Toast.LENGTH_SHORT
                )
                if (!this@SendContactEmailActivity.isFinishing) {
                    toast.show()
                }

            }
        })

    }

    /**
     * Closes any dialog tied to this context so none stays open after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        UtilitiesDordevik.safeCloseDialog(context)
        UtilitiesDordevik.alertProgressDialogDismiss(context)
    }


}
