/*
 * Stores a new order off the main thread, then calls the callback on the main thread. The doctor's
 * rating is bumped first. The order then goes to DetailsDataSource on the main device or to
 * TempDetailsForConfirmingDataSource otherwise. When nearby sync is enabled, the stored Detail
 * drives the sync step: only the main device queues a create element, but every device broadcasts
 * that sync is needed.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper

class LocalOrderCreator(private val callback: OrdersRepo.OnActionDoneCallback) {

    fun createOrder(order: Detail) {
        AppDTLab.appExecutors
                .diskIO()
                .execute {
                    makeJob(order)

                    AppDTLab.appExecutors
                            .mainThread()
                            .execute { callback.onActionDone() }
                }
    }

    private fun makeJob(detail: Detail) {
        val nearbySync = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.context)

        // This runs before the save, for every created order on any device.
        DoctorsDataSource.getInstance().setPlus1Rating(detail.doctor, false)

        // The object returned by createOrder is used from here on, so sync sees the stored record
        // rather than the input.
        var newDetail: Detail
        val isMainDevice = SharedPreferenceHelper.isMainDevice()
        if (isMainDevice) {
            if (nearbySync) {
                // The flag is set only on the main-device path and before createOrder, so it is
                // persisted with the new row.
                detail.needSync = 1
            }
            newDetail = DetailsDataSource.getInstance().createOrder(detail)
        } else {
            newDetail = TempDetailsForConfirmingDataSource.getInstance().createOrder(detail)
        }

        if (nearbySync) {
            tryNearbySync(newDetail, isMainDevice)
        }
    }

    private fun tryNearbySync(newDetail: Detail, isMainDevice: Boolean) {
        Log.e(TAG, "isMainDevice = $isMainDevice")
        if (isMainDevice) {
            // The created _id becomes both the Int key and the payload, so it must parse as an
            // integer.
            SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_CREATE_DETAIL,
                    ConstantsValues.MODE_SYNC_CREATE,
                    newDetail._id.toInt(),
                    newDetail._id)
        }
        Log.e(TAG, "AppDTLab.haveSyncPossibility = true")
        // This runs whether or not an element was queued, so non-main devices still signal that
        // sync is needed.
        AppDTLab.sendBroadcastActionNeedSync()
    }

    companion object {
        const val TAG = "LocalOrderCreator"
    }
}
