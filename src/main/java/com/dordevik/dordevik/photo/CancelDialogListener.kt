/*
 * Cancels the dialog whenever one of its buttons is clicked.
 */
package com.dordevik.dordevik.photo

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.cancel()
    }
}
