/*
 * Turns the OrderItem entries of a mixed list into OrderF records and saves them one after
 * another. ordersList works as a queue. Each successful save drops its head and starts the next
 * one. When the queue empties, the callback gets onActionDone. The first failure reports onFailure
 * and stops the chain, leaving the remaining entries in the list.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF

class FirebaseOrderColorSaver(private val callback: OrdersRepo.OnActionDoneCallback) : FirebaseOrdersSaver() {

    /**
     * Holds the pending saves, head first; the head is the order currently being written.
     */
    private var ordersList = ArrayList<OrderF>()

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// FirebaseSaver ////////////////////////////
    /////////////////////////////////////////////////////////////////////

    override fun onOrderSaved() {
        // The just-saved head must be removed before continuing, or updateOrder would pick the
        // same order again and save it without end.
        ordersList.removeAt(0)
        updateOrder()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }


    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Public ////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    fun colorOrders(details: List<ListItem>) {

        // Entries that are not OrderItem are skipped, so a list with none of them finishes at once
        // with onActionDone.
        details.forEach { listItem ->
            if (listItem is OrderItem) {
                ordersList.add(OrderF(listItem.detail))
            }
        }

        updateOrder()
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Private //////////////////////////////
    /////////////////////////////////////////////////////////////////////

    private fun updateOrder() {
        if (ordersList.isNotEmpty())
            updateNextOrder(ordersList.first())
        else
            callback.onActionDone()
    }

    private fun updateNextOrder(order: OrderF) = saveOrderChanges(order)

}
