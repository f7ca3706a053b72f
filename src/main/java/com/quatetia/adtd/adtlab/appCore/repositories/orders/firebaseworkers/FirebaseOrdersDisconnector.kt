/*
 * Takes the given orders out of their group by clearing groupId, isGroup and isGroupMaster. It
 * then saves them one at a time: save the head, drop it in onOrderSaved, repeat. onActionDone
 * fires once the queue is empty, and at once for an empty input. A failed save reports onFailure.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF

class FirebaseOrdersDisconnector(private val callback: OrdersRepo.OnActionDoneCallback) :
    FirebaseOrdersSaver() {

    private var ordersList: ArrayList<OrderF> = arrayListOf()

    override fun onOrderSaved() {
        ordersList.removeAt(0)
        updateOrder()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun disconnectOrders(details: ArrayList<Detail>) {
        for (detail: Detail in details) {
            val order = OrderF(detail)
            order.groupId = ""
            order.isGroup = false
            order.isGroupMaster = false
            ordersList.add(order)
        }
        updateOrder()
    }

    private fun updateOrder() {
        if (ordersList.isNotEmpty()) {
            updateNextOrder(ordersList.first())
        } else {
            callback.onActionDone()
        }
    }

    private fun updateNextOrder(order: OrderF) {
        saveOrderChanges(order)
    }
}
