/*
 * Saves type prosthesis records in the local data source on the disk executor and, when nearby
 * sync is enabled, queues a sync entry and broadcasts that one is pending. Each public operation
 * does the database work, then the sync step, then posts the callback to the main thread, so
 * callers are notified only after both finish. Create and update report the record returned by the
 * data source, while delete reports the record it was given.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.workers

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator

class LocalTypeProsthesisWorker(private val callback: TypeProsthesisRepo.OnTypeProsthesisSavedCallback) {

    /**
     * Calls the callback on whatever thread invokes it; the public operations reach it only
     * through the main-thread executor.
     */
    internal fun onTypeProsthesisSaved(typeProsthesis: TypeProsthesis) {
        callback.onTypeProsthesisSaved(typeProsthesis)
    }

    fun createTypeProsthesis(typeProsthesis: TypeProsthesis) {
        AppDTLab.getAppExecutors().diskIO().execute {
            // The returned record, not the argument, is used from here on, so any _id set by the
            // data source is what gets synced and reported.
            val newTypeProsthesis = TypesProsthesisDataSource.getInstance().createTypeProsthesis(typeProsthesis)
            // sync mode 1: created
            tryNearbySync(newTypeProsthesis, ConstantsValues.MODE_SYNC_CREATE)
            AppDTLab.getAppExecutors().mainThread().execute {
                onTypeProsthesisSaved(newTypeProsthesis)
            }
        }
    }

    fun updateTypeProsthesis(typeProsthesis: TypeProsthesis) {
        AppDTLab.getAppExecutors().diskIO().execute {
            val newTypeProsthesis = TypesProsthesisDataSource.getInstance().updateTypeProsthesis(typeProsthesis)
            // sync mode 2: updated
            tryNearbySync(newTypeProsthesis, ConstantsValues.MODE_SYNC_EDIT)
            AppDTLab.getAppExecutors().mainThread().execute {
                onTypeProsthesisSaved(newTypeProsthesis)
            }
        }

    }

    fun deleteTypeProsthesis(typeProsthesis: TypeProsthesis) {
        AppDTLab.getAppExecutors().diskIO().execute {
            // The result of the data source call is not used, so sync and the callback both rely
            // on the record that was passed in.
            TypesProsthesisDataSource.getInstance().deleteTypeProsthesis(typeProsthesis)
            tryNearbySyncDelete(typeProsthesis)
            AppDTLab.getAppExecutors().mainThread().execute {
                onTypeProsthesisSaved(typeProsthesis)
            }
        }
    }

    /**
     * Returns early when nearby sync is off, queuing nothing and sending no broadcast; otherwise
     * the message built from the record is queued with the caller's mode and the numeric id before
     * the broadcast.
     */
    internal fun tryNearbySync(newTypeProsthesis: TypeProsthesis, modeSync: Int) {
        if (!SharedPreferenceHelper.isNearbySyncEnabled())
            return
        val msg = SyncMessageGenerator.getTypeProsthesisMessage(newTypeProsthesis)
        // _id must be numeric text, since toInt() throws NumberFormatException otherwise.
        // element type 15: type prosthesis
        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS, modeSync, newTypeProsthesis._id.toInt(), msg)
        // Sent only after the element is queued, so a receiver that reads the queue finds the
        // entry already there.
        AppDTLab.sendBroadcastActionNeedSync()
    }

    internal fun tryNearbySyncDelete(typeProsthesis: TypeProsthesis) {
        if (!SharedPreferenceHelper.isNearbySyncEnabled())
            return
        // Builds a delete-specific message and pairs the delete element type with the delete mode
        // itself, unlike tryNearbySync, which takes its mode from the caller; _id must be numeric
        // text here as well.
        val msg = SyncMessageGenerator.getTypeProsthesisDeleteMessage(typeProsthesis)
        // element type 16 with sync mode 3: type prosthesis deleted
        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS, ConstantsValues.MODE_SYNC_DELETE, typeProsthesis._id.toInt(), msg)
        AppDTLab.sendBroadcastActionNeedSync()
    }

}
