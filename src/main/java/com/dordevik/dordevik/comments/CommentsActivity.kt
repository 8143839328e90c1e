/*
 * Screen that lists the comments of one photo, whose id arrives as an intent extra, and lets the
 * current user add or delete comments. onCreate builds an authorization header from the session
 * token and starts the first load. Every load, create or delete is a Retrofit call enqueued with
 * that header. Create and delete change the adapter first and then reload from the server on
 * success. The first successful load sets commentResponse, which createComment later reads for the
 * server date, and it also builds the adapter that later loads reuse.
 */
package com.dordevik.dordevik.comments

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.dordevik.dordevik.models.Comment
import com.dordevik.dordevik.models.CommentGeneralResponse
import com.dordevik.dordevik.models.CommentsResponse
import com.dordevik.dordevik.models.GeneralResponse
import com.dordevik.dordevik.models.PhotoUser
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import com.dordevik.dordevik.services.HttpDordevikApiAdapter

import kotlinx.android.synthetic.main.activity_comments.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentsActivity : AppCompatActivity() {

    companion object {
        /**
         * Key of the photo id extra.
         */
        const val ID_PHOTO="ID_POTHO"
    }

    /**
     * This value is converted with toInt when counts are reported and when comments are created,
     * so it must hold a numeric id.
     */
    var idPhoto: String=""
    lateinit var commentResponse: CommentsResponse
    /**
     * Null until the first successful load, which tells getPhotoComments whether to build the
     * adapter or only swap its data.
     */
    var commentsAdapter: CommentsAdapter?=null
    lateinit var listComments: ArrayList<Comment>
    var context: Context= this
    /**
     * onCreate appends a space and the session token, giving "Token " followed by the token.
     */
    var token:String="Token"
    lateinit var sessionDordevik: SessionDordevik

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sessionDordevik = SessionDordevik.getSession(context)
        setContentView(com.dordevik.dordevik.R.layout.activity_comments)
        val extras= intent.extras
        // Without extras or the photo id, nothing loads and the send button gets no listener.
        if(extras !=null){
            //get extras
            val photoId = extras.getString(ID_PHOTO)
            if (photoId != null) {
                idPhoto = photoId
                val url = sessionDordevik.getProfileImage()
                token = token + " " + sessionDordevik.token
                getPhotoComments()
                PhotoUserUtilities.setCircleImageURL(context, url, p_comment_user_imageView)
                p_commnts_send_button.setOnClickListener {
                    val comment: CharSequence = p_cooments_editText.text.toString()
                    // Blank or empty input is ignored. The button is disabled until the create
                    // callback runs, so one tap sends one request.
                    if (!(comment.isNullOrBlank() || comment.isEmpty())) {
                        p_commnts_send_button.isEnabled = false
                        createComment(p_cooments_editText.text.toString())
                    }
                }
            }
        }
    }

    /**
     * Loads the photo's comments. Failed calls, unsuccessful responses and empty bodies are
     * ignored, and no view is touched in those cases.
     */
    fun getPhotoComments(){
        val photoUserInterface = HttpDordevikApiAdapter.getApiService()
        val callback = photoUserInterface.GetPhotoComments(token,idPhoto)
        callback.enqueue(object : Callback<CommentsResponse> {

            override fun onResponse(call: Call<CommentsResponse>, response: Response<CommentsResponse>) {
                if (response.isSuccessful) {
                    val commentResponse = response.body()
                    if (commentResponse != null) {
                        this@CommentsActivity.commentResponse=commentResponse
                        p_commnts_send_button.isEnabled = true
                        this@CommentsActivity.commentResponse.setPagination()
                        val results = this@CommentsActivity.commentResponse.results
                        if(results!=null) {
                            // On the first load the adapter is created with the list and the
                            // parsed server date. On later loads only the list and the date are
                            // replaced.
                            if (commentsAdapter==null) {
                                listComments= results
                                p_comment_recyclerView.layoutManager = LinearLayoutManager(this@CommentsActivity.context)
                                commentsAdapter = CommentsAdapter(listComments,this@CommentsActivity.context,"",UtilitiesDordevik.ConvertStringToDate(this@CommentsActivity.commentResponse.date_server.toString())!!)
                                p_comment_recyclerView.adapter = this@CommentsActivity.commentsAdapter
                            }else{
                                this@CommentsActivity.listComments= results
                                this@CommentsActivity.commentsAdapter?.changeDateServer(UtilitiesDordevik.ConvertStringToDate(this@CommentsActivity.commentResponse.date_server.toString())!!)
                                this@CommentsActivity.commentsAdapter?.changeList(this@CommentsActivity.listComments)
                            }
                            // After each load, the size of the returned list is reported for the
                            // photo. For example, 5 comments on photo "42" sends id_photo 42 with
                            // comments 5.
                            val photoUser =PhotoUser()
                            photoUser.id_photo = this@CommentsActivity.idPhoto.toInt()
                            photoUser.comments = this@CommentsActivity.listComments.size
                            PhotoUserUtilities.sendNumberOfComments(this@CommentsActivity.context,photoUser)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<CommentsResponse>, t: Throwable) {
            }
        })
    }

    /**
     * Removes the row at idPosition before the request is answered. Only a successful response
     * triggers a reload, which brings the list back in line with the server.
     */
    fun deleteComment(idComment: Int, idPhoto:String, idPosition: Int){
        commentsAdapter?.removeItem(idPosition)
        val photoUserInterface = HttpDordevikApiAdapter.getApiService()
        val callback = photoUserInterface.DeletePhotoComment(token,idPhoto, idComment.toString())
        callback.enqueue(object : Callback<GeneralResponse> {

            override fun onResponse(call: Call<GeneralResponse>, response: Response<GeneralResponse>) {
                if (response.isSuccessful) {
                    this@CommentsActivity.getPhotoComments()
                }
            }
            override fun onFailure(call: Call<GeneralResponse>, t: Throwable) {
            }
        })
    }

    /**
     * Builds a local comment with id 0, the server date from the last load, and the session user's
     * ident and alias. It shows that comment before the server replies. If the last load had no
     * server date, nothing is added or sent.
     */
    fun createComment(commentText: String){
        val dateServer = commentResponse.date_server
        if(dateServer!=null) {
            val creationComment = Comment(
                0,
                commentText,
                dateServer,
                this.idPhoto.toInt(),
                sessionDordevik.getIdent(),
                sessionDordevik.alias,
                ""
            )
            commentsAdapter?.addItem(creationComment)
            val photoUserInterface = HttpDordevikApiAdapter.getApiService()
            val callback = photoUserInterface.CreateComment(token, idPhoto, commentText)
            callback.enqueue(object : Callback<CommentGeneralResponse> {

                override fun onResponse(
                    call: Call<CommentGeneralResponse>,
                    response: Response<CommentGeneralResponse>
                ) {
                    // Re-enabled whatever the status code, so the user can send again.
                    p_commnts_send_button.isEnabled = true
                    if (response.isSuccessful) {
                        p_cooments_editText.setText(" ")
                        // The placeholder id 0 is replaced with the id from the server, or stays 0
                        // if the body is missing.
                        commentsAdapter?.updateLastComment(response.body()?.id_comment ?: 0)
                        // Reloading replaces the local list with the server's copy.
                        this@CommentsActivity.getPhotoComments()
                    }
                }

                // A network failure only re-enables the button.
                override fun onFailure(call: Call<CommentGeneralResponse>, t: Throwable) {
                    p_commnts_send_button.isEnabled = true
                }
            })
        }
    }
}
