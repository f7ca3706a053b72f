/*
 * Uploads the app's local database file and reports the result through a callback. saveDb finds
 * the file by name and builds a child reference under the session's cacheDbRef, named from the
 * technician email, current ISO date and file name. It then passes both to the inherited saveFile.
 * The overridden FilesSaver hooks forward success or failure to the callback.
 */
package com.quatetia.adtd.adtlab.firebase.cache

import android.net.Uri
import android.os.Environment
import android.util.Log

import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.FilesSaver
import com.quatetia.adtd.adtlab.appCore.utils.optional.getIsoDate
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.io.File

class CacheDbSaver(val callback: OnDbSavedCallback): FilesSaver() {
    override fun onFileSaved(fileUri: Uri) {
        callback.onDbSaved()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun saveDb() {
        // Only the file name of the backup path is kept, and it is resolved inside the app's own
        // databases directory.
        val dbFile = AppDTLab.getContext().getDatabasePath(File(BackupData.getDBPath()).name)
        val fileUri = Uri.fromFile(dbFile)
        if (dbFile.exists()) {
            val cacheDbRef = SessionProvider.getInstance().cacheDbRef
            Log.v(TAG, "getCacheDbName = ${getCacheDbName(owner = SessionProvider.getInstance().user?.technician?.email
                ?: "", dbPath = dbFile.name)}")
            Log.v(TAG, "cacheDbRef = $cacheDbRef")
            val fileRef = cacheDbRef.child(getCacheDbName(owner = SessionProvider.getInstance().user?.technician?.email
                ?: "", dbPath = dbFile.name))
            saveFile(fileUri, fileRef)
        } else {
            onFailureSaving()
        }
    }

    /**
     * Spaces in the date become underscores; with no technician email the owner is empty, so the
     * name starts with a dash.
     */
    private fun getCacheDbName(owner: String, dbPath: String): String {
        Log.v(TAG, "owner = $owner")
        Log.v(TAG, "dbPath = $dbPath")
        return "$owner-${getIsoDate().replace(" ", "_")}-$dbPath"
    }

    companion object {
        const val TAG = "CacheDbSaver"
    }
}
