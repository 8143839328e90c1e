/*
 * Adds a comment id to the fields inherited from GeneralResponse.
 */
package com.dordevik.dordevik.models

class CommentGeneralResponse(var id_comment: Int) : GeneralResponse()
