package com.quatetia.adtd.adtlab.appCore.repositories.billing

/**
 * Who sold a subscription: SubscriptionF.providerId holds one of these ids. A subscription is
 * shared by every app of the lab, so one bought in another app is seen here too, but only the
 * provider that sold it can change or renew it.
 */
const val PROVIDER_ID_ANDROID = "android"
const val PROVIDER_ID_IOS = "ios"
const val PROVIDER_ID_WEB = "web"

private val PROVIDER_APP_NAMES = mapOf(
    PROVIDER_ID_ANDROID to "Android",
    PROVIDER_ID_IOS to "iOS",
    PROVIDER_ID_WEB to "Web"
)

/**
 * The id of the provider this app sells through: the Play Store billing of the Android app.
 */
fun getBillingProviderId(): String? = PROVIDER_ID_ANDROID

/**
 * The name of the app that sold a subscription, for messages such as "In app: %1$s". An unknown
 * id is shown as it is; a missing one gives an empty string.
 */
fun getAppNameByProviderId(providerId: String?): String {
    if (providerId.isNullOrBlank()) return ""
    return PROVIDER_APP_NAMES[providerId.lowercase()] ?: providerId
}
