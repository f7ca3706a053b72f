@file:JvmMultifileClass
@file:JvmName("Utils")

package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import com.quatetia.adtd.adtlab.R

/**
 * Checks whether the system OS is API 23+ (Android Marshmallow)
 *
 * @return true if API >= 23, false either
 */
fun hasMarshmallow(): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}

/**
 * Shows an alert dialog with message text and callback.
 *
 * @param context the context
 * @param title the title to show, null to ignore
 * @param message a text message
 * @param buttonText the text to show on button
 * @param callback a callback to exec after
 */
fun showMessageDialog(context: Context,
                      title: String?,
                      message: String,
                      buttonText: String,
                      callback: (() -> Unit)?) {
    val builder = AlertDialog.Builder(context)
    // The icon and title are shown only together, when a title is given. A null title gives a
    // message-only dialog.
    if (title != null) {
        builder.setIcon(R.mipmap.ic_launcher).setTitle(title)
    }
    builder.setMessage(message)
                .setPositiveButton(buttonText) {dialog, _ ->
                    callback?.invoke()
                    dialog.dismiss()
                }
                .show()
}
