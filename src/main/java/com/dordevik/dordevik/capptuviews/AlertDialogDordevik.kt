package com.dordevik.dordevik.capptuviews

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dordevik.dordevik.R

class AlertDialogDordevik : DialogFragment {
    private lateinit var description: String
    private lateinit var buttonText: String
    private lateinit var title: String
    private var btnListener: View.OnClickListener? = null

    constructor() : super()

    /**
     * Only this constructor sets the lateinit fields; the empty constructor is for the system's
     * restore, which takes the texts back from the saved state in onCreate but has no listener.
     */
    constructor(
        description: String, buttonText: String, title: String,
        btnListener: View.OnClickListener
    ) : super() {
        this.buttonText = buttonText
        this.description = description
        this.title = title
        this.btnListener = btnListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            description = it.getString("description", "")
            buttonText = it.getString("buttonText", "")
            title = it.getString("title", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("description", description)
        outState.putString("buttonText", buttonText)
        outState.putString("title", title)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_full_screen_dialog_dordevik, container, false)
        val titleTextView: TextView = view.findViewById(R.id.dialog_title_textView)
        val descriptionTextView: TextView = view.findViewById(R.id.dialog_descripton_textView)
        val button: Button = view.findViewById(R.id.dialog_success_send_button)
        titleTextView.text = title
        descriptionTextView.text = description
        button.text = buttonText
        // Order is dismiss, then pop the "dialog" back stack entry inclusively (it and everything
        // above it), then run the caller's listener, if any, with the tapped button.
        button.setOnClickListener { view ->
            dismiss()
            fragmentManager!!.popBackStack("dialog", FragmentManager.POP_BACK_STACK_INCLUSIVE)
            btnListener?.onClick(view)
        }
        return view
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // This removes the default window title, since the layout shows its own title view.
        dialog.requestWindowFeature(STYLE_NO_TITLE)

        return dialog
    }
}
