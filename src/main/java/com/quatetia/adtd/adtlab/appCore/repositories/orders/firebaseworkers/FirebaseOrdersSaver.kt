/*
 * Base for workers that write orders one at a time. saveOrderChanges overwrites the order's node
 * under the session's orders reference, and subclasses react through the two abstract hooks.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider

abstract class FirebaseOrdersSaver {
    companion object {
        const val TAG = "FirebaseOrdersSaver"
    }

    abstract fun onOrderSaved()
    abstract fun onFailureSaving()

    protected fun saveOrderChanges(order: OrderF) {
        Log.v(TAG, "saveOrderChanges = $order")
        val session = SessionProvider.instance
        val ordersReference = session.ordersRef
        // An order with an empty firebaseRef has no node to write, so it fails without touching
        // the database. Otherwise onOrderSaved is called as soon as the write is issued, not when
        // it completes. onFailureSaving may still follow asynchronously.
        if (order.firebaseRef.isNotEmpty()) {
            ordersReference.child(order.firebaseRef).setValue(order)
                .addOnFailureListener {
                    onFailureSaving()
                }
            AppDTLab.dataChanges.addOrderWithChanges(order.id)
            onOrderSaved()
        } else {
            onFailureSaving()
        }
    }

}
