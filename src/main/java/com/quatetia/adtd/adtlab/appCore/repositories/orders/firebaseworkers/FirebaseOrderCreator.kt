/*
 * Creates a new order in two asynchronous steps. First, a database transaction reserves the next
 * sequential order number from a counter under the technician's user node. Then a push key is
 * generated for the order's own node, and the order is saved through the inherited
 * saveOrderChanges. A failed transaction, a missing key or a failed save all end in
 * callback.onFailure; only a completed save gives onActionDone.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseOrderCreator(private val callback: OrdersRepo.OnActionDoneCallback) : FirebaseOrdersSaver() {

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// FirebaseSaver ////////////////////////////
    /////////////////////////////////////////////////////////////////////

    override fun onOrderSaved() {
        callback.onActionDone()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    ////////////////////////////////////////////////////////////////////
    ///////////////////////////// Public ////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    fun createOrder(detail: Detail) {
        // Everything below runs inside the transaction's completion, so nothing is built or saved
        // unless an order number was obtained.
        receiveOrderId { nextOrderId ->

            val newOrder = OrderF(detail)
            newOrder.id = nextOrderId
            Log.v(TAG, "createOrder New order = $newOrder")
            // push().key only generates a unique child key locally; this call writes no data.
            val key = SessionProvider.instance.ordersRef.push().key

            if (key != null) {
                // The doctor's rating is raised only once both an order number and a key exist,
                // before the save itself is attempted.
                DoctorRepo.instance.increaseDoctorRating(newOrder.doctor)
                newOrder.firebaseRef = key
                saveOrderChanges(newOrder)
            } else onFailureSaving()
        }
    }

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// Private //////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    // Increments the technician's "lastOrderId" counter in a transaction and hands over the new value
    private fun receiveOrderId(onReceiveIdAction: (String) -> Unit) {
        val lastOrderIdRef = SessionProvider.instance.usersRef
                .child(SessionProvider.instance.masterTechnicianRef)
                .child("lastOrderId")

        lastOrderIdRef.runTransaction(object : Transaction.Handler {
            override fun doTransaction(mutableData: MutableData): Transaction.Result {
                val lastId = mutableData.getValue(Int::class.java)
                // A missing counter starts at 1; otherwise one is added, so a stored 41 becomes
                // 42. Firebase may run this block several times under contention, so it only
                // touches mutableData.
                mutableData.value = lastId?.let { (it + 1) } ?: 1
                return Transaction.success(mutableData)
            }

            override fun onComplete(databaseError: DatabaseError?, b: Boolean,
                                    dataSnapshot: DataSnapshot?) {
                val newId = dataSnapshot?.getValue(Int::class.java)

                // Success needs no error and a readable Int in the snapshot; the committed flag b
                // is not checked.
                if (databaseError == null && newId != null) {
                    onReceiveIdAction(newId.toString())
                } else {
                    Log.v(TAG, "postTransaction:onComplete:" + databaseError)
                    onFailureSaving()
                }
            }
        })
    }
}
