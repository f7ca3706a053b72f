/*
 * Saves an edited order. When its patient data changed and it belongs to a combined group, it also
 * copies that patient data into every other order of the group and saves those too. The edited
 * order is queued first and the group members follow it; saves run one at a time from ordersList.
 * When the queue empties, callback.onOrderSaved receives the edited order and whether the patient
 * was edited. A failure reports onFailure and stops the chain.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.wasPatientEdited
import com.quatetia.adtd.adtlab.firebase.models.OrderF

class FirebaseOrderUpdater(val callback: OrdersRepo.OnOrderSavedCallback) : FirebaseOrdersSaver() {

    companion object {
        const val TAG = "FirebaseOrderUpdater"
    }

    /**
     * Set on the first onDetailsLoaded delivery and never cleared here, so later deliveries on
     * this instance are ignored and the group is processed only once.
     */
    var callbackBlocker = false

    /**
     * Assigned at the start of the public updateOrder, before any save can finish and the private
     * updateOrder reads it.
     */
    private lateinit var order: Detail
    private var wasPatientEdited = false

    var ordersList = ArrayList<Detail>()

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// FirebaseSaver ////////////////////////////
    /////////////////////////////////////////////////////////////////////

    override fun onOrderSaved() {
        ordersList.removeAt(0)
        updateOrder()
    }

    override fun onFailureSaving() {
        Log.v(TAG, "onFailureSaving")
        callback.onFailure()
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Public ////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    fun updateOrder(editedOrder: Detail, oldOrder: Detail) {

        Log.v(TAG, "updateOrder")

        order = editedOrder
        wasPatientEdited = wasPatientEdited(editedOrder, oldOrder)

        ordersList.add(editedOrder)

        if (editedOrder.isCombined == 1 && wasPatientEdited) {
            OrdersRepo.instance.getOrdersByCombinedId(editedOrder.combinedDetailId,
                    object : OrdersRepo.OnDetailsLoadedCallback {
                        override fun onDetailsLoaded(detailList: List<Detail>) {
                            if (!callbackBlocker) {
                                callbackBlocker = true
                                processOrders(editedOrder, detailList)
                                updateOrder()
                            }
                        }
                    })
        } else {
            updateOrder()
        }
    }

    private fun processOrders(editedOrder: Detail, combinedOrders: List<Detail>) {
        // The edited order is skipped by _id because it already sits at the head of the queue; for
        // example, a group [a, b, c] with b edited gives the queue [b, a, c].
        combinedOrders.forEach { detail ->
            if (detail._id != editedOrder._id) {
                detail.patientSoname = editedOrder.patientSoname
                detail.patientGander = editedOrder.patientGander
                detail.patientAge = editedOrder.patientAge
                ordersList.add(detail)
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Private //////////////////////////////
    /////////////////////////////////////////////////////////////////////

    private fun updateOrder() {
        if (ordersList.isNotEmpty()) {
            updateNextOrder(ordersList.first())
        } else {
            callback.onOrderSaved(order, wasPatientEdited)
        }
    }

    private fun updateNextOrder(detail: Detail) {
        Log.v(TAG, "updateNextOrder")
        saveOrderChanges(OrderF(detail))
    }

}
