/*
 * Creates, updates and deletes an ElementProsthesis through ElementsProsthesisDataSource, then
 * reports the result through the repository callback. Each public operation runs its database call
 * on the disk IO executor. On that same thread it may queue a nearby-sync record, and only then
 * posts the callback to the main thread. The sync step runs only when nearby sync is enabled in
 * shared preferences. It adds a sync entry keyed by the record's id through SyncHelper and
 * broadcasts a request for a sync run.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.workers

import android.content.Intent

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator

/**
 * The callback receives the result of every public operation, and these operations invoke it only
 * from the main-thread executor.
 */
class LocalElementProsthesisWorker(private val callback: ElementProsthesisRepo.OnElementProsthesisSavedCallback) {

    internal fun onElementProsthesisSaved(elementProsthesis: ElementProsthesis) {
        callback.onElementProsthesisSaved(elementProsthesis)
    }

    fun createElementProsthesis(elementProsthesis: ElementProsthesis) {
        AppDTLab.appExecutors.diskIO().execute {
            // The data source's returned object, not the argument, is what gets synced and
            // reported, so values the data source sets reach listeners.
            val newElementProsthesis = ElementsProsthesisDataSource.getInstance().createElementProsthesis(elementProsthesis)
            // sync mode 1: append
            tryNearbySync(newElementProsthesis, ConstantsValues.MODE_SYNC_CREATE)
            // The listener is posted only after tryNearbySync has returned, so any sync entry is
            // already queued when the listener runs.
            AppDTLab.appExecutors.mainThread().execute {
                onElementProsthesisSaved(newElementProsthesis)
            }
        }
    }

    fun updateElementProsthesis(elementProsthesis: ElementProsthesis) {
        AppDTLab.appExecutors.diskIO().execute {
            val newElementProsthesis = ElementsProsthesisDataSource.getInstance().updateElementProsthesis(elementProsthesis)
            // sync mode 2: update
            tryNearbySync(newElementProsthesis, ConstantsValues.MODE_SYNC_EDIT)
            AppDTLab.appExecutors.mainThread().execute {
                onElementProsthesisSaved(newElementProsthesis)
            }
        }
    }

    fun deleteElementProsthesis(elementProsthesis: ElementProsthesis) {
        AppDTLab.appExecutors.diskIO().execute {
            ElementsProsthesisDataSource.getInstance().deleteElementProsthesis(elementProsthesis)
            // Delete keeps no returned value, so the caller's own object builds the delete message
            // and is passed to the callback; it must still carry its _id.
            tryNearbySyncDelete(elementProsthesis)
            AppDTLab.appExecutors.mainThread().execute {
                onElementProsthesisSaved(elementProsthesis)
            }
        }
    }

    /**
     * When nearby sync is disabled, this does nothing. Otherwise it queues a message of type
     * TYPE_SYNC_EL_PROSTHESIS with the given mode, keyed by the id converted through
     * Integer.valueOf, and then broadcasts a sync request.
     */
    internal fun tryNearbySync(newElementProsthesis: ElementProsthesis, modeSync: Int) {
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (isNearbySyncEnabled) {
            val elementProsthesisMessage =
                SyncMessageGenerator.getElementProsthesisMessage(newElementProsthesis)
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_EL_PROSTHESIS, modeSync, Integer.valueOf(newElementProsthesis._id), elementProsthesisMessage)
            requestSync()
        }
    }

    /**
     * Unlike tryNearbySync, this uses the delete message, the TYPE_SYNC_DELETE_EL_PROSTHESIS type
     * and the fixed MODE_SYNC_DELETE mode.
     */
    internal fun tryNearbySyncDelete(elementProsthesis: ElementProsthesis) {
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
        if (isNearbySyncEnabled) {
            val elementProsthesisMessage =
                SyncMessageGenerator.getElementProsthesisDeleteMessage(elementProsthesis)
            // sync mode 3: delete
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(elementProsthesis._id), elementProsthesisMessage)
            requestSync()
        }
    }

    private fun requestSync() {
        // The intent names only an action string, so any receiver registered for that action
        // handles it; it is sent from the disk IO thread.
        val syncRequest = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
        syncRequest.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
        AppDTLab.context.sendBroadcast(syncRequest)
    }

}
