/*
 * Saves a single print icon image, resized with the PDF icon dimension. It is either uploaded to
 * the session's photo storage reference or written locally, depending on whether Firebase is
 * enabled. The success and failure hooks forward straight to the callback, with no queue involved.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import android.util.Log

import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.ImageDimen
import com.quatetia.adtd.adtlab.appCore.utils.files.decodeImageToCache
import com.quatetia.adtd.adtlab.appCore.utils.files.saveImageToLocalStorage
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

class PrintIconSaver(val callback: MediaRepo.OnFileSavedCallback) : FilesSaver() {
    override fun onFileSaved(fileUri: Uri) {
        callback.onFilesSaved(fileUri)
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun savePrintImage(uri: Uri) {
        Log.v(TAG, "savePrintImage = $uri")
        if (SessionProvider.instance.isFirebaseEnabled) {
            savePrintImageFirebase(uri)
        } else {
            saveLocalPrintImage(uri)
        }
    }

    private fun savePrintImageFirebase(sourceUri: Uri) {
        Log.v(TAG, "savePrintImageFirebase = $sourceUri")
        // The cached, resized copy is what gets uploaded, not the source Uri.
        decodeImageToCache(sourceUri, SPEC_TEXT, { uri ->
            saveFile(uri, SessionProvider.instance.photosRef.child(getPhotoName(SPEC_TEXT)))
        }, {
            onFailureSaving()
        }, ImageDimen.PDF_ICON_DIMEN)
    }

    private fun saveLocalPrintImage(uri: Uri) {
        saveImageToLocalStorage(uri, SPEC_TEXT, { fileUri ->
            Log.v(TAG, "saveLocalPhoto onSuccess uri = $fileUri")
            // Only the local path records the saved Uri in shared preferences, and it does so
            // before reporting success.
            SharedPreferenceHelper.setPrintIcon(fileUri.toString())
            onFileSaved(fileUri)
        }, {
            onFailureSaving()
        }, ImageDimen.PDF_ICON_DIMEN)
    }

    /**
     * Yields the date string followed by "print_image.png", since the name is built from SPEC_TEXT
     * rather than the parameter.
     */
    private fun getPhotoName(specText: String): String {
        return "${getIsoDate()}$SPEC_TEXT.png"
    }

    companion object {
        const val TAG = "OrderPhotosSaver"
        const val SPEC_TEXT = "print_image"
    }
}
