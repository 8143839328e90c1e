/*
 * Maps cash-out error codes 0 to 3 to entries holding a string resource id. ERROR_GENERIC, with
 * code 1000, reuses the shared generic endpoint string.
 */
package com.dordevik.dordevik.Enumerator

import com.dordevik.dordevik.R

enum class CashOutWebErrors(val id: Int, val detail: Int){
    DONT_HAVE_PAYPAL_EMAIL(0, R.string.cashout_endpoints_error_0),
    NOT_HAVE_FOUNS_TO_WITHDRAW(1, R.string.cashout_endpoints_error_1),
    ALREADY_REQUESTED_A_CASHOUT(2, R.string.cashout_endpoints_error_2),
    USER_NOT_EXITS(3, R.string.cashout_endpoints_error_3),
    ERROR_GENERIC(1000, R.string.endpoints_error_0);
    companion object {
        /**
         * Codes other than 0 to 3, including 1000, return ERROR_GENERIC.
         */
        fun getErrorsById(id: Int): CashOutWebErrors {
            return when (id){
                0 ->  DONT_HAVE_PAYPAL_EMAIL
                1 ->  NOT_HAVE_FOUNS_TO_WITHDRAW
                2 ->  ALREADY_REQUESTED_A_CASHOUT
                3 ->  USER_NOT_EXITS
                else -> ERROR_GENERIC
            }
        }
    }

}
