/*
 * Lets the user cash out their sold-photo balance to a PayPal address. onCreate reads the pending
 * total and the saved mail from the intent, fills the screen and wires the buttons. The button
 * checks the mail, then putEditPayPal saves it on the server, and only after that succeeds does
 * postUserCashout request the payout and show a success dialog that leads back to
 * PortfolioActivity. Both requests rely on token and idUser set in onCreate, and each dismisses
 * the shared progress dialog in every callback.
 */
package com.dordevik.dordevik.portfolio

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dordevik.dordevik.R
import com.dordevik.dordevik.capptuviews.AlertDialogDordevik
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.operation.ErrorBackEndManager
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import java.io.IOException

import kotlinx.android.synthetic.main.activity_photos_sold_cashout.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PhotosSoldCashoutActivity : AppCompatActivity() {
    /**
     * The activity itself, kept so Retrofit callbacks and dialogs can reach a Context.
     */
    var context: Context = this
    /**
     * onCreate appends the session token to this prefix to build the authorization header value.
     */
    var token = "token "
    var idUser: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photos_sold_cashout)

        // Both reads assume a stored session; a null session throws here.
        token += SessionDordevik.getSession(context)!!.token
        idUser = SessionDordevik.getSession(context)!!.ident
        val bundle = intent.extras
        // All view setup, including every click listener, happens only when the intent carries
        // extras; without them the buttons do nothing.
        if (bundle != null) {
            // Missing keys fall back to 0 and an empty mail, so the field then starts blank.
            val totalAmount = bundle.getInt("Pending_total", 0)
            val payPalMail = bundle.getString("Paypal_mail", "")
            po_balance_cashout_paypal_editText.setText(payPalMail)

            po_balance_cashout_close_imageView.setOnClickListener { onBackPressed() }
            // The flags overload of Html.fromHtml exists from API 24; older devices use the
            // single-argument form. With totalAmount 150 the markup is the first string, then a
            // bold "$150", then the second string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                po_balance_cashout_totalPrice_textView.text = Html.fromHtml(String.format("%s <b>$%s %s",
                        getString(R.string.po_balance_cash_out_total_price_one),
                        totalAmount, getString(R.string.po_balance_cash_out_total_price_two)),
                        Html.FROM_HTML_MODE_LEGACY)
            } else {
                po_balance_cashout_totalPrice_textView.text = Html.fromHtml(String.format("%s <b>$%s %s",
                        getString(R.string.po_balance_cash_out_total_price_one),
                        totalAmount, getString(R.string.po_balance_cash_out_total_price_two)))
            }

            // Opens the external sign-up page for users without an account.
            po_balance_cashout_link_textView.setOnClickListener {
                goToCreateAccount()
            }
            po_balance_cashout_button.setOnClickListener {
                val mail = po_balance_cashout_paypal_editText.text.toString()
                // Blank input gets the missing-mail message, a badly formed address gets the
                // invalid-mail message, and only a valid one starts the save-then-cashout chain.
                if (mail.isNotBlank()) {
                    if (!UtilitiesDordevik.validateMail(mail)) {
                        val message = resources.getString(R.string.l_loginmail_mailerror2)
                        UtilitiesDordevik.alertDialogShowPositive(context,
                                getString(R.string.l_firstime_verify), message,
                                getString(R.string.l_firstime_ok), null)
                    } else {
                        putEditPayPal(mail)
                    }
                } else {
                    val message = resources.getString(R.string.l_loginmail_mailerror)
                    UtilitiesDordevik.alertDialogShowPositive(this,
                            getString(R.string.l_firstime_verify), message,
                            getString(R.string.l_firstime_ok), null)
                }
            }

            // Underlined so the text reads as a link.
            po_balance_cashout_link_textView.paintFlags = po_balance_cashout_link_textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
    }

    /**
     * Sends the entered address for idUser; postUserCashout runs only after a 2xx reply, so a
     * rejected mail never reaches the payout request.
     */
    fun putEditPayPal(payPalMail: String) {
        UtilitiesDordevik.alertProgressDialog(context)
        val call: Call<GeneralResponse> = HttpDordevikApiAdapter.getApiService().PutEditPaypalMail(token, idUser.toString(), payPalMail)
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                if (response.isSuccessful) {
                    UtilitiesDordevik.alertProgressDialogDismiss(context)
                    postUserCashout()
                } else {
                    // A non-2xx reply only closes the progress dialog; no message is shown and no
                    // cashout follows.
                    UtilitiesDordevik.alertProgressDialogDismiss(context)
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                val toast = Toast.makeText(context, getString(R.string.endpoints_error_0), Toast.LENGTH_SHORT)
                // The toast is skipped once the activity is finishing, since the callback can
                // arrive after the user left.
                if (!isFinishing)
                    toast.show()
            }
        })
    }

    fun postUserCashout() {
        UtilitiesDordevik.alertProgressDialog(context)
        // This call sends only the authorization header, with no user id or amount.
        val call: Call<GeneralResponse> = HttpDordevikApiAdapter.getApiServiceCashOut().UserCashout(token)
        call.enqueue(object : Callback<GeneralResponse> {
            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                if (response.isSuccessful) {
                    UtilitiesDordevik.alertProgressDialogDismiss(context)
                    val alert = AlertDialogDordevik(getString(R.string.po_balance_cash_out_description_success),
                            getString(R.string.po_balance_cash_out_button_success),
                            getString(R.string.po_balance_cash_out_title_success), View.OnClickListener {
                        val intent = Intent(context, PortfolioActivity::class.java)
                        // CLEAR_TOP closes the activities above an existing PortfolioActivity
                        // instead of stacking a new copy on top.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    })
                    val ft = supportFragmentManager
                            .beginTransaction()
                    // Adding to android.R.id.content lays the dialog over the whole screen; the
                    // back stack entry lets Back remove it.
                    ft.add(android.R.id.content, alert).addToBackStack(null).commit()
                } else {
                    try {
                        UtilitiesDordevik.alertProgressDialogDismiss(context)
                        // Only non-500 errors get a cashout-typed message whose action opens
                        // PortfolioActivity; a 500 just closes the progress dialog. Errors thrown
                        // while reading the error body are caught and logged.
                        if (ErrorBackEndManager.isNotResponseError500(context, response)) {
                            ErrorBackEndManager.showMessageResponseError(context, response, ErrorBackEndManager.TYPE_CASHOUT_ERRORS, Runnable {
                                val intent1 = Intent(context, PortfolioActivity::class.java)
                                context.startActivity(intent1)
                            })
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: RuntimeException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
                UtilitiesDordevik.alertProgressDialogDismiss(context)
                val toast = Toast.makeText(context, getString(R.string.endpoints_error_0), Toast.LENGTH_SHORT)
                if (!isFinishing)
                    toast.show()
            }
        })
    }

    fun goToCreateAccount() {
        val intent = Intent(Intent.ACTION_VIEW)
        // ACTION_VIEW lets whichever app handles web links open the page.
        intent.data = Uri.parse("https://www.paypal.com/welcome/signup/#/email_password")
        startActivity(intent)
    }
}
