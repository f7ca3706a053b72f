/*
 * Hides a batch of orders by setting each one's visible flag to 0 and saving them one at a time
 * through the inherited saveOrderChanges; no records are removed. ordersList acts as a queue. Each
 * success drops its head and saves the next detail. An empty queue reports onActionDone, and any
 * failure reports onFailure and halts.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF

class FirebaseOrderDeleter(val callback: OrdersRepo.OnActionDoneCallback) : FirebaseOrdersSaver() {

    companion object {
        const val TAG = "FirebaseOrderDeleter"
    }

    var ordersList = ArrayList<Detail>()

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// FirebaseSaver ////////////////////////////
    /////////////////////////////////////////////////////////////////////
    override fun onOrderSaved() {
        // The saved head is dropped first so that updateOrder moves on to the next detail instead
        // of saving the same one again.
        ordersList.removeAt(0)
        updateOrder()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Public ////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    fun deleteOrders(orders: ArrayList<OrderItem>) {

        // The flag is changed on the caller's own Detail objects, so they show visible = 0 whether
        // or not the save later succeeds.
        orders.forEach { item ->
            item.detail.visible = 0
            ordersList.add(item.detail)
        }

        updateOrder()
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Private //////////////////////////////
    /////////////////////////////////////////////////////////////////////

    private fun updateOrder() {
        if (ordersList.isNotEmpty()) {
            updateNextOrder(ordersList.first())
        } else {
            callback.onActionDone()
        }
    }

    private fun updateNextOrder(detail: Detail) =
            saveOrderChanges(OrderF(detail))
}
