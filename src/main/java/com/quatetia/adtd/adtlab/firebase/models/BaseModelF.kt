/*
 * Fields shared by Firebase models: a reference key plus created and updated times stored as
 * fractional seconds.
 */
package com.quatetia.adtd.adtlab.firebase.models

open class BaseModelF {
    open var firebaseRef: String = ""
    open var createdDate: Double = 0.0
    open var updatedDate: Double = 0.0

    /**
     * Converts seconds to milliseconds with truncation, so 1.5 gives 1500.
     */
    fun retrieveCreatedDate(): Long = (createdDate * 1000).toLong()

    fun retrieveUpdatedDate(): Long = (updatedDate * 1000).toLong()
}
