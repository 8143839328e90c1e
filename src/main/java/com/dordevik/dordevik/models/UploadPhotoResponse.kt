/*
 * Adds a mission string to the fields inherited from GeneralResponse.
 */
package com.dordevik.dordevik.models

class UploadPhotoResponse(var mission: String) : GeneralResponse()
