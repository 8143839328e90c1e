/*
 * Signs a user in with email and password: it checks the fields, fetches a Firebase instance-ID
 * token, then posts the credentials and token to the backend and routes by the answer. The flow
 * runs as loginClicked, then getTokenFCM, then loginConnection, and the Retrofit callback picks
 * the next screen: explore, first-time setup, blocked, or a dialog to resend the activation mail.
 * tokenFCMFirebase is shared by the token step and the session save, so the token stored is the
 * one last fetched. The login button is disabled while a dialog or request is pending and
 * re-enabled when it ends.
 */
package com.dordevik.dordevik.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.Enumerator.AuthErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.LoginUserDataResponse
import com.dordevik.dordevik.operation.BuildUitilities
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import java.io.IOException
import kotlinx.android.synthetic.main.activity_login_mail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginMail : AppCompatActivity() {

    /**
     * Holds the activity itself so the anonymous Retrofit callbacks below can pass it as a
     * Context, where `this` would mean the callback object.
     */
    internal var context: Context = this
    /**
     * Starts empty and is only overwritten when a token fetch succeeds, so a failed fetch reuses
     * whatever an earlier attempt stored.
     */
    var tokenFCMFirebase = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_mail)
        // Analytics screen event, sent once per creation of this activity.
        FirebaseDordevik.ScreenNameLoginMail(context)

        BuildUitilities.SetVisibleDebugMode(ConstraintLayoutLoginMail, context)

        val toggleButtonXml = LoginMail_toggleButton
        val frameXml = LoginMail_frame_togglebutton
        // Checked means masked: the checked state installs PasswordTransformationMethod, and
        // clearing it to null shows the text in plain form.
        toggleButtonXml.setOnClickListener {
            if (toggleButtonXml.isChecked) {
                l_edittext_password.transformationMethod = PasswordTransformationMethod()
            } else {
                l_edittext_password.transformationMethod = null
            }
        }
        // Lets the larger frame act as the toggle's hit area: it flips the state, then callOnClick
        // runs the listener above so the field's masking follows the new state.
        frameXml.setOnClickListener { v ->
            toggleButtonXml.isChecked = !toggleButtonXml.isChecked
            toggleButtonXml.callOnClick()
        }

        l_textview_forgetPssw.setOnClickListener { view ->
            val intent = Intent(context, RecoverPasswordActivity::class.java)
            l_edittext_user.clearFocus()
            l_edittext_password.clearFocus()
            // Called before startActivity, so this override is not tied to the launch that
            // follows.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            startActivity(intent)
        }

        l_button_login.setOnClickListener {
            loginClicked()
        }

        l_button_gotoregister.setOnClickListener {
            goToRegister()
        }

        // Runs TextFromHtml with UtilitiesDordevik as the receiver, giving the forgot-password
        // link its text from the HTML string resource.
        UtilitiesDordevik.run {
            TextFromHtml(
                l_textview_forgetPssw,
                getString(R.string.l_login_forgetPssw)
            )
        }

    }

    /**
     * Checks run in a fixed order (mail empty, password empty, mail format) and only the first
     * failure is shown. Each failure disables the button until the dialog's positive action
     * re-enables it, so repeated taps cannot stack dialogs. Only input that passes all three
     * checks reaches the network.
     */
    fun loginClicked() {
        val mail = l_edittext_user.text.toString()
        val pssw = l_edittext_password.text.toString()

        if (mail.isEmpty()) {
            l_button_login.isEnabled = false
            val message = resources.getString(R.string.l_loginmail_mailerror)
            UtilitiesDordevik.run {
                alertDialogShowPositive(
                    context,
                    getString(R.string.l_firstime_verify),
                    message,
                    getString(R.string.l_firstime_ok),
                    Runnable {
                        l_button_login.isEnabled = true
                    }
                )
            }

        } else if (pssw.isEmpty()) {
            l_button_login.isEnabled = false
            val message = resources.getString(R.string.l_loginmail_psswerror)
            UtilitiesDordevik.run {
                alertDialogShowPositive(
                    context,
                    getString(R.string.l_firstime_verify),
                    message,
                    getString(R.string.l_firstime_ok),
                    Runnable {
                        l_button_login.isEnabled = true
                    }
                )
            }
        } else if (!UtilitiesDordevik.validateMail(mail)) {
            l_button_login.isEnabled = false
            val message = resources.getString(R.string.l_loginmail_mailerror2)
            UtilitiesDordevik.run {
                alertDialogShowPositive(
                    context,
                    getString(R.string.l_firstime_verify),
                    message,
                    getString(R.string.l_firstime_ok),
                    Runnable {
                        l_button_login.isEnabled = true
                    }
                )
            }
        } else {
            // The login request is not sent here; it waits until the token task finishes.
            getTokenFCM(mail, pssw)
        }
    }

    /**
     * Completes asynchronously and calls loginConnection in both outcomes. A failed fetch is
     * logged and the login still goes ahead with the current field value, so a token problem never
     * blocks sign-in.
     */
    private fun getTokenFCM(mail: String, pssw: String) {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.instanceId
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("TAG TOKEN", "getInstanceId failed", task.exception)
                    loginConnection(mail, pssw, tokenFCMFirebase)
                    return@OnCompleteListener
                }
                // Get new Instance ID token
                tokenFCMFirebase = task.result!!.token
                loginConnection(mail, pssw, tokenFCMFirebase)
            })
    }

    /**
     * Disables the button and shows a progress dialog before enqueuing the request; both callbacks
     * undo these two steps first, so the UI is restored whatever the outcome.
     */
    private fun loginConnection(mail: String, pssw: String, tokenFCM: String) {
        l_button_login.isEnabled = false
        UtilitiesDordevik.alertProgressDialog(context)
        // The fourth argument is sent as a literal empty string, while the accepted terms version
        // comes from Constants.CURRENT_VERSION_TERMS.
        val call = HttpDordevikApiAdapter.getApiService().PostLogin(mail, pssw, Constants
            .CURRENT_VERSION_TERMS,
            "",
            tokenFCM
        )
        call.enqueue(object : Callback<LoginUserDataResponse> {
            override fun onResponse(
                call: Call<LoginUserDataResponse>,
                response: Response<LoginUserDataResponse>
            ) {

                l_button_login.isEnabled = true
                UtilitiesDordevik.alertProgressDialogDismiss(context)

                if (response.isSuccessful) {
                    val dataLogin = response.body()
                    // userdata decides the route. When true, the session and token are saved and
                    // the user goes to explore. When false, the profile is treated as incomplete
                    // and FirstTimeActivity receives the mail, token and id so it can continue
                    // without a session.
                    if (dataLogin!!.userdata!!) {
                        FirebaseDordevik.LoginMail(context, true)
                        val session = SessionDordevik.getSession(context)
                        session.setSession(dataLogin, context)
                        // Saves the field value, which equals the tokenFCM argument when this
                        // request followed a successful fetch.
                        session.setSessionTokenFCMFirebase(tokenFCMFirebase, context)

                        goToExplore()
                    } else {
                        val mail = l_edittext_user.text.toString()

                        val intent = Intent(context, FirstTimeActivity::class.java)

                        intent.putExtra("mail", mail)
                        intent.putExtra("token", dataLogin.token)
                        intent.putExtra("IdUser", dataLogin.id)

                        startActivity(intent)
                    }
                } else {
                    try {
                        // Only parses the error body when this check returns true; otherwise
                        // ErrorBackEndManager is left to handle the response, and nothing more
                        // happens here.
                        if (ErrorBackEndManager.isNotResponseError500(
                                context,
                                response
                            )
                        ) {
                            val generalResponse =
                                ErrorBackEndManager.convertResponseToGeneralResponse(
                                    response
                                )
                            // The error type id picks the branch. A blocked user leaves the login
                            // flow entirely; an inactive account gets a question dialog offering
                            // resendEmail; every other type is logged to analytics as a failed
                            // login and shown as an auth error message.
                            when (AuthErrors.getAuthErrorsById(generalResponse!!.type)) {
                                AuthErrors.USER_IS_BLOCKED -> {
                                    goToBlocked()
                                }
                                AuthErrors.ACCOUNT_IS_NOT_ACTIVE -> {
                                    var message = getString(R.string.l_login_forward_email_message)
                                    val mail = l_edittext_user.text
                                    // The message gets the address currently in the field, which
                                    // can differ from the one sent if the user edited it during
                                    // the request.
                                    message+= " $mail"
                                    val actionPositive = Runnable {
                                        resendEmail()
                                    }
                                    UtilitiesDordevik.alertDialogShowQuestion(
                                        context,
                                        getString(R.string.l_login_forward_email_title),
                                        message,
                                        getString(R.string.l_login_forward_email),
                                        getString(R.string.l_login_forward_email_Cancel),
                                        actionPositive,
                                        null
                                    )

                                }
                                else -> {
                                    FirebaseDordevik.LoginMail(context, false)
                                    ErrorBackEndManager.showMessageResponseError(
                                        context,
                                        generalResponse,
                                        ErrorBackEndManager.TYPE_AUTH_ERRORS,
                                        null
                                    )
                                }
                            }
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<LoginUserDataResponse>, t: Throwable) {
                l_button_login.isEnabled = true
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                val toast = Toast.makeText(
                    context,
                    getString(R.string.connection_error),
                    Toast.LENGTH_SHORT
                )
                // Skips showing the toast when the activity is already finishing.
                if (!isFinishing)
                    toast.show()
            }

        })
    }

    /**
     * Reached only from the inactive-account dialog. It sends the field's email again after
     * trimming, where `it <= ' '` strips spaces and control characters at both ends. Success shows
     * a confirmation dialog; any outcome logs the analytics event EmailValidation.
     */
    internal fun resendEmail() {
        UtilitiesDordevik.alertProgressDialog(this)
        val email = l_edittext_user.text.toString().trim { it <= ' ' }

        HttpDordevikApiAdapter.getApiService().ResendActivationMail(email)
            .enqueue(object : Callback<GeneralResponse> {
                override fun onResponse(
                    call: Call<GeneralResponse>,
                    response: Response<GeneralResponse>
                ) {
                    UtilitiesDordevik.alertProgressDialogDismiss(context)

                    if (response.isSuccessful) {
                        FirebaseDordevik.EmailValidation(context, true)
                        UtilitiesDordevik.run {
                            alertDialogShowPositive(
                                context,
                                "",
                                getString(R.string.l_login_forward_email_send_message),
                                getString(R.string.l_login_forward_email_ok),
                                null
                            )
                        }
                    } else {
                        //TODO: Tener en cuenta mensaje de error de respuesta
                        ErrorBackEndManager.isNotResponseError500(context, response)
                    }
                }

                override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                    UtilitiesDordevik.alertProgressDialogDismiss(context)
                    FirebaseDordevik.EmailValidation(context, false)
                }
            })

    }


    fun goToRegister() {
        val intent = Intent(this, RegisterMailActivity::class.java)
        // Request code 1 is the one onActivityResult matches to fill the fields with the new
        // account's credentials.
        startActivityForResult(intent, 1)
    }

    internal fun goToExplore() {

        val intent = Intent(applicationContext, LoginActivity::class.java)
        intent.putExtra("com.dordevik.gotoexplore", true)
        // CLEAR_TOP with SINGLE_TOP goes back to an existing LoginActivity in the task and removes
        // the activities above it, including this one. If that instance is on top it gets the
        // intent in onNewIntent instead of being recreated. The gotoexplore extra tells it to go
        // on to the explore screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
    }

    internal fun goToBlocked() {
        startActivity(Intent(applicationContext, BlockedActivity::class.java))
        // Finishing means Back from the blocked screen cannot return to this login form.
        finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the register screen (request 1) fills the form, using the
        // capptumail and capptupssw extras, so the user can log in straight away.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val email = data!!.getStringExtra("capptumail")
            val pssw = data.getStringExtra("capptupssw")

            l_edittext_user.setText(email)
            l_edittext_password.setText(pssw)
        }
    }

    /**
     * Dismisses any open dialog and progress dialog so none stays attached to the destroyed
     * activity's window, which a request finishing late could otherwise leave behind.
     */
    override fun onDestroy() {
        super.onDestroy()
        UtilitiesDordevik.safeCloseDialog(context)
        UtilitiesDordevik.alertProgressDialogDismiss(context)
    }
}
