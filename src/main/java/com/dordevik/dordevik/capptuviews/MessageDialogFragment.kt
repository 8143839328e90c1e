/*
 * Shows a dialog with no title bar, holding a plain title, an HTML description and a close icon.
 * The texts survive recreation through the saved-state bundle under "description" and "title". The
 * close listener and dialogUtilities exist only in an instance built with the four-argument
 * constructor. On close, the listener runs first, then the dialog dismisses, then dialogUtilities
 * is asked to dismiss the fragments under "DIALOG_MESSAGE".
 */
package com.dordevik.dordevik.capptuviews

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.DialogUtilities

class MessageDialogFragment(
    var description: String,
    var title: String,
    var closeImageListener: View.OnClickListener?,
    var dialogUtilities: DialogUtilities?
) : DialogFragment() {

    /**
     * For the system's restore after the screen is recreated: onCreate takes the texts back from
     * the saved state; there is no listener nor dialogUtilities.
     */
    constructor() : this("", "", null, null)

    lateinit var closeImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var descriptionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A bundle is present only on recreation, and any missing key falls back to the empty
        // string.
        savedInstanceState?.let {
            description = it.getString("description", "")
            title = it.getString("title", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("description", description)
        outState.putString("title", title)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_message_dialog, container, false)
        closeImageView = view.findViewById(R.id.message_close_imageView)
        titleTextView = view.findViewById(R.id.message_title_textView)
        descriptionTextView = view.findViewById(R.id.message_descripton_textView)

        titleTextView.text = title
        // Html.fromHtml renders the description's markup as styled text instead of showing the
        // tags.
        descriptionTextView.text = Html.fromHtml(description)
        closeImageView.setOnClickListener {
            // this.view is the fragment's root view, not the tapped icon, so the listener receives
            // the whole dialog layout.
            closeImageListener?.onClick(this.view)
            dismiss()
            dialogUtilities?.dismissAllDialogFragments("DIALOG_MESSAGE")
        }
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the window's title bar so that only the inflated layout is shown.
        dialog.requestWindowFeature(STYLE_NO_TITLE)

        return dialog
    }
}
