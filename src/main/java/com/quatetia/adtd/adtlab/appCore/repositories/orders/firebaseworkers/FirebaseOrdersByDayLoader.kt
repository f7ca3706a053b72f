/*
 * Loads the orders for one day with two single-shot Realtime Database reads, one ranged on fitDate
 * and one on submitDate, and merges the results. loadOrdersByDay builds both queries and chains
 * them, so the submitDate read starts only after the fitDate read reports. The merged list then
 * goes to whichever callbacks were supplied. loadOrders turns each snapshot into filtered
 * ListItems, and processItems drops duplicates. The launchFromNotification field is written before
 * the reads start and read inside every listener, so it sets the visibility filter for that call.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.firebaseworkers

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.processDetails
import com.quatetia.adtd.adtlab.appCore.utils.optional.getDayBounds
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseOrdersByDayLoader(
    val callback: OrdersRepo.OnOrdersLoadedCallback? = null,
    val countCallback: OrdersRepo.OnOrdersCountCallback? = null
) {
    /**
     * Each loadOrdersByDay call overwrites this. When it is true, the technician check in
     * loadOrders is bypassed and every enabled order is kept.
     */
    internal var launchFromNotification = false

    fun loadOrdersByDay(dateTimeMillis: Long, launchFromNotification: Boolean) {
        this.launchFromNotification = launchFromNotification
        val interval = getDayBounds(dateTimeMillis)

        val session = SessionProvider.instance
        val ordersReference = session.ordersRef
        // The day bounds are in milliseconds, but the stored dates are compared in seconds. For
        // example, a start of 1_700_000_000_000 ms becomes 1.7E9 as a Double. startAt and endAt
        // are both inclusive.
        val ordersFirstReference = ordersReference.orderByChild("fitDate")
            .startAt((interval.first / 1000).toDouble())
            .endAt((interval.second / 1000).toDouble())
        val ordersSecondReference = ordersReference.orderByChild("submitDate")
            .startAt((interval.first / 1000).toDouble())
            .endAt((interval.second / 1000).toDouble())

        // Nesting puts fit-date items first in the merged list. Each step always receives a list,
        // which is empty on error or cancel, so the callbacks still fire.
        loadOrders(ordersFirstReference) { fitItems ->
            loadOrders(ordersSecondReference) { submitItems ->
                processItems(fitItems, submitItems) { resultItems ->
                    callback?.onOrdersLoaded(resultItems)
                    countCallback?.onOrdersCountLoaded(resultItems.size)
                }
            }
        }
    }

    fun loadOrdersCountByDay(dateTimeMillis: Long) {
        // This runs the full load, so onOrdersLoaded also fires if that callback was given. The
        // count is the size of the merged list.
        loadOrdersByDay(dateTimeMillis, false)
    }

    private fun loadOrders(orderSelectionRef: Query, onActionDone: (List<ListItem>) -> Unit) {
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    val details: MutableList<Detail> = arrayListOf()
                    dataSnapshot.children.forEach {
                        Log.e("FirebaseOrdersLoader", "DataSnapshot = $it")
                        val orderF: OrderF? = it.getValue(OrderF::class.java)
                        // Null or disabled entries are skipped. Other orders are kept on a
                        // notification launch, for admin or moderator users, or when their
                        // technician matches the current technician.
                        if (orderF != null && orderF.enabled) {
                            if (launchFromNotification || SessionProvider.instance.isAdminOrModeratorUser() || orderF.technician == SessionProvider.instance.currentTechnicianId) {
                                details.add(Detail(orderF))
                            }
                        }
                        Log.e("FirebaseOrdersLoader", "orderF = $orderF")
                    }
                    onActionDone(processDetails(details))
                } catch (e: Exception) {
                    // Any exception discards this query's results. An empty list is passed on
                    // instead, so the outer chain still completes.
                    e.printStackTrace()
                    onActionDone(arrayListOf())
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read counts as empty, so the other query's results are still
                // delivered.
                onActionDone(arrayListOf())
                Log.w("FirebaseOrdersLoader", "Failed to read value.", error.toException())
            }
        }
        // addListenerForSingleValueEvent reads once and then detaches, so onActionDone runs once
        // per query.
        orderSelectionRef.addListenerForSingleValueEvent(postListener)
    }

    private fun processItems(
        fitItems: List<ListItem>,
        submitItems: List<ListItem>,
        onActionDone: (List<ListItem>) -> Unit
    ) {
        val resultItems: MutableList<ListItem> = arrayListOf()
        // Duplicates are found through ListItem equality. An order matched by both dates appears
        // once, at its fit-date position.
        for (item: ListItem in fitItems) {
            if (!resultItems.contains(item))
                resultItems.add(item)
        }
        for (item: ListItem in submitItems) {
            if (!resultItems.contains(item))
                resultItems.add(item)
        }
        onActionDone(resultItems)
    }

}
