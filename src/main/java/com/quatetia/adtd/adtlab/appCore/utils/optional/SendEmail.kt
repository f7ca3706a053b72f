package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.quatetia.adtd.adtlab.R

/**
 * Opens a mail app with a new message to email. Only mail apps answer a mailto: uri. Without an
 * activity nothing happens; without a mail app a toast says so.
 */
fun sendEmail(activity: Activity?, email: String) {
    if (activity == null || email.isBlank()) return
    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email.trim())))
    intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(email.trim()))
    try {
        activity.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        showToast(activity, R.string.not_supported_in_your_device)
    }
}
