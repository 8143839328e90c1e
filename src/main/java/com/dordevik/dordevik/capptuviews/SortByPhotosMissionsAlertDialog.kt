/*
 * Shows a dialog with three sort options (recents, likes, views) and a close icon, and tells the
 * caller which one was tapped through the listeners passed in. onCreateView finds the views, wires
 * the clicks and highlights the row that matches filter. The three setEnable methods restyle one
 * row each, and every click calls all three so that exactly one row looks selected. Both close
 * paths call dismiss and then pop the back-stack entries down to and including the one named
 * nameDialog. Only filter survives recreation, through saved state; the listeners are lost.
 */
package com.dordevik.dordevik.capptuviews

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.dordevik.dordevik.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * _filter should equal RECENTS, LIKES or VIEWS for a row to start highlighted; any other value
 * leaves all three rows as the layout draws them.
 */
class SortByPhotosMissionsAlertDialog(
    _filter: String,
    _buttonMostRecentsListener: View.OnClickListener?,
    _buttonMoreLikesListener: View.OnClickListener?,
    _buttonMoreViewListener: View.OnClickListener?,
    _buttonCloseViewListener: View.OnClickListener?
) :
    DialogFragment() {

    /**
     * These stay null until onCreateView runs. The setEnable methods dereference the icons with
     * !!, so they may only be called after the view exists.
     */
    private var recentsButton: ConstraintLayout? = null
    private var recentsTextView: TextView? = null
    private var recentIcon: ImageView? = null
    private var likesButton: ConstraintLayout? = null
    private var likesTextView: TextView? = null
    private var likesIcon: ImageView? = null
    private var viewsButton: ConstraintLayout? = null
    private var viewsTextView: TextView? = null
    private var viewsIcon: ImageView? = null

    /**
     * Each listener is read when its view is clicked, not when the view is built, so assigning a
     * new one after construction still takes effect.
     */
    var buttonMostRecentsListener: View.OnClickListener? = _buttonMostRecentsListener
    var buttonMoreLikesListener: View.OnClickListener? = _buttonMoreLikesListener
    var buttonMoreViewListener: View.OnClickListener? = _buttonMoreViewListener
    var buttonCloseViewListener: View.OnClickListener? = _buttonCloseViewListener

    /**
     * Only the constructor and onCreate assign this. A tap on an option changes the highlight but
     * not this field, so a recreated dialog shows the value it started with.
     */
    var filter: String = _filter

    /**
     * For the system's restore after the screen is recreated: onCreate takes the filter back from
     * the saved state; there are no listeners.
     */
    constructor() : this("", null, null, null, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key yields "", which matches none of the constants and so highlights no row.
        savedInstanceState?.let { filter = it.getString("filter", "") }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The key must match the one read in onCreate.
        outState.putString("filter", filter)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment adds the view to its dialog itself.
        val view = inflater.inflate(R.layout.dialog_sort_by_photos_missions, container, false)
        val buttonClose: ImageView = view.findViewById(R.id.dialog_sort_missions_photos_close_imageView)
        recentsButton = view.findViewById(R.id.dialog_sort_missions_button_recents)
        recentsTextView = view.findViewById(R.id.dialog_sort_missions_recents_textView)
        recentIcon = view.findViewById(R.id.dialog_sort_missions_recents_icon_imageView)
        likesButton = view.findViewById(R.id.dialog_sort_missions_button_likes)
        likesTextView = view.findViewById(R.id.dialog_sort_missions_likes_textView)
        likesIcon = view.findViewById(R.id.dialog_sort_missions_likes_icon_imageView)
        viewsButton = view.findViewById(R.id.dialog_sort_missions_button_views)
        viewsTextView = view.findViewById(R.id.dialog_sort_missions_views_textView)
        viewsIcon = view.findViewById(R.id.dialog_sort_missions_views_icon_imageView)

        buttonClose.setOnClickListener {
            buttonCloseViewListener?.onClick(it)
            dismiss()
            // POP_BACK_STACK_INCLUSIVE also removes the entry named nameDialog, not only the ones
            // above it.
            fragmentManager!!.popBackStack(nameDialog, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        // After picking an option, the dialog closes itself after a short delay, on the main thread,
        // unless it is already gone or its screen has saved its state by then
        recentsButton?.setOnClickListener {
            // The caller's listener runs first, then the highlight switches to this row; for
            // example, a tap here turns recents on and likes and views off.
            buttonMostRecentsListener?.onClick(it)
            setEnableRecentsButton(true)
            setEnableLikesButton(false)
            setEnableViewsButton(false)
            GlobalScope.launch(Dispatchers.Main) {
                delay(250)
                // Committing a dismiss after the state is saved throws IllegalStateException, so
                // the coroutine gives up instead. A second tap within the delay starts its own
                // coroutine, and this check stops it once the first has removed the dialog.
                if (!isAdded || isStateSaved) return@launch
                dismiss()
                fragmentManager!!.popBackStack(nameDialog, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        likesButton?.setOnClickListener {
            buttonMoreLikesListener?.onClick(it)
            setEnableRecentsButton(false)
            setEnableLikesButton(true)
            setEnableViewsButton(false)
            GlobalScope.launch(Dispatchers.Main) {
                delay(250)
                if (!isAdded || isStateSaved) return@launch
                dismiss()
                fragmentManager!!.popBackStack(nameDialog, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        viewsButton?.setOnClickListener {
            buttonMoreViewListener?.onClick(it)
            setEnableRecentsButton(false)
            setEnableLikesButton(false)
            setEnableViewsButton(true)
            GlobalScope.launch(Dispatchers.Main) {
                delay(250)
                if (!isAdded || isStateSaved) return@launch
                dismiss()
                fragmentManager!!.popBackStack(nameDialog, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        }

        // There is no else branch, so an unknown filter such as "" leaves every row untouched.
        when (filter) {
            RECENTS -> {
                setEnableRecentsButton(true)
                setEnableLikesButton(false)
                setEnableViewsButton(false)
            }
            LIKES -> {
                setEnableRecentsButton(false)
                setEnableLikesButton(true)
                setEnableViewsButton(false)
            }
            VIEWS -> {
                setEnableRecentsButton(false)
                setEnableLikesButton(false)
                setEnableViewsButton(true)
            }
        }

        return view
    }

    /**
     * Enabled means the outlined background, orange text and the "on" clock icon; disabled means
     * the white background, textColor text and the "off" icon. The icon is tinted with textColor
     * in both states.
     */
    fun setEnableRecentsButton(enable: Boolean) {
        if (enable) {
            recentsButton?.setBackgroundResource(R.drawable.button_dordevik_line_black)
            recentsTextView?.setTextColor(resources.getColor(R.color.orangeDordevik))
            recentIcon?.setImageResource(R.drawable.ic_clock_mission_on)
            recentIcon!!.setColorFilter(resources.getColor(R.color.textColor))
        } else {
            recentsButton?.setBackgroundResource(R.drawable.button_dordevik_white)
            recentsTextView?.setTextColor(resources.getColor(R.color.textColor))
            recentIcon?.setImageResource(R.drawable.ic_clock_mission_off)
            recentIcon!!.setColorFilter(resources.getColor(R.color.textColor))
        }
    }

    /**
     * Same styling as the recents row, except that the enabled heart icon has its colour filter
     * cleared, so it draws in its own colours and not in textColor.
     */
    fun setEnableLikesButton(enable: Boolean) {
        if (enable) {
            likesButton?.setBackgroundResource(R.drawable.button_dordevik_line_black)
            likesTextView?.setTextColor(resources.getColor(R.color.orangeDordevik))
            likesIcon?.setImageResource(R.drawable.ic_heart_mission_svg_on)
            likesIcon!!.colorFilter = null
        } else {
            likesButton?.setBackgroundResource(R.drawable.button_dordevik_white)
            likesTextView?.setTextColor(resources.getColor(R.color.textColor))
            likesIcon?.setImageResource(R.drawable.ic_heart_mission_black_off_svg)
            likesIcon!!.setColorFilter(resources.getColor(R.color.textColor))
        }
    }

    /**
     * Styled exactly like the recents row, with the view icons and textColor tint in both states.
     */
    fun setEnableViewsButton(enable: Boolean) {
        if (enable) {
            viewsButton?.setBackgroundResource(R.drawable.button_dordevik_line_black)
            viewsTextView?.setTextColor(resources.getColor(R.color.orangeDordevik))
            viewsIcon?.setImageResource(R.drawable.ic_view_mission_on)
            viewsIcon!!.setColorFilter(resources.getColor(R.color.textColor))
        } else {
            viewsButton?.setBackgroundResource(R.drawable.button_dordevik_white)
            viewsTextView?.setTextColor(resources.getColor(R.color.textColor))
            viewsIcon?.setImageResource(R.drawable.ic_view_mission_off)
            viewsIcon!!.setColorFilter(resources.getColor(R.color.textColor))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the title bar so that only the inflated layout is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    companion object {
        /**
         * Back-stack name popped on close; the dialog has to be added to the back stack under this
         * name for the pop to find its entry.
         */
        const val nameDialog = "filterDialog"
        /**
         * onCreateView compares filter with these values to decide which row starts selected.
         */
        const val RECENTS = "-recents"
        const val LIKES = "-likes"
        const val VIEWS = "-views"
    }
}
