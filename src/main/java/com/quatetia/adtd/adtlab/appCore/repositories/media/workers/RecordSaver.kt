/*
 * Saves an audio record, depending on whether Firebase is enabled. It either uploads the given Uri
 * to the session's audio storage reference or copies its content into a new local record file. The
 * success and failure hooks forward straight to the callback. On the local path, a successful copy
 * also queues a nearby-sync entry when nearby sync is enabled, before success is reported.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.repositories.media.helpers.createRecordFile
import com.quatetia.adtd.adtlab.appCore.utils.files.copyFile
import com.quatetia.adtd.adtlab.appCore.utils.files.uriFromFile
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.io.File
import java.io.IOException

class RecordSaver(val callback: MediaRepo.OnFileSavedCallback) : FilesSaver() {

    override fun onFileSaved(fileUri: Uri) {
        callback.onFilesSaved(fileUri)
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun saveRecord(recordUri: Uri) {
        if (SessionProvider.instance.isFirebaseEnabled) {
            saveRecordToFirebase(recordUri)
        } else {
            saveLocalRecord(recordUri)
        }
    }

    private fun saveRecordToFirebase(fileUri: Uri) {
        // The source Uri is uploaded as is, with no local copy, under a name built by
        // getRecordName.
        saveFile(fileUri, SessionProvider.instance.audiosRef.child(getRecordName()))
    }

    private fun saveLocalRecord(recordUri: Uri) {
        // Stays null if createRecordFile throws, and that case is reported as a failure.
        var tempFile: File? = null
        try {
            tempFile = createRecordFile()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        when {
            tempFile == null -> onFailureSaving()
            else -> {
                var selectedFile: File?
                Log.d("my_logs", "selectedFile.exist = ")
                Log.d("my_logs", "selectedFile.exist = ")
                try {
                    Log.d("my_logs", "selectedFile = $recordUri")
                    Log.d("my_logs", "tempFile = ${tempFile.absolutePath}")
                    // Copies the content behind recordUri into tempFile through the content
                    // resolver. A stream that cannot be opened throws FileNotFoundException, an
                    // IOException, which is handled by the catch below.
                    selectedFile = copyFile(
                        AppDTLab.appContext().getContentResolver().openInputStream(recordUri),
                        tempFile
                    )
                } catch (e: IOException) {
                    selectedFile = null
                    e.printStackTrace()
                }

                when {
                    selectedFile != null -> {
                        val selectedUri = uriFromFile(selectedFile)
                        // The sync entry stores the Uri string of the copied local file, not of
                        // the original source.
                        tryNearbySync(selectedUri)
                        onFileSaved(selectedUri)
                    }
                    else -> onFailureSaving()
                }
            }
        }
    }

    private fun tryNearbySync(fileUri: Uri) {
        val nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (nearbySyncEnabled) {
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RECORD, 1, -1, fileUri.toString())
        }
    }

    private fun getRecordName(): String {
        // Gives the date string followed by ".3gp".
        return "${getIsoDate()}.3gp"
    }

    companion object {
        const val TAG = "RecordSaver"
    }
}
