/*
 * Deletes the chosen orders off the main thread, then notifies the callback on the main thread.
 * Every item is deleted, but only default-type ids are gathered. When nearby sync is enabled,
 * those ids go out together as one delete-sync entry.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.activity.details.detail_utils.DeleteDetailHelper
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

class LocalOrdersDeleter(private val callback: OrdersRepo.OnActionDoneCallback) {

    fun deleteOrders(orders: ArrayList<OrderItem>){
        AppDTLab.appExecutors.diskIO().execute {
            makeJob(orders)

            AppDTLab.appExecutors.mainThread().execute {
                callback.onActionDone()
            }
        }
    }

    /**
     * Each item is deleted whatever its type; the id list only decides what is sent for sync.
     */
    private fun makeJob(orders: ArrayList<OrderItem>){
        val idList = ArrayList<String>()
        for (orderItem in orders) {
            if (orderItem.detail.typeDetail == ConstantsValues.DEFAULT_DETAIL)
                idList.add(orderItem.detail._id)
            DeleteDetailHelper().deleteDetail(orderItem.detail)
        }

        // If no item was default-type, no sync entry is queued and no broadcast is sent.
        if (idList.size > 0) {
            tryNearbySync(idList)
        }
    }


    private fun tryNearbySync(idList: ArrayList<String>){
        val hasSyncPossibility = SharedPreferenceHelper.isNearbySyncEnabled()

        if (hasSyncPossibility) {
            val message = SyncMessageGenerator.getDeleteMessage(idList, SessionProvider.getInstance().isAdminUser )
            // The whole id list travels in the message, while the first id keys the entry; for
            // example, ids ["7","9"] queue one element keyed 7.
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_DETAIL, ConstantsValues.MODE_SYNC_DELETE, idList[0].toInt(), message)
            AppDTLab.sendBroadcastActionNeedSync()
        }
    }
}
