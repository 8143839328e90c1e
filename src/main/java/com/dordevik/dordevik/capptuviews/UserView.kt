/*
 * Custom ConstraintLayout that inflates a user row, colours its two text views from styled
 * attributes when it is built, and later shows a user's name, alias and circular photo. The user
 * field is lateinit and is only assigned in setUser, so setUser must run before setValues reads
 * the user.
 */
package com.dordevik.dordevik.capptuviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.dordevik.dordevik.R
import com.dordevik.dordevik.models.MyUserDataResponse
import com.dordevik.dordevik.operation.GlideUtilities

class UserView @JvmOverloads constructor(context: Context,
                                         attrs: AttributeSet? = null, defStyleAttr: Int = 0): ConstraintLayout(context, attrs,defStyleAttr){
    private var photoUser: ImageView
    private var nameTextView: TextView
    private var aliasTextView: TextView
    private lateinit var user: MyUserDataResponse
    private var titleColor = 0
    private var subTitleColor = 0


    init {
        View.inflate(context,R.layout.user_view,this)
        photoUser = findViewById(R.id.user_photo_imageView)
        nameTextView = findViewById(R.id.name_textView)
        aliasTextView = findViewById(R.id.alias_textView)

        // The colours come from the UserView styleable set on this view in XML, with the Black
        // colour resource as the default.
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.UserView, 0, 0)

        titleColor = array.getColor(1, array.resources.getColor(R.color.Black))
        subTitleColor = array.getColor(1, array.resources.getColor(R.color.Black))

        nameTextView.setTextColor(titleColor)
        aliasTextView.setTextColor(subTitleColor)
    }

    /**
     * Stores the user and refreshes the views right away, so calling it again rebinds the row to
     * another user.
     */
    fun setUser(user: MyUserDataResponse){
        this.user=user
        setValues()
    }

    private fun setValues(){
        // For example, a 20-character full name fails the length check and becomes its first 17
        // characters plus "...", while a 19-character name is shown unchanged.
        var nameFormatted = String.format("%s %s", user.str_firstname, user.str_lastname)
        // Long names are cut to 17 characters followed by an ellipsis
        if(nameFormatted.length > 19) nameFormatted = "${nameFormatted.substring(0,17)}..."
        nameTextView.text = nameFormatted
        aliasTextView.text = String.format("@%s", user.str_alias)
        // The photo URL is loaded into the circular image view, with the no_photo drawable passed
        // as the other argument.
        GlideUtilities.setUrlCircleImageInView(context,photoUser,user.str_prophoto,R.drawable.no_photo)
    }
}
