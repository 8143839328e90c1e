/*
 * Turns failed Retrofit answers into one user message and shows it. A 5xx code gets the server
 * message. Otherwise the error body is read into a GeneralResponse and its type code is looked up
 * in the Enumerator chosen by the caller's TYPE_* value. The message falls back from that text to
 * the body's detail, then to the generic text. show picks a dialog or a toast depending on the
 * context.
 */
package com.dordevik.dordevik.operation

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.dordevik.dordevik.Enumerator.AuthErrors
import com.dordevik.dordevik.Enumerator.BrandsErrors
import com.dordevik.dordevik.Enumerator.CashOutWebErrors
import com.dordevik.dordevik.Enumerator.UsersErrors
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.GeneralResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import retrofit2.Response

/**
 * Turns the backend's error answers ({"type":N,"detail":"…"}) into messages. TYPE_* says which
 * Enumerator maps the type code to its text.
 */
object ErrorBackEndManager {
    const val TYPE_AUTH_ERRORS = 1
    const val TYPE_USER_ERRORS = 2
    const val TYPE_BRANDS_ERRORS = 3
    const val TYPE_CASHOUT_ERRORS = 4
    /**
     * No branch in showMessageResponseError handles this value, so messages for it come from the
     * body's own detail.
     */
    const val TYPE_BRAND_PHOTO_ERRORS = 5

    /** A 5xx answer shows the server error message and gives false; any other gives true. */
    fun isNotResponseError500(context: Context, response: Response<*>): Boolean {
        // For example, 404 gives true and shows nothing, while 503 shows the message and gives
        // false.
        if (response.code() < 500) return true
        show(context, context.getString(R.string.endpoints_error_500), null)
        return false
    }

    /**
     * Reads the error body without consuming it, so the same response can be converted and then
     * shown. Null when there is no body or it is not JSON; a body without "type" gets the
     * generic code.
     */
    fun convertResponseToGeneralResponse(response: Response<*>): GeneralResponse? {
        val source = response.errorBody()?.source() ?: return null
        return try {
            // Buffers the whole body; reading a clone of the buffer leaves the original bytes for
            // later readers.
            source.request(Long.MAX_VALUE)
            // An empty body parses to null and ends here.
            val json = Gson().fromJson(source.buffer().clone().readUtf8(), JsonObject::class.java) ?: return null
            Gson().fromJson(json, GeneralResponse::class.java).apply {
                if (!json.has("type")) type = AuthErrors.ERROR_GENERIC.id
            }
        } catch (e: JsonParseException) {
            // JSON that is not an object also ends here, because its syntax error is a
            // JsonParseException.
            null
        }
    }

    fun showMessageResponseError(context: Context, response: Response<*>, typeErrors: Int, runnable: Runnable?) {
        val generalResponse = convertResponseToGeneralResponse(response)
        if (generalResponse == null) show(context, context.getString(R.string.endpoints_error_0), runnable)
        else showMessageResponseError(context, generalResponse, typeErrors, runnable)
    }

    fun showMessageResponseError(context: Context, generalResponse: GeneralResponse, typeErrors: Int, runnable: Runnable?) {
        // detail is a string resource id. For example, typeErrors 5 matches no branch, so the
        // backend's detail text is used.
        val detail = when (typeErrors) {
            TYPE_AUTH_ERRORS -> AuthErrors.getAuthErrorsById(generalResponse.type).detail
            TYPE_USER_ERRORS -> UsersErrors.getUsersErrorsById(generalResponse.type).detail
            TYPE_BRANDS_ERRORS -> BrandsErrors.getBrandsErrorsById(generalResponse.type).detail
            TYPE_CASHOUT_ERRORS -> CashOutWebErrors.getErrorsById(generalResponse.type).detail
            else -> null
        }
        val message = detail?.let { context.getString(it) } ?: generalResponse.detail
        // Order is the Enumerator text, then the body's detail, then the generic error text.
        show(context, message ?: context.getString(R.string.endpoints_error_0), runnable)
    }

    /** Shows the generic error, for calls that failed without an answer. */
    fun getMessageErrorGeneric(context: Context) {
        show(context, context.getString(R.string.endpoints_error_0), null)
    }

    private fun show(context: Context, message: String, runnable: Runnable?) {
        // Only an Activity can host the dialog. Any other context gets a toast, and runnable is
        // never run.
        if (context is Activity) {
            UtilitiesDordevik.alertDialogShowPositive(context, context.getString(R.string.l_firstime_verify),
                message, context.getString(R.string.l_firstime_ok), runnable)
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
