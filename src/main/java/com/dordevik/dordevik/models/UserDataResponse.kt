/*
 * Wraps an optional UserData and an error string. It is Serializable, which needs UserData to be
 * Serializable too.
 */
package com.dordevik.dordevik.models

import java.io.Serializable

class UserDataResponse : Serializable {
    var user: UserData? = null
    var error: String? = null
}
