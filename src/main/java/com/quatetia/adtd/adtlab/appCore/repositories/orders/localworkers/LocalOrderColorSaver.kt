/*
 * Writes back the Detail of each order list item off the main thread, then calls the callback on
 * the main thread. Entries that are not OrderItem are ignored. DEFAULT_DETAIL orders go to
 * DetailsDataSource and all other types go to TempDetailsForConfirmingDataSource, each as a single
 * batch update. When nearby sync is enabled, the default orders are flagged with needSync and
 * considered for sync before the database writes.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper

class LocalOrderColorSaver(private val callback: OrdersRepo.OnActionDoneCallback) {

    fun colorOrders(items: List<ListItem>) {
        AppDTLab.appExecutors
                .diskIO()
                .execute {
                    makeJob(items)

                    AppDTLab.appExecutors
                            .mainThread()
                            .execute { callback.onActionDone() }
                }
    }

    private fun makeJob(items: List<ListItem>) {
        // Reading the preference once keeps the flagging and the later queueing loop consistent
        // across the whole batch.
        val nearbySync = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.context)

        val ordersToUpdate = arrayListOf<Detail>()
        val prepareOrdersToUpdate = arrayListOf<Detail>()

        for (detail in items) {
            if (detail is OrderItem) {
                val order = detail.detail
                if (order.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
                    if (nearbySync) {
                        // The flag is set before the batch update, so it is stored together with
                        // the order.
                        order.needSync = 1
                    }
                    ordersToUpdate.add(order)
                } else {
                    // Orders of any other type get neither the sync flag nor a sync element.
                    prepareOrdersToUpdate.add(order)
                }
            }
        }

        // Sync elements are queued before either data source is written.
        for (detail in ordersToUpdate) {
            if (nearbySync) {
                tryNearbySync(detail)
            }
        }

        DetailsDataSource.getInstance().updateDetails(ordersToUpdate)
        TempDetailsForConfirmingDataSource.getInstance().updateDetails(prepareOrdersToUpdate)
    }

    private fun isOrderWasSynced(id: String): Boolean {
        return NeedSyncElsDataSource.getInstance().isOrderWasSynced(id)
    }

    private fun tryNearbySync(detail: Detail) {
        // Only orders that NeedSyncElsDataSource reports as already synced get an edit element,
        // with _id used both as the Int key and as the payload. haveSyncPossibility is set for
        // every order passed in, even when nothing is queued.
        if (isOrderWasSynced(detail._id)) {
            SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_EDIT_DETAIL,
                    ConstantsValues.MODE_SYNC_EDIT,
                    detail._id.toInt(),
                    detail._id)
        }
        AppDTLab.haveSyncPossibility = true
    }
}
