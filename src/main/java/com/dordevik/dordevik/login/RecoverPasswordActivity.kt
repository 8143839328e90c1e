/*
 * Lets the user request a password-recovery email: the send button's click listener checks the
 * typed address and, only if it is non-empty and passes UtilitiesDordevik.validateMail, calls
 * recoverPassword. That method shows a progress dialog and sends the request asynchronously
 * through HttpDordevikApiAdapter. Its callback closes the progress dialog, re-enables the button
 * and shows a result dialog, an error message or a toast. The send button is disabled whenever a
 * dialog or request is pending and re-enabled when it ends. onDestroy dismisses any dialog still
 * open.
 */
package com.dordevik.dordevik.login

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

class RecoverPasswordActivity : AppCompatActivity() {
    /**
     * Refers to the activity itself; the dialog helpers, the analytics calls and the request
     * callbacks all use it.
     */
    internal var context: Context = this@RecoverPasswordActivity

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        FirebaseDordevik.ScreenNameLoginMail(context)

        setContentView(R.layout.activity_recover_password)

        findViewById<View>(R.id.recover_password_send_button).setOnClickListener {
            val editText = findViewById<EditText>(R.id.recover_password_editText)
            // The text is read at each click, so edits made after earlier attempts are picked up.
            val mail = editText.text.toString()
            // Emptiness is checked before format, so an empty field gets the missing-address
            // message rather than the invalid-format one.
            when {
                mail.isEmpty() -> {
                    // Disabling the button while the alert is shown stops repeat taps; the
                    // dialog's Runnable turns it back on when the user confirms.
                    findViewById<View>(R.id.recover_password_send_button).isEnabled = false
                    val mensaje = resources.getString(R.string.l_loginmail_mailerror)
                    UtilitiesDordevik.alertDialogShowPositive(
                        context,
                        this@RecoverPasswordActivity.getString(R.string.l_firstime_verify),
                        mensaje,
                        getString(R.string.l_firstime_ok),
                        Runnable {
                            findViewById<View>(R.id.recover_password_send_button).isEnabled = true
                        })
                }
                !UtilitiesDordevik.validateMail(mail) -> {
                    findViewById<View>(R.id.recover_password_send_button).isEnabled = false
                    val mensaje = resources.getString(R.string.l_loginmail_mailerror2)
                    UtilitiesDordevik.alertDialogShowPositive(
                        context,
                        this@RecoverPasswordActivity.getString(R.string.l_firstime_verify),
                        mensaje,
                        getString(R.string.l_firstime_ok),
                        Runnable {
                            findViewById<View>(R.id.recover_password_send_button).isEnabled = true
                        })
                }
                else -> recoverPassword(mail)
            }
        }

        // Close window
        val frameToClose = findViewById<FrameLayout>(R.id.recover_password_frameToBackground)
        // Tapping the surrounding frame closes the screen by the same path as the back key, so the
        // custom exit animation also applies.
        frameToClose.setOnClickListener { onBackPressed() }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Runs after super so the slide/fade animation replaces the default transition for this
        // close.
        overridePendingTransition(R.anim.slide_enter, R.anim.fade_out)
    }

    private fun recoverPassword(mail: String) {
        // The button stays disabled until onResponse or onFailure re-enables it, which blocks
        // duplicate requests.
        findViewById<View>(R.id.recover_password_send_button).isEnabled = false
        //barra de progreso
        UtilitiesDordevik.alertProgressDialog(context)

        // The !! operators throw if the service or the call is null. enqueue returns at once, and
        // the callbacks arrive later, after the user may have left the screen.
        HttpDordevikApiAdapter.apiService!!.RecoverPassword(mail)!!.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                findViewById<View>(R.id.recover_password_send_button).isEnabled = true

                val title = getString(R.string.l_loginmail_verify)
                val buttonName = getString(R.string.l_loginmail_verifyok)
                // Runnable para después de presionar en el botón de cerrar
                val closeScreen = Runnable {
                    // Cerrar ventana
                    onBackPressed()
                }
                // Only a 2xx status counts as success; the response body is not read.
                if (response.isSuccessful) {
                    FirebaseDordevik.PasswordRecovery(context, true)
                    val message = getString(R.string.l_DetailLogin_SendEmailRecover)
                    // Caso correcto, agregar descripción
                    UtilitiesDordevik.alertDialogShowPositive(context, title, message, buttonName, closeScreen)

                } else {
                    try {
                        FirebaseDordevik.PasswordRecovery(context, false)
                        // An error message is shown only when this check passes; its button, like
                        // the success dialog's, runs closeScreen.
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            ErrorBackEndManager.showMessageResponseError(
                                context,
                                response,
                                ErrorBackEndManager.TYPE_AUTH_ERRORS,
                                closeScreen
                            )
                        }
                    } catch (ex: IOException) {
                        // Shows the exception text as a long toast instead of a dialog.
                        Toast.makeText(context, ex.localizedMessage, Toast.LENGTH_LONG).show()
                    }
                }
            }

            // Called when no HTTP response arrived, for example on a network error, so only a
            // generic connection message is given.
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                findViewById<View>(R.id.recover_password_send_button).isEnabled = true
                //Cerrar dialogo de progreso
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                FirebaseDordevik.PasswordRecovery(context, false)
                val toast = Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_SHORT)
                // The toast is skipped if the activity is already finishing.
                if (!isFinishing) toast.show()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Both dialogs are closed here so that neither stays attached to a destroyed activity.
        UtilitiesDordevik.safeCloseDialog(context)
        UtilitiesDordevik.alertProgressDialogDismiss(context)
    }
}
