/*
 * Lets the signed-in user see and change the payout mail address. When the screen is created, the
 * balance request fills the field with paypal_mail if the server has one. The save button checks
 * the trimmed text and then sends it with PutEditPaypalMail. Both requests send the session's
 * token and ident. The button is disabled while a save is in flight and enabled again on either
 * callback, so repeated taps cannot queue duplicate saves.
 */
package com.dordevik.dordevik.portfolio

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.UserBalanceResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter
import kotlinx.android.synthetic.main.activity_payment_info.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * How sales are paid: the PayPal account that receives them, shown from the balance and saved
 * with PutEditPaypalMail.
 */
class PaymentInfoActivity : AppCompatActivity() {

    private val session by lazy { SessionDordevik.getSession(this) }
    /**
     * This is a getter, so the header is rebuilt from the session on every request: the word
     * Token, a space, then the session token.
     */
    private val token get() = "Token ${session.token}"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_info)
        po_payment_back_imageView.setOnClickListener { finish() }
        po_payment_save_button.setOnClickListener { savePaypalMail() }
        HttpDordevikApiAdapter.apiService.GetMyBalanceUser(token, session.ident.toString()).enqueue(object : Callback<UserBalanceResponse> {
            override fun onResponse(call: Call<UserBalanceResponse>, response: Response<UserBalanceResponse>) {
                // Only a body with a non-null paypal_mail overwrites the field. An error response
                // or an empty mail leaves the field as the layout or the user left it.
                response.body()?.paypal_mail?.let { po_payment_paypal_editText.setText(it) }
            }

            override fun onFailure(call: Call<UserBalanceResponse>, t: Throwable) {}
        })
    }

    private fun savePaypalMail() {
        val mail = po_payment_paypal_editText.text.toString().trim()
        // An invalid address stops here with a dialog and sends no request, and the button stays
        // enabled.
        if (!UtilitiesDordevik.validateMail(mail)) {
            UtilitiesDordevik.alertDialogShowPositive(this, getString(R.string.l_firstime_verify),
                getString(R.string.po_config_paypal_email) + " " + getString(R.string.user_endpoints_error_15),
                getString(R.string.l_firstime_ok), null)
            return
        }
        po_payment_save_button.isEnabled = false
        HttpDordevikApiAdapter.apiService.PutEditPaypalMail(token, session.ident.toString(), mail).enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                po_payment_save_button.isEnabled = true
                if (response.isSuccessful)
                    Toast.makeText(this@PaymentInfoActivity, getString(R.string.po_config_message_save), Toast.LENGTH_SHORT).show()
                else if (ErrorBackEndManager.isNotResponseError500(this@PaymentInfoActivity, response))
                    ErrorBackEndManager.showMessageResponseError(this@PaymentInfoActivity, response, ErrorBackEndManager.TYPE_USER_ERRORS, null)
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                po_payment_save_button.isEnabled = true
                Toast.makeText(this@PaymentInfoActivity, getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
