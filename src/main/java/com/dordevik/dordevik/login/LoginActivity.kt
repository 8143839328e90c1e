/*
 * Drives sign-in from the hub. The mail button hands off to LoginMail, while the Facebook path
 * runs here in four steps: the SDK login, a Graph profile request, the app's own PostLoginFacebook
 * call, and routing by its answer. callbackManager carries the result of the SDK's login screen
 * back through onActivityResult, so it must be set before logInWithReadPermissions runs. An intent
 * arriving at onCreate, or at onNewIntent for an already open hub, is read the same way by
 * handleIntent. Success ends on the explorer with this screen finished, and a new account goes to
 * the first-time form.
 */
package com.dordevik.dordevik.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.Enumerator.AuthErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity
import com.dordevik.dordevik.models.LoginUserDataResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.FirebaseDordevik
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.portfolio.ConfigurationActivity
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_login.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The sign-in choice: e-mail (LoginMail) or Facebook. Screens that finish a sign-in come back here
 * with CLEAR_TOP|SINGLE_TOP and "com.dordevik.gotoexplore"; a logout after deleting the account
 * comes back with ConfigurationActivity.IS_FROM_DELETE_ACCOUNT.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Kept as a field so the nested callbacks can pass the activity as a Context.
     */
    private val context: Context = this
    private var callbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        FirebaseDordevik.ScreenNameLoginRegisterFaceBook(context)
        l_login_mail_button.setOnClickListener { startActivity(Intent(context, LoginMail::class.java)) }
        l_login_facebook_button.setOnClickListener { loginFacebook() }
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the last intent delivered, so later reads see the
        // new extras.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        // The explorer flag is checked first, so an intent carrying both extras goes straight to
        // the explorer without the deleted-account dialog.
        if (intent.getBooleanExtra("com.dordevik.gotoexplore", false)) {
            goToExplore()
        } else if (intent.getBooleanExtra(ConfigurationActivity.IS_FROM_DELETE_ACCOUNT, false)) {
            UtilitiesDordevik.alertDialogShowPositive(context, null, getString(R.string.l_login_account_deleted),
                getString(R.string.accept), null)
        }
    }

    /** The SDK is started only here, so the hub opens without it. */
    private fun loginFacebook() {
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(applicationContext)
        val manager = LoginManager.getInstance()
        // A new CallbackManager is made on each tap, and onActivityResult forwards only to the
        // latest one.
        callbackManager = CallbackManager.Factory.create()
        manager.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = requestFacebookProfile(result.accessToken)
            // Cancelling the Facebook dialog does nothing and leaves the hub as it is.
            override fun onCancel() {}
            override fun onError(error: FacebookException) = showConnectionError()
        })
        // user_birthday and user_gender are requested so the first-time form can be prefilled.
        manager.logInWithReadPermissions(this, listOf("public_profile", "email", "user_birthday", "user_gender"))
    }

    private fun requestFacebookProfile(token: AccessToken) {
        // The Graph callback gets a null object when the request fails, which is treated like a
        // connection error. optString turns an absent field into an empty string, and a missing
        // picture URL also becomes an empty string.
        val request = GraphRequest.newMeRequest(token) { json, _ ->
            if (json == null) showConnectionError()
            else onFacebookProfile(json.optString("id"), json.optString("first_name"), json.optString("last_name"),
                json.optString("email"), json.optString("birthday"), json.optString("gender"),
                json.optJSONObject("picture")?.optJSONObject("data")?.optString("url") ?: "")
        }
        // Only the fields listed here come back; picture.type(large) asks for the larger profile
        // image.
        request.parameters = Bundle().apply { putString("fields", "id,first_name,last_name,email,birthday,gender,picture.type(large)") }
        request.executeAsync()
    }

    /**
     * The app's own part of the Facebook sign-in, from the profile fields on (birthdate as Facebook
     * gives it, MM/dd/yyyy): a complete account gets its session and the explorer, a new one the
     * first-time form.
     */
    fun onFacebookProfile(fbid: String, firstName: String, lastName: String, email: String, birthdate: String,
                          gender: String, photo: String) {
        // An FCM token not yet issued is sent as an empty string.
        val tokenFCM = FirebaseInstanceId.getInstance().token ?: ""
        // The progress dialog opened here is dismissed on both the response path and the failure
        // path.
        UtilitiesDordevik.alertProgressDialog(context)
        HttpDordevikApiAdapter.apiService.PostLoginFacebook(email, fbid, "", tokenFCM).enqueue(object : Callback<LoginUserDataResponse> {
            override fun onResponse(call: Call<LoginUserDataResponse>, response: Response<LoginUserDataResponse>) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                val data = response.body()
                // Analytics records success as the answer having a body.
                FirebaseDordevik.FacebookLogin(context, data != null)
                // userdata true means the account's profile is complete; false or null means the
                // first-time form is still owed.
                if (response.isSuccessful && data != null) {
                    if (data.userdata == true) {
                        val session = SessionDordevik.getSession(context)
                        // setSession keeps the Facebook id only when one is already held.
                        session.fbid = fbid
                        session.setSession(data, context)
                        session.setSessionTokenFCMFirebase(tokenFCM, context)
                        goToExplore()
                    } else {
                        // The first-time form gets the server's new token and user id along with
                        // the Facebook profile, and the Facebook e-mail fills both the login mail
                        // and the contact mail. This screen stays open below it.
                        startActivity(Intent(context, FirstTimeActivity::class.java)
                            .putExtra("token", data.token).putExtra("IdUser", data.id).putExtra("mail", email)
                            .putExtra("fbid", fbid).putExtra("contact_email", email).putExtra("profile_photo", photo)
                            .putExtra("primerNom", firstName).putExtra("primerApellido", lastName)
                            .putExtra("birthdate", birthdate).putExtra("gender", gender))
                    }
                } else if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                    // Any error body other than a blocked account, including one that can't be
                    // read, goes to the shared auth-error message.
                    val error = ErrorBackEndManager.convertResponseToGeneralResponse(response)
                    if (error != null && AuthErrors.getAuthErrorsById(error.type) == AuthErrors.USER_IS_BLOCKED)
                        startActivity(Intent(context, BlockedActivity::class.java))
                    else
                        ErrorBackEndManager.showMessageResponseError(context, response, ErrorBackEndManager.TYPE_AUTH_ERRORS, null)
                }
            }

            override fun onFailure(call: Call<LoginUserDataResponse>, t: Throwable) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                showConnectionError()
            }
        })
    }

    private fun showConnectionError() {
        // The toast is dropped once the activity is finishing, since callbacks may arrive after it
        // has left.
        if (!isFinishing) Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
    }

    private fun goToExplore() {
        startActivity(Intent(context, ExplorerActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the Facebook login result to the SDK; before any Facebook tap callbackManager
        // is null and nothing is forwarded.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }
}
