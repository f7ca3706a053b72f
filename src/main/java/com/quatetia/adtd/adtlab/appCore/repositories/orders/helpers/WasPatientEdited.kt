/*
 * Reports whether patientSoname, patientGander or patientAge differ between two Detail versions.
 * The text fields are trimmed first, so edits that only change whitespace return false.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers

import com.quatetia.adtd.adtlab.appCore.models.Detail

fun wasPatientEdited(newOrder: Detail, oldOrder: Detail): Boolean {
    if (newOrder.patientSoname.trim() != oldOrder.patientSoname.trim()) {
        return true
    } else if (newOrder.patientGander.trim() != oldOrder.patientGander.trim()
        || newOrder.patientAge != oldOrder.patientAge) {
        return true
    }

    return false
}
