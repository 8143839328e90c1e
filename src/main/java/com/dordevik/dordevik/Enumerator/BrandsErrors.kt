/*
 * Maps brand error codes 0 to 5 to entries that carry a string resource id. Unlike the other error
 * enums, it has no generic entry.
 */
package com.dordevik.dordevik.Enumerator

import com.dordevik.dordevik.R

enum class BrandsErrors(val id: Int, val detail: Int) {
    INVALID_KEYS(0, R.string.endpoints_error_2),
    EMPTY_FIELD(1, R.string.endpoints_error_3),
    BRAND_ALREADY_EXISTS_BEEN_APPROVED(2, R.string.brands_endpoints_error2),
    COUNTRY_DOES_NOT_EXIST(3, R.string.brands_endpoints_error3),
    BRAND_ALREADY_EXISTS_PENDING(4, R.string.brands_endpoints_error4),
    BRAND_ALREADY_EXISTS_BEEN_REJECTED(5, R.string.brands_endpoints_error5);

    companion object {
        /**
         * Any code outside 0 to 5, for example 6 or -1, resolves to INVALID_KEYS, so an unknown
         * error gets the invalid-keys string.
         */
        fun getBrandsErrorsById(id:Int): BrandsErrors {
            return when (id){
                0 ->  INVALID_KEYS
                1 ->  EMPTY_FIELD
                2 ->  BRAND_ALREADY_EXISTS_BEEN_APPROVED
                3 ->  COUNTRY_DOES_NOT_EXIST
                4 ->  BRAND_ALREADY_EXISTS_PENDING
                5 ->  BRAND_ALREADY_EXISTS_BEEN_REJECTED
                else -> INVALID_KEYS
            }
        }
    }
}
