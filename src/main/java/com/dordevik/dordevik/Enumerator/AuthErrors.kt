/*
 * Pairs each numeric authentication error code with a string resource id, and turns a raw code
 * back into its entry through the companion lookup. Codes run 0 to 15, then 100 and 101, with 1000
 * kept for the generic case.
 */
package com.dordevik.dordevik.Enumerator

import com.dordevik.dordevik.R

enum class AuthErrors(val id: Int, val detail: Int) {
    EMAIL_IS_REGISTERED(0, R.string.l_auth_detail_type0),
    INVALID_EMAIL(1, R.string.l_auth_detail_type1),
    EMAIL_DOES_NOT_EXIST(2, R.string.l_auth_detail_type2),
    INVALID_PASSWORD(3, R.string.l_auth_detail_type3),
    ACCOUNT_IS_NOT_ACTIVE(4, R.string.l_auth_detail_type4),
    USER_IS_BLOCKED(5, R.string.l_auth_detail_type5),
    EMAIL_IS_ALREADY_REGISTERED(6, R.string.l_auth_detail_type6),
    FACEBOOK_ID_BELONGS_TO_A_USER(7, R.string.l_auth_detail_type7),
    ARE_NOT_OVER_18_YEARS_OLD(8, R.string.l_auth_detail_type8),
    HAVE_PREVIOUSLY_REGISTERED(9, R.string.l_auth_detail_type9),
    HAVE_PREVIOUSLY_FACEBOOK_REGISTERED(10, R.string.l_auth_detail_type10),
    USER_DOES_NOT_EXIST(11, R.string.l_auth_detail_type11),
    WRONG_DATE_FORMAT(12, R.string.l_auth_detail_type12),
    ACCOUNT_IS_VALIDATED(13, R.string.l_auth_detail_type13),
    /**
     * INVALID_KEYS and EMPTY_FIELD reuse the shared endpoint error strings, as ERROR_GENERIC does,
     * rather than auth-specific ones.
     */
    INVALID_KEYS(14, R.string.endpoints_error_2),
    EMPTY_FIELD(15, R.string.endpoints_error_3),
    USERNAME_ALREADY_EXISTS(100, R.string.l_auth_detail_type100),
    NOT_SPECIAL_CHARACTERS(101, R.string.l_auth_detail_type101),
    ERROR_GENERIC(1000, R.string.endpoints_error_0);

    companion object {
        /**
         * Each id has its own branch, so an entry added to the enum also needs a branch here. Any
         * unlisted code, such as 16, 99 or a negative value, and 1000 itself, falls to
         * ERROR_GENERIC.
         */
        fun getAuthErrorsById(id:Int): AuthErrors {
            return when (id){
                0 ->  EMAIL_IS_REGISTERED
                1 ->  INVALID_EMAIL
                2 ->  EMAIL_DOES_NOT_EXIST
                3 ->  INVALID_PASSWORD
                4 ->  ACCOUNT_IS_NOT_ACTIVE
                5 ->  USER_IS_BLOCKED
                6 ->  EMAIL_IS_ALREADY_REGISTERED
                7 ->  FACEBOOK_ID_BELONGS_TO_A_USER
                8 ->  ARE_NOT_OVER_18_YEARS_OLD
                9 ->  HAVE_PREVIOUSLY_REGISTERED
                10 -> HAVE_PREVIOUSLY_FACEBOOK_REGISTERED
                11 -> USER_DOES_NOT_EXIST
                12 -> WRONG_DATE_FORMAT
                13 -> ACCOUNT_IS_VALIDATED
                14 -> INVALID_KEYS
                15 -> EMPTY_FIELD
                100 -> USERNAME_ALREADY_EXISTS
                101 -> NOT_SPECIAL_CHARACTERS
                else -> ERROR_GENERIC
            }
        }
    }
}
