/*
 * Click listener object; its onClick body is empty, so taps do nothing.
 */
package com.dordevik.dordevik.notificaciones

import android.view.View

object NotificationViewHolderHideView2 : View.OnClickListener{
    override fun onClick(v: View?) {
    }
}
