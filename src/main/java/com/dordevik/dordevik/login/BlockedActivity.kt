/*
 * On acceptance it clears the stored session and returns to the login hub, reusing an open hub and
 * dropping the screens above it. It then finishes itself, so Back can't come back here.
 */
package com.dordevik.dordevik.login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.SessionDordevik
import kotlinx.android.synthetic.main.activity_blocked.*

/**
 * Tells the member the account is blocked; accepting closes the session and returns to the login
 * hub.
 */
class BlockedActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked)
        l_blocked_ok_button.setOnClickListener {
            SessionDordevik.getSession(this).closeSession(this)
            startActivity(Intent(this, LoginActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
            finish()
        }
    }
}
