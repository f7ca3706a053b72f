/*
 * Splits combined details apart on the disk executor and signals completion on the main thread.
 * The ids are decomposed locally first. Only after that, with nearby sync on, is one decompose
 * message for all ids queued and a need-sync broadcast sent.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.activity.details.detail_utils.CombineDetailsHelper
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator

class LocalOrdersDisconnector(private val callback: OrdersRepo.OnActionDoneCallback) {

    fun disconnectOrders(orders: ArrayList<Detail>){
        AppDTLab.appExecutors.diskIO().execute {
            makeJob(orders)

            AppDTLab.appExecutors.mainThread().execute {
                callback.onActionDone()
            }
        }
    }

    private fun makeJob(orders: ArrayList<Detail>){
        // Keeps the ids in the input list's order, which decides which id keys the sync entry.
        val detailIds =  Array<String?>(orders.size) { orders[it]._id }
        CombineDetailsHelper.decomposeDetails(detailIds)

        val hasSyncPossibility = SharedPreferenceHelper.isNearbySyncEnabled()
        if (hasSyncPossibility) {
            tryNearbySync(detailIds)
        }
    }

    private fun tryNearbySync(detailsIdsArray: Array<String?>){
        val message = SyncMessageGenerator.getDecomposedDetailsMessage(detailsIdsArray)
        // The entry is keyed by the first id, so the list must be non-empty; a null first id
        // throws.
        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DECOMPOSE, ConstantsValues.MODE_SYNC_EDIT, detailsIdsArray[0]!!.toInt(), message)
        AppDTLab.sendBroadcastActionNeedSync()
    }
}
