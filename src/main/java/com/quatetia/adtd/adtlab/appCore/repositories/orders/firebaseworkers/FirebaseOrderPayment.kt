/*
 * Records payments for several orders. Each Detail is paired with its cash amount and passed
 * through PaymentHelper.paymentDetail together with the payment mode and the session's admin flag.
 * The resulting Detail is saved as an OrderF. Saves run one at a time from cashList, and each
 * success removes the head and starts the next. An empty queue reports onActionDone, and a failure
 * reports onFailure and stops.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentHelper
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseOrderPayment(private val cashMap: HashMap<Detail, Double>,
                           private val modePayment: Int,
                           val callback: OrdersRepo.OnActionDoneCallback) : FirebaseOrdersSaver() {

    /**
     * Queue of (amount, detail) pairs built from cashMap; its head is the payment currently being
     * saved.
     */
    private val cashList = ArrayList<Pair<Double, Detail>>()

    /////////////////////////////////////////////////////////////////////
    ////////////////////////// FirebaseSaver ////////////////////////////
    /////////////////////////////////////////////////////////////////////

    override fun onOrderSaved() {
        cashList.removeAt(0)
        updateOrders()
    }

    override fun onFailureSaving() {
        callback.onFailure()
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Public ////////////////////////////////
    /////////////////////////////////////////////////////////////////////

    fun makePayment() {
        if (cashMap.isNotEmpty()) {
            // HashMap iteration order is unspecified, so the order of the saves does not follow
            // the order in which entries were put into the map.
            for ((detail, cash) in cashMap) {
                cashList.add(Pair(cash, detail))
            }
        }
        updateOrders()
    }

    /////////////////////////////////////////////////////////////////////
    ///////////////////////////// Private //////////////////////////////
    /////////////////////////////////////////////////////////////////////

    private fun updateOrders() {
        if (cashList.isNotEmpty()) {
            updateNextOrder(cashList.first())
        } else {
            callback.onActionDone()
        }
    }

    private fun updateNextOrder(cashPair: Pair<Double, Detail>) {

        // The admin flag is read again for every order, at the moment its save starts.
        val isAdmin = SessionProvider.instance.isAdminUser
        val detail =
                PaymentHelper.paymentDetail(isAdmin, cashPair.second, cashPair.first, modePayment)
        saveOrderChanges(OrderF(detail))
    }
}
