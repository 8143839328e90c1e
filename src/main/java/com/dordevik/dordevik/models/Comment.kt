/*
 * One comment on a photo, with its author's alias and profile photo.
 */
package com.dordevik.dordevik.models

class Comment(var id_photocomment: Int, var str_textcomment: String, var date_comment: String, var id_photo: Int, var id_commentuser: Int, var alias: String, var profile_photo: String)
