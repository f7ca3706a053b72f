/*
 * Deferred action that uploads one data element as an order; the cast throws if the element is not
 * a Detail.
 */
package com.quatetia.adtd.adtlab.appCore.service

import com.quatetia.adtd.adtlab.appCore.models.Detail

class UploadOrderAction(val service: FirebaseMigrationService, val element: FirebaseMigrationService.DataElement) : () -> Unit {
    override fun invoke() {
        service.uploadOrder(element.element as Detail)
    }
}
