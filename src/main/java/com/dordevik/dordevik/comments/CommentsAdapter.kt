/*
 * Binds comment rows in a RecyclerView: each row shows the author's photo, a line with the
 * author's alias in bold followed by the comment text, and the comment's age measured against a
 * server date. onBindViewHolder marks the alias with tags in the description so spannableText can
 * split the text there and attach click spans. A long press on the row or the text runs the delete
 * flow, which only the comment's own author may start and which ends in the hosting activity's
 * deleteComment. The list and server date can be swapped from outside, and updateLastComment
 * writes a server id onto the most recently appended comment.
 */
package com.dordevik.dordevik.comments

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.Comment
import com.dordevik.dordevik.operation.PhotoUserUtilities
import com.dordevik.dordevik.operation.SessionDordevik
import com.dordevik.dordevik.operation.UtilitiesDordevik
import java.util.Date

class CommentsAdapter(private var listComments: ArrayList<Comment>, private var context: Context,
                      private var userPhoto: String, private var dateServer: Date) :
        RecyclerView.Adapter<CommentsAdapter.CommentsHolder>() {

    private var session = SessionDordevik.getSession(context)
    /**
     * The session identifier is compared against each comment's id_commentuser to decide who may
     * delete a comment.
     */
    private var idUser = session.getIdent()
    /**
     * The cast runs at construction, so the adapter throws ClassCastException unless the context
     * passed in is a CommentsActivity.
     */
    private var activity : CommentsActivity = context as CommentsActivity
    /**
     * Looks up the row's views once per inflated row so each bind reuses them instead of searching
     * again.
     */
    inner class CommentsHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal var commentLayout: ConstraintLayout
        internal var photoUserImageView: ImageView
        internal var descriptionTextView: TextView
        internal var dateTextView: TextView
        init {
            commentLayout = itemView.findViewById(R.id.item_comment_layout)
            photoUserImageView = itemView.findViewById(R.id.item_comment_user_imageView)
            descriptionTextView = itemView.findViewById(R.id.item_comment_description_textView)
            dateTextView = itemView.findViewById(R.id.item_comment_date_textView)
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentsHolder {
        var inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the row itself.
        return CommentsHolder(inflater.inflate(R.layout.item_comment,parent,false))
    }

    override fun getItemCount(): Int {
       return  listComments.size
    }
    /**
     * A full notifyDataSetChanged rebinds every row, which also refreshes the positions captured
     * by the long-click listeners.
     */
    fun removeItem(position : Int){
        listComments.removeAt(position)
        notifyDataSetChanged()
    }
    fun addItem (comment : Comment){
        listComments.add(comment)
        notifyDataSetChanged()
    }
    /**
     * Keeps the caller's list reference rather than copying it, so later changes to that list show
     * up here after the next notify.
     */
    fun changeList(listComments : ArrayList<Comment>){
        this.listComments = listComments
        notifyDataSetChanged()
    }
    /**
     * Does not notify, so the new date only affects rows as they are next bound.
     */
    fun changeDateServer(dateServer: Date){
        this.dateServer = dateServer
    }
    override fun onBindViewHolder(holder: CommentsHolder, position: Int) {
        val comment = listComments[position]
        // The alias is wrapped in marker tags so spannableText can find where it ends even if the
        // comment text contains the same word.
        val description = String.format("%s %s", addDordevikTags(comment.alias), comment.str_textcomment)
        PhotoUserUtilities.setCircleImageURL(context, comment.profile_photo,
                holder.photoUserImageView)
        UtilitiesDordevik.goToUserPortfolio(context, comment.id_commentuser, holder.photoUserImageView)
        // date_comment must parse, since the next line dereferences the result with !!.
        var date = UtilitiesDordevik.ConvertStringToDate(comment.date_comment)
        val diff = dateServer.time - date!!.time
        val seconds = diff / 1000
        // Example: a diff of 1500 ms gives 1 second and shows the just-now string, while 90000 ms
        // gives 90 seconds and a relative span string with abbreviated time.
        if(seconds > 2){
            val relative: CharSequence =
                    DateUtils.getRelativeTimeSpanString(
                            date.time,
                            dateServer.time,
                            0,
                            DateUtils.FORMAT_ABBREV_TIME)
            holder.dateTextView.text = relative
        } else{
            holder.dateTextView.text = context.resources.getString(R.string.date_just_now)
        }
        // Both the row and the text view need this listener, because LinkMovementMethod on the
        // text view takes touches away from the row.
        holder.commentLayout.setOnLongClickListener(){
            createDialogDeleteComment(comment,position)
            true
        }
        spannableText(description, comment.alias, holder.photoUserImageView, holder.commentLayout, holder.descriptionTextView)
        holder.descriptionTextView.setOnLongClickListener{
            createDialogDeleteComment(comment,position)
            true
        }

    }

    private fun addDordevikTags(value: String): String { // Wraps the value in <dordevik> tags
        return "<dordevik>$value</dordevik>"
    }

    /**
     * Example: alias "ana" and text "hi" give "<dordevik>ana</dordevik> hi", which splits into ""
     * and " hi", becomes "<b>ana</b> hi" and renders as "ana hi" with characters 0 to 3 clickable.
     */
    private fun spannableText(descriptionFinal: String,
                                     shortCutElement: String,
                                     viewShortCutElement: View,
                                     viewShortCutCell: View,
                                     textView: TextView) { // Bold alias clicks through to the portfolio, the rest to the cell

        val split = descriptionFinal.split(addDordevikTags(shortCutElement))
        // htmlEncode makes markup typed into a comment show as literal text, so only the added <b>
        // tag is interpreted; split[1] exists only when the tagged alias occurs in the
        // description.
        val spannableTextCell = TextUtils.htmlEncode(split[0]) + "<b>" + TextUtils.htmlEncode(shortCutElement) + "</b>" + TextUtils.htmlEncode(split[1])

        val descriptionSpannableCell = Html.fromHtml(spannableTextCell)
        val spannableStringCell = SpannableString(descriptionSpannableCell)

        val shortCutElementOnClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                viewShortCutElement.callOnClick()

            }

            // Removing the underline and forcing textColor makes the clickable alias look like
            // ordinary text apart from the bold.
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.setUnderlineText(false)
                textPaint.setColor(context.getResources().getColor(R.color.textColor))
            }
        }
        val shortCutCellOnClick: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                // performClick triggers the row's own click handling, so taps on plain text act
                // like taps on the cell.
                viewShortCutCell.performClick()

            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.setUnderlineText(false)
                textPaint.setColor(context.getResources().getColor(R.color.textColor))
            }
        }
        if (split.size > 1) {
            // The description built in onBindViewHolder starts with the tagged alias, so this
            // branch is the usual one and only the alias becomes clickable.
            if (split[0] == "") {
                spannableStringCell.setSpan(shortCutElementOnClick, 0, shortCutElement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.setText(spannableStringCell)
                textView.setMovementMethod(LinkMovementMethod.getInstance())
            } else {
                // The offsets assume one separator character on each side of the alias in the
                // rendered text.
                spannableStringCell.setSpan(shortCutCellOnClick, 0, split[0].length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringCell.setSpan(shortCutElementOnClick,
                        split[0].length,
                        split[0].length + 1 + shortCutElement.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannableStringCell.setSpan(shortCutCellOnClick,
                        split[0].length + 2 + shortCutElement.length,
                        descriptionSpannableCell.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                textView.setText(spannableStringCell)
                textView.setMovementMethod(LinkMovementMethod.getInstance())
            }

        }
    }
    private fun createDialogDeleteComment(comment : Comment, position: Int){
        // Only the comment's author gets the confirmation dialog; anyone else sees a restriction
        // toast.
        if (comment.id_commentuser==idUser) {
            var message = context.getString(R.string.p_comments_really)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(context.getString(R.string.pr_gallery_warning))
            builder.setMessage(message)
            // A null listener leaves the negative button to just dismiss the dialog.
            builder.setNegativeButton(android.R.string.no, null)
            builder.setPositiveButton(context.getString(R.string.pr_gallery_sure),
                    DialogInterface.OnClickListener { dialog, which ->
                        deleteComment(comment.id_photo.toString(),
                                comment.id_photocomment, position)
                    })
            builder.setIcon(android.R.drawable.ic_dialog_alert)
            builder.show()
        } else{
            Toast.makeText(context,context.getString(R.string.p_comments_restriction), Toast.LENGTH_LONG).show()

        }
    }
    private fun deleteComment(idPhoto: String, idComment : Int, idPosition : Int) {
        // The activity's method takes the comment id first and the photo id second, the reverse of
        // this method's parameters.
        activity.deleteComment(idComment,idPhoto, idPosition)
    }
    fun updateLastComment(idComment : Int){
        // Assumes the list is non-empty and that the comment whose id arrived is the last one
        // added; on an empty list lastIndex is -1 and get throws.
        listComments.get(listComments.lastIndex).id_photocomment = idComment
    }
}
