/*
 * Collects an email, a password and its confirmation, checks them locally in a fixed order, and
 * only when all checks pass posts the email and password to the sign-up endpoint through Retrofit.
 * A successful response returns the entered email and password to the calling activity as a
 * RESULT_OK intent after 1500 ms. Error responses and network failures leave the screen open with
 * the accept button enabled again.
 */
package com.dordevik.dordevik.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterMailActivity : AppCompatActivity() {
    /**
     * Alias for the activity, needed inside the anonymous Callback where a bare this would refer
     * to the Callback object instead.
     */
    private val context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_mail)
        FirebaseDordevik.ScreenNameRegisterMail(context)
        // The accept button is the only path into validation and registration.
        findViewById<Button>(R.id.l_register_accept_button)!!.setOnClickListener { registerClicked() }
    }

    private fun registerClicked() {
        val mail = findViewById<EditText>(R.id.registerMailLabel)!!.text.toString().trim { it <= ' ' }
        val pssw = findViewById<EditText>(R.id.registerPsswLabel)!!.text.toString()
        val confirm = findViewById<EditText>(R.id.registerConfirmPssw)!!.text.toString()
        // Checks run in this order and stop at the first match. For example, a password "abc12"
        // with a matching confirmation fails the length check (5 < 6) with error4 before the
        // mismatch test. The email format is checked last even though it is the first field.
        if (mail.isEmpty()) {
            // Disabling the button before showing the dialog blocks repeated taps; the Runnable
            // handed to the dialog turns the button back on.
            findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_loginmail_verify),
                    getString(R.string.l_registermail_error1), getString(R.string.l_loginmail_verifyok),
                    Runnable { findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true })
        } else if (pssw.isEmpty()) {
            findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_loginmail_verify),
                    getString(R.string.l_registermail_error2), getString(R.string.l_loginmail_verifyok),
                    Runnable { findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true })
        } else if (confirm.isEmpty()) {
            findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_loginmail_verify),
                    getString(R.string.l_registermail_error3), getString(R.string.l_loginmail_verifyok),
                    Runnable { findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true })
        } else if (pssw.length < 6 || confirm.length < 6) {
            findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_loginmail_verify),
                    getString(R.string.l_registermail_error4), getString(R.string.l_loginmail_verifyok),
                    Runnable { findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true })
        } else if (confirm != pssw) {
            findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_loginmail_verify),
                    getString(R.string.l_registermail_error5), getString(R.string.l_loginmail_verifyok),
                    Runnable { findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true })
        } else if (!UtilitiesDordevik.validateMail(mail)) {
            findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_loginmail_verify),
                    getString(R.string.l_registermail_error6), getString(R.string.l_loginmail_verifyok),
                    Runnable { findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true })
        } else {
            registerConnection(mail, pssw)
        }
    }

    private fun registerConnection(mail: String, pssw: String) {
        // The button stays disabled while the request is in flight, and the progress dialog stays
        // up until one of the callbacks dismisses it.
        findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = false
        UtilitiesDordevik.alertProgressDialog(this)
        // PostSignUp receives the trimmed email and the untrimmed password.
        val call = HttpDordevikApiAdapter.getApiService().PostSignUp(mail, pssw)
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                // The button is re-enabled on every HTTP response, including success, while the
                // progress dialog stays up through the 1500 ms delay.
                findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true
                if (response.isSuccessful) {
                    FirebaseDordevik.RegisterMail(context, true)
                    Toast.makeText(context, getString(R.string.l_registermail_success), Toast.LENGTH_SHORT).show()
                    // Hand the entered credentials back to the caller after a short delay
                    Handler().postDelayed(Runnable {
                        val intent = Intent()
                        // The fields are read again when the delayed Runnable runs rather than
                        // reusing the parameters, so the extras hold whatever the fields contain
                        // 1500 ms later.
                        val mail = findViewById<EditText>(R.id.registerMailLabel)!!.text.toString().trim { it <= ' ' }
                        val pssw = findViewById<EditText>(R.id.registerPsswLabel)!!.text.toString()
                        intent.putExtra("capptumail", mail)
                        intent.putExtra("capptupssw", pssw)
                        // setResult has to come before finish so the caller receives RESULT_OK
                        // together with both extras.
                        setResult(Activity.RESULT_OK, intent)
                        UtilitiesDordevik.alertProgressDialogDismiss(context)
                        finish()
                    }, 1500)

                } else {
                    try {
                        // When isNotResponseError500 returns false, this branch does not log the
                        // failed registration.
                        UtilitiesDordevik.alertProgressDialogDismiss(context)
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            FirebaseDordevik.RegisterMail(context, false)
                            ErrorBackEndManager.showMessageResponseError(context, response, ErrorBackEndManager.TYPE_AUTH_ERRORS, null)
                        }
                    } catch (e: IOException) {
                        // If either error-handling call throws an IOException, its localized
                        // message is shown in a long toast; by then the progress dialog has
                        // already been dismissed.
                        Toast.makeText(this@RegisterMailActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
                    }

                }
            }

            // Retrofit calls this when no HTTP response was obtained, for example on a network
            // error. Unlike the error-response branch, this path always reports a failed
            // registration and shows the generic connection message.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                findViewById<Button>(R.id.l_register_accept_button)!!.isEnabled = true
                FirebaseDordevik.RegisterMail(context, false)
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                Toast.makeText(this@RegisterMailActivity.applicationContext, getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes any open dialog and the progress dialog when the activity is destroyed, for
        // example when the user leaves during the request, so neither stays attached to a finished
        // activity.
        UtilitiesDordevik.safeCloseDialog(context)
        UtilitiesDordevik.alertProgressDialogDismiss(context)
    }
}
