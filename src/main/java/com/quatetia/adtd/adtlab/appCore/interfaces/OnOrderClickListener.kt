/*
 * Callback that hands over the Detail of a clicked order.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces

import com.quatetia.adtd.adtlab.appCore.models.Detail

interface OnOrderClickListener {

    fun onOrderClicked(detail: Detail)
}
