/*
 * Tracks which doctors and orders have unsynced changes, as de-duplicated id sets, plus a
 * full-update flag. Every add sets hasChangesDebt; callers read the ids as fresh list copies and
 * clear them once handled. Requesting a full update, or turning it off, discards the pending
 * per-item ids and sends a broadcast.
 */
package com.quatetia.adtd.adtlab.appCore.utils

import android.content.Intent

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem

class DataCacheHandler {
    /**
     * Set by every add method, but neither clear method nor clearAll resets it, so the owner must
     * reset it.
     */
    var hasChangesDebt: Boolean = false
    private var needFullUpdate : Boolean = false
    private val changesByDoctors = HashSet<String>()
    private val changesByOrders = HashSet<String>()

    fun addDoctorWithChanges(doctorId : String) {
        hasChangesDebt = true
        changesByDoctors.add(doctorId)
    }

    fun existsChangesByDoctors() = changesByDoctors.any()

    fun getDoctorsWithChanges() = changesByDoctors.toMutableList()
    @get:JvmName("doctorsWithChangesOf") val doctorsWithChanges: MutableList<String> get() = getDoctorsWithChanges()

    fun clearDoctorChanges() {
        changesByDoctors.clear()
    }

    fun addOrderWithChanges(orderId : String) {
        hasChangesDebt = true
        changesByOrders.add(orderId)
    }

    fun addOrdersWithChanges(orders: List<ListItem>) {
        hasChangesDebt = true
        orders.forEach {
            // Items that are not orders are skipped, yet the debt flag is set even when the list
            // is empty or holds no orders.
            if (it is OrderItem) changesByOrders.add(it.detail._id)
        }
    }

    fun existsChangesByOrders() = changesByOrders.any()

    fun getOrdersWithChanges() = changesByOrders.toMutableList()
    @get:JvmName("ordersWithChangesOf") val ordersWithChanges: MutableList<String> get() = getOrdersWithChanges()

    fun clearOrdersChanges() {
        changesByOrders.clear()
    }
    fun setFullUpdate(value : Boolean) {
        needFullUpdate = value
        clearDoctorChanges()
        clearOrdersChanges()
        // The broadcast goes out for both true and false.
        AppDTLab.appContext().sendBroadcast(Intent("com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment"))
    }

    fun isNeedFullUpdate() = needFullUpdate
    @get:JvmName("isNeedFullUpdateOf") val isNeedFullUpdate: Boolean get() = isNeedFullUpdate()

    fun clearAll() {
        needFullUpdate = false
        clearDoctorChanges()
        clearOrdersChanges()
    }
}
