/*
 * Deletes an audio record and reports the result to the callback. With Firebase enabled, it
 * resolves the record's URL to a storage reference and deletes that; otherwise it deletes the
 * local file. The needSync flag matters only on the local path, where it also removes the record's
 * pending nearby-sync entry when nearby sync is enabled in preferences.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import com.google.firebase.storage.StorageReference
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.io.File

class RecordDeleter(val callback: MediaRepo.OnMediaDeletedCallback) {

    fun deleteRecord(recordPath: String, needSync: Boolean) {
        if (SessionProvider.instance.isFirebaseEnabled) {
            deleteRecordFromFirebase(recordPath)
        } else {
            deleteLocalRecord(recordPath, needSync)
        }
    }

    private fun deleteRecordFromFirebase(url: String) {
        val pathRef: StorageReference = SessionProvider.instance.storage.getReferenceFromUrl(url)
        // Success is reported only once the delete completes; a failure calls onFailure instead.
        pathRef.delete().addOnSuccessListener { callback.onMediaDeleted(url) }
            .addOnFailureListener { callback.onFailure() }
    }


    private fun deleteLocalRecord(recordPath: String, needSync: Boolean) {
        val recordFile = File(recordPath)
        // A failed delete is only logged; the method still clears the sync entry and reports the
        // record as deleted.
        if (!recordFile.delete()) {
            Log.d(TAG, "Error deleting file")
        }
        if (needSync) { // for Nearby sync
            tryNearbySync(recordFile)
        }
        // Reports only the file name, whereas the Firebase path reports the full URL.
        callback.onMediaDeleted(recordFile.name)
    }

    private fun tryNearbySync(recordFile: File) {
        val nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (nearbySyncEnabled) {
            deleteMediaFromNeedSyncElements(recordFile.absolutePath, ConstantsValues.TYPE_SYNC_RECORD) // 36 - audio
        }
    }

    /**
     * Removes the pending sync row whose message equals the absolute path and whose type equals
     * typeMedia.
     */
    private fun deleteMediaFromNeedSyncElements(path: String, typeMedia: Int) {
        NeedSyncElsDataSource.getInstance().deleteNeedSyncElementByMessage(path, typeMedia)
    }

    companion object {
        const val TAG = "RecordDeleter"
    }
}
