package com.quatetia.adtd.adtlab.appCore.utils.optional

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.quatetia.adtd.adtlab.appCore.log.Log

/**
 * Opens the system settings screen of this app, where the user can grant a permission that was
 * denied for good.
 */
fun Context.launchAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Log.e("launchAppSettings", "No settings screen: $e")
    }
}
