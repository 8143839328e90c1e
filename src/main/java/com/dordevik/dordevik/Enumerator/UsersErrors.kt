/*
 * Maps user-endpoint error codes 0 to 18 to entries carrying a string resource id, and resolves a
 * raw code back to its entry through the companion lookup. ERROR_GENERIC uses code 1000 as the
 * catch-all.
 */
package com.dordevik.dordevik.Enumerator

import com.dordevik.dordevik.R

enum class UsersErrors(val id: Int, val detail: Int) {
    WRONG_DATE_FORMAT(0, R.string.user_endpoints_error_2),
    ALREADY_FOLLOW_THIS_USER(1, R.string.user_endpoints_error_3),
    /**
     * Codes 2, 4, 7, 9, 13 and 1000 all point at endpoints_error_0, so those errors cannot be told
     * apart by their detail resource alone.
     */
    CANT_UNFOLLOW_THIS_USER(2, R.string.endpoints_error_0),
    CANT_FOLLOW_OR_UNFOLLOW_YOURSELF(3, R.string.user_endpoints_error_6),
    ALIAS_NOT_AVAILABLE(4, R.string.endpoints_error_0),
    DONT_HAVE_THE_LATEST_VERSION_OF_TERMS(5, R.string.user_endpoints_error_10),
    USER_HAS_THE_LATEST_VERSION_OF_TERMS(6, R.string.user_endpoints_error_13),
    PARAM_DOESNT_BELONG_TO_ANY_MISSION(7, R.string.endpoints_error_0),
    /**
     * Reuses the auth string for code 101, so both enums refer to one resource.
     */
    NOT_SPECIAL_CHARACTERS(8, R.string.l_auth_detail_type101),
    YOU_ARENT_ALLOWED(9, R.string.endpoints_error_0),
    INVALID_KEYS(10, R.string.endpoints_error_2),
    /**
     * Codes 11 and 12 share endpoints_error_3.
     */
    THERE_ARENT_PARAMETERS(11, R.string.endpoints_error_3),
    EMPTY_FIELD(12, R.string.endpoints_error_3),
    PARAMETERS_VALUE_ARE_EMPTY_OR_WRONG(13, R.string.endpoints_error_0),
    EMAIL_BELONGS_TO_AN_ACCOUNT(14, R.string.user_endpoints_error_14),
    INVALID_EMAIL_FORMAT(15, R.string.user_endpoints_error_15),
    INVALID_OPERATION(16, R.string.user_endpoints_error_16),
    FOLDER_NOT_SPECIFIED(17,  R.string.user_endpoints_error_17),
    URL_REQUIRED(18, R.string.user_endpoints_error_18),
    ERROR_GENERIC(1000, R.string.endpoints_error_0);

    companion object {
        /**
         * A new entry needs a matching branch here. Code 19, any negative code, or 1000 itself
         * returns ERROR_GENERIC. Ids 0 to 18 equal the ordinals, but ERROR_GENERIC's id does not.
         */
        fun getUsersErrorsById(id: Int): UsersErrors {
            return when (id){
                0 ->  WRONG_DATE_FORMAT
                1 ->  ALREADY_FOLLOW_THIS_USER
                2 ->  CANT_UNFOLLOW_THIS_USER
                3 ->  CANT_FOLLOW_OR_UNFOLLOW_YOURSELF
                4 ->  ALIAS_NOT_AVAILABLE
                5 ->  DONT_HAVE_THE_LATEST_VERSION_OF_TERMS
                6 ->  USER_HAS_THE_LATEST_VERSION_OF_TERMS
                7 ->  PARAM_DOESNT_BELONG_TO_ANY_MISSION
                8 ->  NOT_SPECIAL_CHARACTERS
                9 ->  YOU_ARENT_ALLOWED
                10 -> INVALID_KEYS
                11 -> THERE_ARENT_PARAMETERS
                12 -> EMPTY_FIELD
                13 -> PARAMETERS_VALUE_ARE_EMPTY_OR_WRONG
                14 -> EMAIL_BELONGS_TO_AN_ACCOUNT
                15 -> INVALID_EMAIL_FORMAT
                16 -> INVALID_OPERATION
                17 -> FOLDER_NOT_SPECIFIED
                18 -> URL_REQUIRED
                else -> ERROR_GENERIC
            }
        }
    }
}
