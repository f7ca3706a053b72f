/*
 * Holds a subscription's payment record: ids, token, data and signature strings, payment dates,
 * descriptive text and a premium flag. toMap turns it into a field-name map.
 */
package com.quatetia.adtd.adtlab.firebase.models

import com.google.firebase.database.Exclude

class SubscriptionF {
    /**
     * The strings are nullable but default to empty, and both dates default to 0.0.
     */
    var subscriptionId: String? = ""
    var token: String? = ""
    var data : String? = ""
    var signature : String? = ""
    var paymentDate : Double? = 0.0
    var nextPaymentDate: Double? = 0.0
    var title : String? = ""
    var description: String? = ""
    var providerId: String? = ""
    /**
     * Non-null and false by default, unlike the other fields.
     */
    var premiumPlan = false

    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "subscriptionId" to this.subscriptionId,
            "token" to this.token,
            "data" to this.data,
            "signature" to this.signature,
            "paymentDate" to this.paymentDate,
            "nextPaymentDate" to this.nextPaymentDate,
            "title" to this.title,
            "description" to this.description,
            "providerId" to this.providerId,
            "premiumPlan" to this.premiumPlan
        )
    }

    override fun toString(): String {
        return "SubscriptionF(subscriptionId=$subscriptionId, token=$token, data=$data, signature=$signature, paymentDate=$paymentDate, nextPaymentDate=$nextPaymentDate, title=$title, description=$description, providerId=$providerId, premiumPlan=$premiumPlan)"
    }

}
