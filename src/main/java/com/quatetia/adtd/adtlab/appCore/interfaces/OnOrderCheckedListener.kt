/*
 * Callback that reports the integer position of an order that was checked.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces

interface OnOrderCheckedListener {

    fun onOrderChecked(position: Int)
}
