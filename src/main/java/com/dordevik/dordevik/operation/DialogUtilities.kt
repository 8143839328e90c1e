/*
 * Opens each kind of app dialog through one FragmentManager under a fixed tag per kind, and closes
 * dialogs again by that tag. Callers build each dialog's content from plain arguments. Showing a
 * second dialog of the same kind adds another fragment under the same tag.
 */
package com.dordevik.dordevik.operation

import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.dordevik.dordevik.capptuviews.AlertDialogDordevik
import com.dordevik.dordevik.capptuviews.MessageDialogFragment
import com.dordevik.dordevik.photo.PhotoMoreInfoFragment
import com.dordevik.dordevik.photo.PhotoReportFragment

/**
 * Shows the app's dialog fragments under fixed tags ("DIALOG", "DIALOG_MESSAGE", "DIALOG_INFO",
 * "DIALOG_REPORT"), so they can be closed by tag.
 */
class DialogUtilities(private val fragmentManager: FragmentManager) {

    fun createDialog(description: String, buttonText: String, title: String, listener: View.OnClickListener) {
        AlertDialogDordevik(description, buttonText, title, listener).show(fragmentManager, "DIALOG")
    }

    fun createDialogMessage(title: String, description: String, closeListener: View.OnClickListener) {
        MessageDialogFragment(description, title, closeListener, this).show(fragmentManager, "DIALOG_MESSAGE")
    }

    /** bundle carries "TYPE PHOTO" and the parcelable "PHOTO". */
    fun createPhotoInfoDialog(bundle: Bundle) {
        PhotoMoreInfoFragment(bundle).show(fragmentManager, "DIALOG_INFO")
    }

    fun createPhotoReportDialog(typePhoto: String, idPhoto: Int) {
        // The report dialog also gets the tag in its TAG field, matching the tag it is shown
        // under.
        PhotoReportFragment(typePhoto, idPhoto).apply { TAG = "DIALOG_REPORT" }.show(fragmentManager, "DIALOG_REPORT")
    }

    fun dismissAllDialogFragments(tag: String) {
        // Only fragments added directly to this manager are searched, and a fragment with the tag
        // that is not a dialog is skipped. State loss is allowed, so closing still works after the
        // state is saved.
        fragmentManager.fragments.filter { it.tag == tag }.forEach { (it as? DialogFragment)?.dismissAllowingStateLoss() }
    }
}
