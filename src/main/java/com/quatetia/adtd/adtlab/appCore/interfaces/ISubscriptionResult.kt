/*
 * Callback that receives the boolean outcome of a subscription attempt.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces

interface ISubscriptionResult {
    fun onSubscriptionResult(result: Boolean)
}
