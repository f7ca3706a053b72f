/*
 * Adds the saved image URIs, as strings, to the service's current order photos, then signals
 * completion. On failure it signals completion too, with no photos added.
 */
package com.quatetia.adtd.adtlab.appCore.service

import android.net.Uri

import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo

class OrderImagesCallback(val onImagesUploaded: () -> Unit, val service: FirebaseMigrationService) : MediaRepo.OnFilesSavedCallback {
    override fun onFailure() {
        onImagesUploaded()
    }

    override fun onFilesSaved(filePaths: List<Uri>) {
        service.currentOrderPhotos.addAll(filePaths.map { it.toString() })
        onImagesUploaded()
    }

}
