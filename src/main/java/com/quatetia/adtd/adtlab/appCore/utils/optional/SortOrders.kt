package com.quatetia.adtd.adtlab.appCore.utils.optional

import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import java.util.ArrayList

/**
 * Sorts orders and transforms them to view items
 *
 * @param list a list of *Combined* (!) orders
 */
fun sortOrders(list: List<Detail>, isInterimStagesNeedFilter: Boolean = false): ArrayList<ListItem> {
    val currentItems = ArrayList<ListItem>()
    // Combined orders are grouped by id first, then ordered by sortId. sortBy is stable, so equal
    // sortIds keep the order from sortCombinedOrdersById.
    val details = OrderVisualiser.sortCombinedOrdersById(list)
    details.sortBy { it.sortId }
    Log.d("OrdersListLoader", "Final Sorted details:")
    details.forEach {
        val item = OrderVisualiser.makeOrderItem(it, 0L)
        // drop interim stages when filtering is requested
        if (isInterimStagesNeedFilter) {
            if (!item.isInterimStage()) {
                currentItems.add(item)
            }
        } else {
            currentItems.add(item)
        }
    }
    return currentItems
}
