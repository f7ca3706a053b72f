package com.quatetia.adtd.adtlab.appCore.utils.optional

import com.quatetia.adtd.adtlab.appCore.log.Log

/**
 * Gets the current time in milliseconds to check subscriptions against. The app has no time
 * server to ask, so this is the device clock: onSuccess is called at once, on the calling thread.
 * onError is called if the time cannot be read.
 */
fun getCurrentTime(onSuccess: (Long) -> Unit, onError: () -> Unit) {
    val currentTime = try {
        System.currentTimeMillis()
    } catch (e: Exception) {
        Log.e("getCurrentTime", "Can not read the time: $e")
        onError()
        return
    }
    onSuccess(currentTime)
}
