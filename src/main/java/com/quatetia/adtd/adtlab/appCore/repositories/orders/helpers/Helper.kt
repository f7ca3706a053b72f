/*
 * Turns lists of Firebase order records into Detail models or display items, sums their prices and
 * outstanding amounts, and narrows them by user role, by a statistics selection, or by merging two
 * lists on firebaseRef. Each top-level function has a matching extension form that simply
 * delegates to it. The extension forms carry @JvmName because an extension compiles to a static
 * method taking the receiver as its first parameter, which would otherwise have the same JVM
 * signature as the plain function.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers

import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticSelection
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.firebase.models.OrderF
import com.quatetia.adtd.adtlab.session.SessionProvider

/**
 * Each order is wrapped in a Detail and passed to OrderVisualiser.makeOrderItem with a second
 * argument of 0. The output keeps the input order, and an empty input gives an empty list.
 */
fun processOrders(ordersList: List<OrderF>): List<ListItem> {
    val orderItems = mutableListOf<ListItem>()
    for (order in ordersList) {
        orderItems.add(OrderVisualiser.makeOrderItem(Detail(order), 0))
    }

    return orderItems
}
@JvmName("processOrdersOf") fun List<OrderF>.processOrders(): List<ListItem> = processOrders(this)

fun retrieveDetails(orders: List<OrderF>): ArrayList<Detail> {
    val details = arrayListOf<Detail>()
    for (order in orders) {
        details.add(Detail(order))
    }
    return details
}
@JvmName("retrieveDetailsOf") fun List<OrderF>.retrieveDetails(): ArrayList<Detail> = retrieveDetails(this)

/**
 * Sums price over all orders, and an empty list gives 0.0. The log line prints the whole list on
 * every call.
 */
fun countActualWorks(orders: List<OrderF>): Double {

    Log.e("countActualWorks", "countActualWorks orders = $orders")

    var actualWorks = 0.0
    for (order in orders) {
        actualWorks += order.price
    }
    return actualWorks
}
@JvmName("countActualWorksOf") fun List<OrderF>.countActualWorks(): Double = countActualWorks(this)

/**
 * Sums price minus prepaidAmount per order. For example, orders of 100 with 30 prepaid and 50 with
 * 50 prepaid give 70. An order prepaid above its price lowers the total.
 */
fun countDebt(orders: ArrayList<OrderF>): Double {

    var debt = 0.0
    for (order in orders) {
        val diff = order.price - order.prepaidAmount
        debt += diff
    }
    return debt
}
@JvmName("countDebtOf") fun ArrayList<OrderF>.countDebt(): Double = countDebt(this)

fun filterOrdersByDay(launchFromNotification: Boolean, orders: List<OrderF>): List<OrderF> {

    // If the notification flag is true, or the session user is an admin or moderator, every order
    // passes. Otherwise only orders whose technician equals the current technician id are kept.
    // The session is read once per order.
    return orders.filter { launchFromNotification || SessionProvider.getInstance().isAdminOrModeratorUser || (it.technician == SessionProvider.getInstance().currentTechnicianId) }
}

/**
 * Keeps all fitItems, duplicates included, then appends each submit order whose firebaseRef is not
 * already present (OrderF has no value equals, and both queries load their own copies).
 */
fun distinctOrders(fitItems: List<OrderF>, submitItems: List<OrderF>): List<OrderF> {
    val list = mutableListOf<OrderF>()
    list.addAll(fitItems)
    for (order in submitItems) {
        if (list.none { it.firebaseRef == order.firebaseRef }) {
            list.add(order)
        }
    }
    return list
}
@JvmName("distinctOrdersOf") fun List<OrderF>.distinctOrders(submitItems: List<OrderF>): List<OrderF> = distinctOrders(this, submitItems)

/**
 * An empty id means no filter. The doctor filter applies on its own. The other three are
 * exclusive, with technician checked first, then cast, then cadCam. For example, with both
 * technicianId and castId set, only the technician filter runs.
 */
fun filterOrdersBySelection(selection: StatisticSelection, orders: ArrayList<OrderF>): List<OrderF> {
    var list: List<OrderF> = orders
    if (selection.doctorId.isNotEmpty()) {
        list = list.filter { it.doctor == selection.doctorId }
    }
    if (selection.technicianId.isNotEmpty()) {
        list = list.filter { it.technician == selection.technicianId }
    } else if (selection.castId.isNotEmpty()) {
        list = list.filter { it.caster == selection.castId }
    } else if (selection.cadCamId.isNotEmpty()) {
        list = list.filter { it.cadCam == selection.cadCamId }
    }
    return list
}
