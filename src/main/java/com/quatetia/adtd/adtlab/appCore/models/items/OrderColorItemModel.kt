/*
 * Data holder wrapping a single mutable color int for an order.
 */
package com.quatetia.adtd.adtlab.appCore.models.items

data class OrderColorItemModel(var color: Int)
