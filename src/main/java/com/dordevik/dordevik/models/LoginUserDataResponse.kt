/*
 * The sign-in answer: setSession stores its token and profile, and LoginActivity reads userdata to
 * choose between the explorer and the first-time form.
 */
package com.dordevik.dordevik.models

class LoginUserDataResponse {
    var id: Int = 0
    var token: String? = null
    var email: String? = null
    var alias: String? = null
    var first_name: String? = null
    var last_name: String? = null
    var birthday: String? = null
    var gender: String? = null
    var location: String? = null
    var zipcode: String? = null
    var state: String? = null
    var city: String? = null
    var facebook_id: String? = null
    var profile_photo: String? = null
    var versionTerms: Int = 0
    /** Read from Java as is_valid(). */
    var is_valid: Int = 0
    /** False when the account still lacks its first-time profile. */
    var userdata: Boolean? = null
}
