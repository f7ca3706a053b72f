package com.quatetia.adtd.adtlab.firebase.cache

/**
 * Reports whether a database upload finished or failed, carrying no further details.
 */
interface OnDbSavedCallback {
    fun onDbSaved()
    fun onFailure()
}
