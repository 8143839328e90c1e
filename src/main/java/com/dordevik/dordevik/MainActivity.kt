/*
 * Runs two network checks in sequence at launch, the version first and then the terms, and always
 * leaves for exactly one next screen. checkVersion asks the API whether this build's version name
 * is current. Only a current answer reaches checkSession, which reads the stored session and
 * either routes to sign-in or asks whether the member has accepted the current terms version.
 * Every unreadable answer or failed call goes to retry, whose dialog starts again from
 * checkVersion. Each final route goes through goTo, which finishes this activity so Back never
 * returns to the launcher.
 */
package com.dordevik.dordevik

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.Enumerator.UsersErrors
import com.dordevik.dordevik.capptuexplorer.ExplorerActivity
import com.dordevik.dordevik.login.ActualizacionTerms
import com.dordevik.dordevik.login.LoginActivity
import com.dordevik.dordevik.login.UpdateDordevikActivity
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.VersionResponse
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import com.dordevik.dordevik.tutorials.Intro2Activity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The launcher. An outdated version goes to the forced update; without a session the login hub
 * opens (with the tutorial over it the first time); with one, the terms check leads to the new
 * terms or to the explorer. A failed check offers to retry, so neither gate is skipped.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkVersion()
    }

    private fun checkVersion() {
        HttpDordevikApiAdapter.apiService.GetLastAndroidVersion(BuildConfig.VERSION_NAME, "android")
            .enqueue(object : Callback<VersionResponse> {
                override fun onResponse(call: Call<VersionResponse>, response: Response<VersionResponse>) {
                    val version = response.body()
                    when {
                        // A null body covers both a non-2xx status and an empty answer, so a
                        // server error offers a retry rather than the forced update.
                        version == null -> retry()
                        version.current -> checkSession()
                        else -> goTo(Intent(this@MainActivity, UpdateDordevikActivity::class.java))
                    }
                }

                override fun onFailure(call: Call<VersionResponse>, t: Throwable) = retry()
            })
    }

    private fun checkSession() {
        val session = SessionDordevik.getSession(this)
        // Without a token no terms check is made. The hub is started before the tutorial, so the
        // tutorial sits on top and closing it shows the hub. The tutorial is left out once the
        // "intro_introStart_skip" preference is true.
        if (session.token == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            if (!getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("intro_introStart_skip", false))
                startActivity(Intent(this, Intro2Activity::class.java))
            finish()
            return
        }
        HttpDordevikApiAdapter.apiService.HasLastVersionTerms("Token ${session.token}", session.ident.toString(),
            Constants.CURRENT_VERSION_TERMS).enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                when {
                    response.isSuccessful -> goTo(Intent(this@MainActivity, ExplorerActivity::class.java))
                    // A 401 rejects the stored token: the session is closed and checkSession runs
                    // again from the top, picking the route for the session as it now reads.
                    response.code() == 401 -> {
                        session.closeSession(this@MainActivity)
                        checkSession()
                    }
                    // Only this specific error type routes to the new terms, carrying the member's
                    // id; any other error body, or none at all, offers a retry.
                    ErrorBackEndManager.convertResponseToGeneralResponse(response)?.type ==
                            UsersErrors.DONT_HAVE_THE_LATEST_VERSION_OF_TERMS.id ->
                        goTo(Intent(this@MainActivity, ActualizacionTerms::class.java).putExtra("USER_ID", session.ident.toString()))
                    else -> retry()
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) = retry()
        })
    }

    /**
     * The retry always restarts from the version check, even when the version had already passed,
     * so both checks run again in order.
     */
    private fun retry() {
        UtilitiesDordevik.alertDialogShowPositive(this, null, getString(R.string.connection_error),
            getString(R.string.endpoints_error_retry), Runnable { checkVersion() })
    }

    private fun goTo(intent: Intent) {
        startActivity(intent)
        finish()
    }
}
