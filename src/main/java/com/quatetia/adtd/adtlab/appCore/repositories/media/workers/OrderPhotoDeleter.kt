/*
 * Deletes an order photo. When the session has Firebase enabled it deletes the photo from Firebase
 * Storage, otherwise it deletes the local file. When requested and nearby sync is on, the local
 * branch also drops the photo's pending sync entry.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider
import java.io.File

class OrderPhotoDeleter (val callback: MediaRepo.OnMediaDeletedCallback){
    companion object {
        const val TAG = "OrderPhotoDeleter"
    }

    fun deletePhoto(photoPath: String, needSync: Boolean){
        if (SessionProvider.getInstance().isFirebaseEnabled) {
            deletePhotoFromFirebase(photoPath)
        } else {
            deleteLocalPhoto(photoPath, needSync)
        }
    }

    private fun deletePhotoFromFirebase(photoPath: String){
        FirebaseStorage.getInstance().getReferenceFromUrl(photoPath).delete()
                .addOnSuccessListener { callback.onMediaDeleted(photoPath) }
                .addOnFailureListener { callback.onFailure() }
    }

    private fun deleteLocalPhoto(photoPath: String, needSync: Boolean){
        var path = photoPath
        if (isUri(photoPath)) {
            // A URI string is turned into a file path. If the URI has no path, the raw string is
            // used as the file path.
            Uri.parse(photoPath).path?.let { path = it }
        }
        val photoFile = File(path)
        // A failed delete is only logged. The callback at the end still reports the deletion, and
        // it passes only the file name, not the full path.
        if (!photoFile.delete()) {
            Log.d(TAG, "Error deleting file")
        }
        if (needSync) {
            tryNearbySync(photoFile)
        }
        callback.onMediaDeleted(photoFile.name)
    }
    private fun tryNearbySync(photoFile: File) {
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (isNearbySyncEnabled) {
            // The pending entry is matched by absolute path and image type, the same key
            // OrderPhotosSaver uses when it adds one.
            deleteMediaFromNeedSyncElements(photoFile.absolutePath, ConstantsValues.TYPE_SYNC_IMAGE)
        }
    }

    private fun deleteMediaFromNeedSyncElements(absolutePath: String, typeMedia: Int) {
        NeedSyncElsDataSource.getInstance().deleteNeedSyncElementByMessage(absolutePath, typeMedia)
    }
}
