/*
 * Saves a changed order price off the main thread, then calls the callback on the main thread.
 * UpdateDetailHelper.updateDetail returns the stored order. Only when that order's type is
 * DEFAULT_DETAIL and nearby sync is enabled in preferences is a change-price sync element queued
 * and a broadcast sent. The callback is posted only after all of this work has finished.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator

class LocalChangePrice(private val callback: OrdersRepo.OnActionDoneCallback) {

    fun changePrice(detail: Detail) {
        AppDTLab.appExecutors
                .diskIO()
                .execute {
                    // makeJob runs fully on the disk thread before the main-thread post, so
                    // onActionDone never fires before the update and any sync queueing are done.
                    makeJob(detail)

                    AppDTLab.appExecutors
                            .mainThread()
                            .execute { callback.onActionDone() }
                }
    }

    private fun makeJob(detail: Detail) {
        // The result of updateDetail, not the argument, decides the sync path and supplies the id
        // and payload.
        val order = UpdateDetailHelper.updateDetail(detail)
        if (order.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
            tryNearbySync(order)
        }
    }

    private fun tryNearbySync(detail: Detail) {
        if (SharedPreferenceHelper.isNearbySyncEnabled()) {
            val jsonString = SyncMessageGenerator.getChangePriceMessage(detail)
            // The element is keyed by _id converted with toInt, so the id must be numeric text.
            // Its payload is the change-price JSON built just above. The broadcast that follows
            // signals that a sync is needed.
            SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_CHANGE_PRICE,
                    ConstantsValues.MODE_SYNC_EDIT,
                    detail._id.toInt(),
                    jsonString)
            AppDTLab.sendBroadcastActionNeedSync()
        }
    }
}
