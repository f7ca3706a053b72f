/*
 * Callback with no arguments, fired when an add-order action is clicked.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces

interface OnAddOrderClickListener {

    fun onAddOrderClicked()
}
