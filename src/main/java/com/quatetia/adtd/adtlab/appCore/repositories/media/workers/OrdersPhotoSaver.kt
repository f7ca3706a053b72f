/*
 * Saves a batch of order photos one at a time. Each photo is uploaded to the session's photo
 * storage reference when Firebase is enabled, and otherwise written to local storage. Every
 * success or failure hook calls saveNextPhoto again, so the queue advances in order and one failed
 * photo does not stop the batch. Once the queue is empty, the callback gets all saved Uris, or
 * onFailure if none were saved.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import android.util.Log

import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.decodeImageToCache
import com.quatetia.adtd.adtlab.appCore.utils.files.saveImageToLocalStorage
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.util.UUID

class OrdersPhotoSaver(val callback: MediaRepo.OnFilesSavedCallback) : FilesSaver() {
    private val list: MutableList<Uri> = ArrayList()
    /**
     * Uris saved so far; saveOrderPhotos clears only the pending queue, not this list.
     */
    private val savedList: MutableList<Uri> = ArrayList()

    /**
     * Returns the first six characters of a random UUID, for example "1b4e28" from
     * "1b4e28ba-2fa1-...", used as a per-photo suffix in the file name.
     */
    private fun getSpecText(): String {
        var str = UUID.randomUUID().toString()
        str = str.substring(0, 6)
        return str
    }

    override fun onFileSaved(filePath: Uri) {
        Log.v(TAG, "onFileSaved $filePath")
        savedList.add(filePath)
        saveNextPhoto()
    }

    override fun onFailureSaving() {
        saveNextPhoto()
    }

    /**
     * Replaces the pending queue and starts the chain; with an empty list the chain goes straight
     * to the final callback.
     */
    fun saveOrderPhotos(photos: List<Uri>) {
        list.clear()
        list.addAll(photos)
        saveNextPhoto()
    }

    private fun saveNextPhoto() {
        when {
            list.isNotEmpty() -> {
                val photoUri = list.removeAt(0)
                Log.v(TAG, "saveNextPhoto $photoUri")
                if (SessionProvider.instance.isFirebaseEnabled) {
                    savePhotoToFirebase(photoUri, getSpecText())
                } else {
                    saveLocalPhoto(photoUri, getSpecText())
                }
            }
            savedList.isNotEmpty() -> callback.onFilesSaved(savedList)
            else -> callback.onFailure()
        }
    }

    private fun savePhotoToFirebase(photoUri: Uri, specText: String) {
        Log.v(TAG, "savePhotoToFirebase = $photoUri")
        // Decodes the photo into a cache file, then uploads that cached Uri; a decode failure
        // moves on to the next photo.
        decodeImageToCache(photoUri, specText, { uri ->
            saveFile(uri, SessionProvider.instance.photosRef.child(getPhotoName(specText)))
        }, {
            onFailureSaving()
        })
    }

    private fun saveLocalPhoto(photoUri: Uri, specText: String) {
        Log.v(TAG, "saveLocalPhoto = $photoUri")
        saveImageToLocalStorage(photoUri, specText, { uri ->
            Log.v(TAG, "saveLocalPhoto onSuccess uri = $uri")
            // The sync entry is queued before onFileSaved, because that call immediately starts
            // saving the next photo.
            tryNearbySync(uri)
            onFileSaved(uri)
        }, {
            onFailureSaving()
        })
    }

    private fun tryNearbySync(photoUri: Uri) {
        val nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (nearbySyncEnabled) {
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_IMAGE, 1, -1, photoUri.toString())
        }
    }

    private fun getPhotoName(specText: String): String {
        return "${getIsoDate()}$specText.png"
    }

    companion object {
        const val TAG = "OrderPhotosSaver"
    }
}
