/*
 * Holds a created Detail and hands it to the fragment part's listener through onDetailCreated.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment

import com.quatetia.adtd.adtlab.appCore.models.Detail

class OrderDetailsCreatedNotifier(private val part: DetailAddFragmentPart3, private val newDetail: Detail) {

    fun notifyCreated() {
        part.listener.onDetailCreated(newDetail)
    }

}
