package com.quatetia.adtd.adtlab.appCore.repositories.billing

/**
 * The subscription plans sold through the store. Each SKU id is the id of a subscription product
 * and covers up to a number of staff members (every visible technician of the lab, the admin
 * included). A premium plan (SubscriptionF.premiumPlan) is not sold here and covers any number.
 */
object DTLabSku {

    const val SUBS_STAFF_2 = "subscription_staff_2"
    const val SUBS_STAFF_5 = "subscription_staff_5"
    const val SUBS_STAFF_10 = "subscription_staff_10"
    const val SUBS_STAFF_20 = "subscription_staff_20"
    const val SUBS_STAFF_50 = "subscription_staff_50"

    /**
     * SKU id to the most staff members its plan covers, smallest plan first.
     */
    private val STAFF_LIMITS: Map<String, Int> = linkedMapOf(
        SUBS_STAFF_2 to 2,
        SUBS_STAFF_5 to 5,
        SUBS_STAFF_10 to 10,
        SUBS_STAFF_20 to 20,
        SUBS_STAFF_50 to 50
    )

    /**
     * Every SKU id of the app, smallest plan first.
     */
    val allSkuList: List<String>
        get() = STAFF_LIMITS.keys.toList()

    /**
     * The SKU ids whose plan covers staffCount members, smallest plan first. Empty when no plan
     * is big enough; a count below one is taken as one.
     */
    fun getAvailableSkuList(staffCount: Int): List<String> {
        val count = staffCount.coerceAtLeast(1)
        return STAFF_LIMITS.filterValues { limit -> limit >= count }.keys.toList()
    }

    fun isAppSku(sku: String?): Boolean = sku != null && STAFF_LIMITS.containsKey(sku)
}
