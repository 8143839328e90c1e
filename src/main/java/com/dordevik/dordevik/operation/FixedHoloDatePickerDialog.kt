/*
 * Extends DatePickerDialog and, right after the platform builds it, uses reflection to swap the
 * picker's private calendar delegate for a spinner delegate. Any reflection failure leaves the
 * stock picker in place.
 */
package com.dordevik.dordevik.operation

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker

/**
 * Date picker that keeps the spinner style on Android 7.0, whose DatePickerDialog ignores the
 * theme's spinner mode: the picker's calendar delegate is replaced with the spinner one.
 */
class FixedHoloDatePickerDialog(
    context: Context, listener: OnDateSetListener?, year: Int, month: Int, dayOfMonth: Int
) : DatePickerDialog(context, listener, year, month, dayOfMonth) {

    init {
        try {
            val delegateField = DatePicker::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }
            val spinnerDelegate = Class.forName("android.widget.DatePickerSpinnerDelegate")
            // Nothing is replaced when the picker already uses the spinner delegate.
            if (delegateField.get(datePicker)?.javaClass != spinnerDelegate) {
                // The old delegate's views are removed first, since the new delegate inflates its
                // own views into the picker.
                datePicker.removeAllViews()
                val constructor = spinnerDelegate.getDeclaredConstructor(DatePicker::class.java, Context::class.java,
                    AttributeSet::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                constructor.isAccessible = true
                delegateField.set(datePicker, constructor.newInstance(datePicker, context, null, android.R.attr.datePickerStyle, 0))
                // The new delegate starts unset, so the date is applied again and this dialog is
                // set again as change listener.
                datePicker.init(year, month, dayOfMonth, this)
            }
        } catch (e: ReflectiveOperationException) {
            // The platform has no such delegate: the default picker stays.
        }
    }
}
