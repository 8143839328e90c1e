/*
 * Login reply: a version number and the JSON "blocked" flag, which Gson reads into isBlocked.
 */
package com.dordevik.dordevik.models

import com.google.gson.annotations.SerializedName

class LoginResponse {
    var version: Int = 0
    @SerializedName("blocked")
    var isBlocked: Boolean = false
}
