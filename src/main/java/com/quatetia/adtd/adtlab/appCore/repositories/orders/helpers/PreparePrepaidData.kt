/*
 * Builds a map from each unpaid Detail to its share of one payment. Orders already marked payed
 * are skipped.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers

import com.quatetia.adtd.adtlab.appCore.models.Detail
import kotlin.math.abs

// Spreads the paid amount over the unpaid orders in list order.
fun preparePrepaidData(orders: ArrayList<Detail>, price: Double): HashMap<Detail, Double> {

    var leftoverPrice = price
    val paymentMap = hashMapOf<Detail, Double>()
    val limit = 0.0001

    for (order in orders) {
        if (!order.isStatusPayed) {
            // Each order takes the smaller of the leftover and its endPrice. For example, a
            // payment of 150 over endPrices 100 and 80 gives 100, then 50, and later orders get 0.
            val pay = if (leftoverPrice >= order.endPrice) {
                order.endPrice
            } else {
                leftoverPrice
            }
            leftoverPrice -= pay
            // Near-zero shares are dropped, so orders reached after the money runs out get no
            // entry.
            if (abs(pay) > limit) {
                paymentMap[order] = pay
            }
        }
    }
    return paymentMap
}
