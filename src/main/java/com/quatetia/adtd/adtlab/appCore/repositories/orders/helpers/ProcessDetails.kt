/*
 * Converts Detail models into list items through OrderVisualiser.makeOrderItem with a second
 * argument of 0, keeping the input order. The extension form's JvmName keeps its JVM signature
 * apart from the plain function's.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers

import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser

fun processDetails(detailsList: List<Detail>): List<ListItem> {
    val orderItems = mutableListOf<ListItem>()
    for (detail in detailsList) {
        orderItems.add(OrderVisualiser.makeOrderItem(detail, 0))
    }

    return orderItems
}
@JvmName("processDetailsOf") fun List<Detail>.processDetails(): List<ListItem> = processDetails(this)
