/*
 * Shows short toasts from a string resource or plain text, and a null context makes them do
 * nothing. showToastFromBackground posts the toast through the main-thread executor with the
 * application context.
 */
package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.quatetia.adtd.adtlab.appCore.AppDTLab

fun showToast(context: Context?, @StringRes resId: Int) {
    if (context != null) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }
}
@JvmName("showToastOn")
fun Context?.showToast(@StringRes resId: Int) = showToast(this, resId)
fun showToast(context: Context?, text: String) {
    if (context != null) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }
}
fun showToastFromBackground(@StringRes resId: Int) {
    AppDTLab.appExecutors.mainThread().execute {
        showToast(AppDTLab.context, resId)
    }
}
