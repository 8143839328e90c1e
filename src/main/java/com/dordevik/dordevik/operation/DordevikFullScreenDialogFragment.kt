/*
 * Shows a full-screen dialog with a title, a description, a background photo, Facebook and
 * Instagram buttons and an underlined cancel text, and reports each choice to the host it attaches
 * to. The texts and the photo Uri are stored in the fragment arguments, so onCreate can refill the
 * fields after the system recreates the dialog through the empty constructor. onCreateView fills
 * the views, onStart sizes the window, and onResume binds the handlers that notify the listener
 * and dismiss.
 */
package com.dordevik.dordevik.operation

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dordevik.dordevik.R

class DordevikFullScreenDialogFragment : DialogFragment {
    /**
     * This is the tag show() adds the fragment under; the tag argument passed to show() is
     * ignored.
     */
    var TAG = "FullScreenDialog"
    private lateinit var title: String
    private lateinit var description: String
    private lateinit var positiveText: String
    private lateinit var negativeText: String
    private lateinit var photoUri: Uri
    /**
     * Set in onAttach from the host context; the handlers bound in onResume call it.
     */
    private lateinit var listener: DordevikFullScreenDialogListener

    private lateinit var positiveButton: Button
    private lateinit var instagramButton: Button
    private lateinit var negativeTextView: TextView

    /** Used by the system when it restores the dialog; the texts come back from the arguments. */
    constructor()

    constructor(title : String, description: String, positiveText: String, negativeText: String, photoUri: Uri) {
        this.title = title
        this.description = description
        this.positiveText = positiveText
        this.negativeText = negativeText
        this.photoUri = photoUri
        // The array order is title, description, positive, negative. onCreate reads the values
        // back by these indexes, so both places must keep the same order.
        arguments = Bundle().apply { putStringArray("texts", arrayOf(title, description, positiveText, negativeText)); putParcelable("photoUri", photoUri) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fields are overwritten from the arguments, so both constructors reach the same
        // state. Without arguments, requireArguments throws.
        requireArguments().getStringArray("texts")!!.let { title = it[0]; description = it[1]; positiveText = it[2]; negativeText = it[3] }
        photoUri = requireArguments().getParcelable("photoUri")!!
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeDordevik_FullScreenDialogStyle)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, TAG)
        // Allowing state loss lets show() run after the host has saved its state, but the dialog
        // is then dropped if that saved state is restored.
        ft.commitAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view: View = inflater.inflate(R.layout.fragment_dialog_share_facebook, container, false)
        val tvTitle = view.findViewById<TextView>(R.id.ph_fr_sharePhoto_title_textView)
        val tvDescription = view.findViewById<TextView>(R.id.ph_fr_sharePhoto_description_textView)
        positiveButton = view.findViewById(R.id.ph_fr_sharePhoto_accept_button)
        instagramButton = view.findViewById(R.id.ph_fr_sharePhoto_instagram_button)
        negativeTextView = view.findViewById(R.id.ph_fr_sharePhoto_cancel_textView)
        val image = view.findViewById<ImageView>(R.id.ph_fr_sharePhoto_backgound_imageView)

        tvTitle.text = title
        tvDescription.text = description
        positiveButton.text = String.format("Facebook")
        instagramButton.text = String.format("Instagram")

        val content = SpannableString(negativeText)
        // The span runs from 0 to the text's length, so the whole cancel text is underlined.
        content.setSpan(UnderlineSpan(), 0, content.length, 0)
        negativeTextView.text = content

        // context!! holds here because the fragment is attached while onCreateView runs.
        GlideUtilities.loadImageInView(photoUri,image, context!!)

        return view
    }

    override fun onResume() {
        super.onResume()

        // onResume runs after onStart each time the dialog returns to the front, so these handlers
        // replace the dismiss-only ones set in onStart.
        positiveButton.setOnClickListener(View.OnClickListener {
            listener.onDialogPositiveClick()
            dismiss()
        })

        negativeTextView.setOnClickListener(View.OnClickListener {
            listener.onDialogNegativeClick()
            dismiss()
        })

        instagramButton.setOnClickListener(View.OnClickListener {
            listener.onDialogInstagramClick()
            dismiss()
        })
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Stretches the window to match the screen in both directions. dialog is null when the
            // fragment is not shown as a dialog, and then this block is skipped.
            dialog.window!!.setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            positiveButton.setOnClickListener(View.OnClickListener {
                dismiss()
            })

            instagramButton.setOnClickListener(View.OnClickListener {
                dismiss()
            })

            negativeTextView.setOnClickListener(View.OnClickListener {

            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context, usually the activity, must implement the listener; any other host
        // fails at attach time with a RuntimeException.
        if (context !is DordevikFullScreenDialogListener) {
            throw RuntimeException("$context must implement DordevikFullScreenDialogListener")
        }
        listener = context
    }


    interface DordevikFullScreenDialogListener {
        fun onDialogPositiveClick()
        fun onDialogNegativeClick()
        fun onDialogInstagramClick()
    }


}
