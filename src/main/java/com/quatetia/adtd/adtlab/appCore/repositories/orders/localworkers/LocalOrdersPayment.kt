/*
 * Applies a batch of payments, given as a map from detail to amount, on the disk executor and then
 * reports completion on the main thread. PaymentHelper processes each detail, and the result is
 * written to the regular or the temporary details store according to its resulting type. When
 * nearby sync is on, temporary details are then removed from the same map. If any entries remain,
 * a payment sync element is queued and a need-sync broadcast is sent.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.localworkers

import android.content.Intent

import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentHelper
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

/**
 * The map is held by reference, so pruning during sync removes temporary-detail entries from the
 * caller's own map.
 */
class LocalOrdersPayment(private val cashMap: HashMap<Detail, Double>,
                         private val modePayment: Int,
                         private val callback: OrdersRepo.OnActionDoneCallback){

    /**
     * Both flags are read once at construction, so a later change of user or sync setting does not
     * affect an already built payment.
     */
    private val isAdmin: Boolean = SessionProvider.getInstance().isAdminUser
    private val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()

    fun makePayment() {
        AppDTLab.getAppExecutors().diskIO().execute({
            makeJob()
            AppDTLab.getAppExecutors().mainThread().execute({
                callback.onActionDone()
            })
        })
    }

    private fun makeJob() {
        // An empty map causes no writes and no sync, but makePayment still fires the callback
        // afterwards.
        if (cashMap.isNotEmpty()) {
            val mDetailsDataSource = DetailsDataSource.getInstance()
            val mSubmitDetailsDataSource = TempDetailsForConfirmingDataSource.getInstance()
            for ((detail, price) in cashMap) {
                val payedDetail = PaymentHelper.paymentDetail(isAdmin, detail, price, modePayment)
                if (payedDetail.typeDetail == ConstantsValues.DEFAULT_DETAIL) {
                    Log.e("Payed", "detail = $payedDetail")
                    mDetailsDataSource.updateDetail(payedDetail)
                } else {
                    mSubmitDetailsDataSource.updateDetail(payedDetail)
                }
            }
            syncPayment()
        }
    }

    private fun syncPayment() {
        // Because of the && order, the map is pruned only when nearby sync is enabled. Nothing is
        // queued when every entry was a temporary detail.
        if (isNearbySyncEnabled && resolvedNotSyncedOrders(cashMap)) {
            if (isAdmin) {
                // Admin payments pass the admin flag and payment mode to the message generator.
                // Other users send only the map, under the multiple-payment type.
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PAYMENT, ConstantsValues.MODE_SYNC_EDIT, 0, SyncMessageGenerator.getPaymentMessage(cashMap, isAdmin, modePayment))
            } else {
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT, ConstantsValues.MODE_SYNC_EDIT, 0, SyncMessageGenerator.getPaymentMessage(cashMap))
            }
            sendBroadcastActionNeedSync()
        }
    }

    private fun sendBroadcastActionNeedSync() {
        val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
        intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
        AppDTLab.appContext().sendBroadcast(intent)
    }

    // Drops details of type 1 from the map; returns whether anything is left to sync.
    private fun resolvedNotSyncedOrders(cashMap: HashMap<Detail, Double>): Boolean {
        val keys = ArrayList<Detail>()
        for ((detail) in cashMap) {
            // Keys are collected first and removed in a second loop, because removing from a
            // HashMap while iterating over it throws ConcurrentModificationException.
            if (detail.typeDetail == ConstantsValues.TEMP_DETAIL) {
                keys.add(detail)
            }
        }
        for (detail in keys) {
            cashMap.remove(detail)
        }
        return cashMap.isNotEmpty()
    }
}
