/*
 * Saves order photos and reports failures to the callback. savePhoto routes a photo onward only
 * when the session has Firebase enabled. Successful uploads are not forwarded, because onFileSaved
 * has an empty body.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import android.util.Log
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.io.File

class OrderPhotosSaver (val callback: MediaRepo.OnOrderFileSavedCallback) : FilesSaver() {
    companion object {
        const val TAG = "OrderPhotosSaver"
    }
    override fun onFileSaved(filePath: Uri) {
    }

    override fun onFailureSaving() = callback.onFailure()

    fun savePhoto(photoUri: Uri, specText: String) {
        Log.v(TAG, "savePhoto = $photoUri")
        // This when has no else branch, so with Firebase disabled the call returns after logging
        // and no callback fires.
        when {
            SessionProvider.getInstance().isFirebaseEnabled -> savePhotoToFirebase(photoUri, specText)
        }
    }

    private fun tryNearbySync(photoFile: File) {
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (isNearbySyncEnabled) {
            // The pending image entry is keyed by the file's absolute path, which
            // OrderPhotoDeleter later uses to remove it.
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_IMAGE, 1, -1, photoFile.absolutePath)
        }
    }

    private fun savePhotoToFirebase(photoUri: Uri, specText: String) {
    }

    private fun getPhotoName(specText: String): String {
        // For example, specText "_x" gives "<iso date>_x.png", with the date first and no
        // separator added.
        return getIsoDate() + specText + ".png"
    }
}
