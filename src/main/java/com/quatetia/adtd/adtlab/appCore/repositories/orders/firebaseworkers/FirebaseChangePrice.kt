/*
 * Saves a single Detail as an OrderF through the inherited saveOrderChanges and passes the outcome
 * to the repository callback: onActionDone on success, onFailure otherwise.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF

class FirebaseChangePrice(private val callback: OrdersRepo.OnActionDoneCallback) : FirebaseOrdersSaver() {

    override fun onOrderSaved() {
        callback.onActionDone()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    fun changePrice(detail: Detail) = saveOrderChanges(OrderF(detail))
}
