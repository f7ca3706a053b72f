/*
 * Saves an edited order on the disk executor and reports the result back on the main thread.
 * makeJob writes either the whole combined group or just the single detail. When nearby sync is
 * on, it then logs each written detail and queues edit-sync entries for default-type details,
 * before broadcasting that sync is needed. The patientEdited field carries the patient-change flag
 * from the worker thread to the callback.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.wasPatientEdited
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

class LocalOrderUpdater(val callback: OrdersRepo.OnOrderSavedCallback) {

    /**
     * Set by makeJob before the main-thread post, so the callback reads the value from this call.
     */
    private var patientEdited : Boolean = false


    fun updateOrder(editedOrder:Detail, oldOrder:Detail){
        AppDTLab.appExecutors.diskIO().execute {
            val order = makeJob(editedOrder, oldOrder)
            AppDTLab.appExecutors.mainThread().execute {
               callback.onOrderSaved(order, patientEdited)
            }
        }
    }


    private fun makeJob(editedOrder: Detail, oldOrder: Detail ): Detail{
        val isSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.getContext())
        if (isSyncEnabled) {
            editedOrder.needSync = 1
        }

        val orders : ArrayList<Detail>
        val order : Detail
        patientEdited = wasPatientEdited(editedOrder, oldOrder)

        // Only a combined order whose patient changed fans out to every detail in its group. For
        // example, isCombined 1 with an unchanged patient takes the single-detail branch.
        if (editedOrder.isCombined == 1 && patientEdited){
            //updates is executed inner this class
            orders = UpdateDetailHelper.updateOrders(editedOrder)
            order = editedOrder
        } else{
            order = UpdateDetailHelper.updateDetail(editedOrder)
            orders = ArrayList<Detail>()
            orders.add(order)
        }

        if (isSyncEnabled){
            for (orderItem in orders){
                Util.newActionLog(
                    "Edited order",
                    orderItem._id.toInt(),
                    "WifiSyncRunning (Edit Order without sync)",
                    if (SessionProvider.getInstance().isAdminUser) 1 else 0,
                    -1
                )
                // A sync entry is queued only for default-type details, and only when
                // isDetailWasSynced returns true.
                if (orderItem.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
                    if (isDetailWasSynced(orderItem._id)) {
                        SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_EDIT_DETAIL, ConstantsValues.MODE_SYNC_EDIT, orderItem._id.toInt(), orderItem._id)
                    }
                }
            }
            AppDTLab.sendBroadcastActionNeedSync()
        }
        return order
    }

    private fun isDetailWasSynced(detailId: String) : Boolean {
        // True when the need-sync record found for this id has _id 0; a null lookup result throws
        // here.
        return NeedSyncElsDataSource.getInstance().getNeedSyncDetailById(detailId)!!._id == 0
    }
}
