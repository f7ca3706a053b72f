package com.quatetia.adtd.adtlab.appCore.repositories.billing

import android.app.Activity
import android.app.Application
import android.os.SystemClock

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.getCurrentTime
import com.quatetia.adtd.adtlab.firebase.models.SubscriptionF
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.util.Calendar
import java.util.TimeZone

/**
 * Subscriptions sold through the Play Store billing. It lists the plans (SKUs of DTLabSku) that
 * cover the lab's staff, launches the purchase flow, and keeps the lab's subscription in
 * Users/<master>/Subscription (SessionProvider.subscriptionRef) and in the session.
 *
 * A subscription is written only for a purchase that the store reports as PURCHASED. When the
 * store cannot be reached the plan list stays empty and the error LiveData says why, so nothing is
 * bought and the user stays unpaid.
 */
class BillingRepository private constructor(private val application: Application) :
    PurchasesUpdatedListener {

    private var billingClient: BillingClient? = null

    /** Connection retries after the service dropped, reset by every successful connection. */
    private var reconnectAttempts = 0

    /**
     * When true the user already has a plan and picks another one: the stored subscription is not
     * reported as new and the current plan is left out of the list.
     */
    private var chooseNewPlanMode = false

    /**
     * The server time minus the device's elapsed time, set by loadCurrentTime. Payment dates are
     * computed from the server time, never from the device clock the user can change.
     */
    private var serverTimeOffset: Long? = null

    /** The subscription last read from or written to the database. */
    private var storedSubscription: SubscriptionF? = null

    /** The plans shown, in the order of DTLabSku; kept to find the plan of a purchase. */
    private var skuDetailsList: List<SkuDetails> = emptyList()

    /**
     * The LiveData of one billing screen. clearData starts a new set, so a new screen gets neither
     * the values of the previous one nor the late answers to its requests: each request posts to
     * the set that was current when it was made.
     */
    private class ScreenData {
        val skuDetailsList = MutableLiveData<List<SkuDetails>>()
        val subscription = MutableLiveData<SubscriptionF?>()
        val error = MutableLiveData<String>()
    }

    private var screenData = ScreenData()

    fun subsSkuDetailsListLiveData(): LiveData<List<SkuDetails>> = screenData.skuDetailsList

    /**
     * A subscription that became active while the screen is open: bought here, restored from the
     * store, or found in the database when the session had another one.
     */
    fun subsLiveData(): LiveData<SubscriptionF?> = screenData.subscription

    fun getErrorLiveData(): LiveData<String> = screenData.error

    fun setChooseNewPlanMode(chooseNewPlan: Boolean) {
        chooseNewPlanMode = chooseNewPlan
    }

    /**
     * Asks the server time once; later reads add the elapsed time since.
     */
    fun loadCurrentTime() {
        getCurrentTime({ currentTime ->
            serverTimeOffset = currentTime - SystemClock.elapsedRealtime()
            Log.v(TAG, "Current time loaded = $currentTime")
        }, {
            Log.e(TAG, "Can not obtain current time")
        })
    }

    /**
     * Reads the stored subscription and connects to the store. With the store connected the plans
     * are queried and the purchases already made are checked.
     */
    fun startDataSourceConnections() {
        Log.d(TAG, "startDataSourceConnections")
        val data = screenData
        readStoredSubscription { stored -> onStoredSubscriptionRead(stored, data) }

        val client = billingClient ?: createBillingClient() ?: return
        billingClient = client
        if (client.isReady) {
            onBillingConnected()
        } else {
            connect(client)
        }
    }

    fun endDataSourceConnections() {
        Log.d(TAG, "endDataSourceConnections")
        // An ended client can not connect again, so the next start builds a new one.
        billingClient?.endConnection()
        billingClient = null
    }

    fun clearData() {
        skuDetailsList = emptyList()
        storedSubscription = null
        chooseNewPlanMode = false
        reconnectAttempts = 0
        screenData = ScreenData()
    }

    /**
     * Opens the store's purchase screen. Changing from a plan bought here replaces that purchase,
     * so the user does not pay for two plans.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        val client = billingClient
        if (client == null || !client.isReady) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready")
            screenData.error.postValue(ERROR_BILLING_UNAVAILABLE)
            return
        }

        val builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
        val current = SessionProvider.getInstance().user?.userF?.subscription ?: storedSubscription
        val oldToken = current?.token
        if (current != null && !oldToken.isNullOrEmpty()
            && current.providerId == getBillingProviderId()
            && current.subscriptionId != skuDetails.sku
        ) {
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldSkuPurchaseToken(oldToken)
                    .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITH_TIME_PRORATION)
                    .build()
            )
        }

        val result = client.launchBillingFlow(activity, builder.build())
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "launchBillingFlow: ${result.responseCode} ${result.debugMessage}")
            screenData.error.postValue(getErrorMessage(result))
        }
    }

    /**
     * The answer of the purchase screen.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK ->
                processPurchases(purchases.orEmpty(), true, screenData)
            BillingClient.BillingResponseCode.USER_CANCELED ->
                // The user closed the store screen; the plans stay on screen.
                Log.v(TAG, "onPurchasesUpdated: user canceled")
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                // The plan was bought before: check the purchases the store has.
                queryPurchases(true, screenData)
            else ->
                screenData.error.postValue(getErrorMessage(billingResult))
        }
    }

    private fun createBillingClient(): BillingClient? {
        return try {
            BillingClient.newBuilder(application)
                .setListener(this)
                .enablePendingPurchases()
                .build()
        } catch (e: RuntimeException) {
            Log.e(TAG, "Can not create BillingClient: $e")
            onBillingUnavailable(ERROR_BILLING_UNAVAILABLE, screenData)
            null
        }
    }

    private fun connect(client: BillingClient) {
        val data = screenData
        try {
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    Log.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
                    if (client !== billingClient) return
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        reconnectAttempts = 0
                        onBillingConnected()
                    } else {
                        onBillingUnavailable(getErrorMessage(billingResult), data)
                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.d(TAG, "onBillingServiceDisconnected")
                    if (client !== billingClient) return
                    // The store service may come back; a few attempts, then the user is told.
                    if (reconnectAttempts < MAX_RECONNECT_ATTEMPTS) {
                        reconnectAttempts++
                        connect(client)
                    } else {
                        onBillingUnavailable(ERROR_BILLING_UNAVAILABLE, data)
                    }
                }
            })
        } catch (e: RuntimeException) {
            // For example the store service can not be bound on this device.
            Log.e(TAG, "startConnection failed: $e")
            onBillingUnavailable(ERROR_BILLING_UNAVAILABLE, data)
        }
    }

    private fun onBillingUnavailable(message: String, data: ScreenData) {
        skuDetailsList = emptyList()
        data.skuDetailsList.postValue(emptyList())
        data.error.postValue(message)
    }

    private fun onBillingConnected() {
        val data = screenData
        querySkuDetails(data)
        queryPurchases(false, data)
    }

    /**
     * The plans that cover every visible staff member of the lab. In choose-new-plan mode the
     * current plan is left out.
     */
    private fun querySkuDetails(data: ScreenData) {
        TechnicianRepo.getInstance().getPersonalList(object : TechnicianRepo.OnTechniciansLoadedCallback {
            override fun onTechniciansLoaded(list: List<Technician>) {
                var skuList = DTLabSku.getAvailableSkuList(list.size)
                if (chooseNewPlanMode) {
                    val currentSku = SessionProvider.getInstance().user?.userF?.subscription?.subscriptionId
                    skuList = skuList.filter { it != currentSku }
                }
                Log.v(TAG, "querySkuDetails skuList = $skuList")
                querySkuDetails(skuList, data)
            }
        })
    }

    private fun querySkuDetails(skuList: List<String>, data: ScreenData) {
        val client = billingClient ?: return
        if (skuList.isEmpty()) {
            skuDetailsList = emptyList()
            data.skuDetailsList.postValue(emptyList())
            return
        }
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        client.querySkuDetailsAsync(params) { billingResult, detailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // The store answers in any order; the list is shown smallest plan first.
                val sorted = detailsList.orEmpty().sortedBy { skuList.indexOf(it.sku) }
                Log.d(TAG, "onSkuDetailsResponse size = ${sorted.size}")
                skuDetailsList = sorted
                data.skuDetailsList.postValue(sorted)
            } else {
                Log.e(TAG, "onSkuDetailsResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
                onBillingUnavailable(getErrorMessage(billingResult), data)
            }
        }
    }

    /**
     * The subscriptions the store has for this account: a plan paid for but not yet saved (the
     * app was closed during the purchase) or renewed since is saved now.
     */
    private fun queryPurchases(fromPurchaseFlow: Boolean, data: ScreenData) {
        val client = billingClient ?: return
        client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                processPurchases(purchases, fromPurchaseFlow, data)
            } else {
                Log.e(TAG, "queryPurchasesAsync: ${billingResult.responseCode} ${billingResult.debugMessage}")
                if (fromPurchaseFlow) data.error.postValue(getErrorMessage(billingResult))
            }
        }
    }

    /**
     * Saves the latest purchased plan of this app. Pending purchases (paid later, e.g. in cash)
     * are saved when the store reports them purchased.
     */
    private fun processPurchases(purchases: List<Purchase>, fromPurchaseFlow: Boolean, data: ScreenData) {
        val appPurchases = purchases.filter { purchase -> purchase.skus.any { DTLabSku.isAppSku(it) } }
        val purchase = appPurchases
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            .maxByOrNull { it.purchaseTime }
        if (purchase == null) {
            if (fromPurchaseFlow && appPurchases.any { it.purchaseState == Purchase.PurchaseState.PENDING }) {
                data.error.postValue(ERROR_PURCHASE_PENDING)
            }
            return
        }
        acknowledgeIfNeeded(purchase)

        withServerTime({ now ->
            val subscription = makeSubscription(purchase, now)
            readStoredSubscription { stored ->
                if (stored != null && (stored.premiumPlan || isSameOrLater(stored, subscription))) {
                    // Nothing new to save. A purchase made on the store screen still ends the
                    // flow with the stored subscription.
                    Log.v(TAG, "Subscription already saved")
                    if (fromPurchaseFlow) onSubscriptionChanged(stored, data)
                } else {
                    saveSubscription(subscription, data.takeIf { fromPurchaseFlow || !chooseNewPlanMode }, data)
                }
            }
        }, {
            if (fromPurchaseFlow) data.error.postValue(ERROR_CURRENT_TIME)
        })
    }

    private fun isSameOrLater(stored: SubscriptionF, subscription: SubscriptionF): Boolean =
        stored.token == subscription.token &&
            (stored.nextPaymentDate ?: 0.0) >= (subscription.nextPaymentDate ?: 0.0)

    /**
     * The store refunds a purchase not acknowledged within three days.
     */
    private fun acknowledgeIfNeeded(purchase: Purchase) {
        if (purchase.isAcknowledged) return
        val client = billingClient ?: return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        client.acknowledgePurchase(params) { billingResult ->
            Log.d(TAG, "onAcknowledgePurchaseResponse: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    /**
     * Dates are in seconds. The next payment is the first end of a billing period, counted from
     * the purchase, that is after the current server time: the store lists a subscription only
     * while it is paid.
     */
    private fun makeSubscription(purchase: Purchase, now: Long): SubscriptionF {
        val sku = purchase.skus.first { DTLabSku.isAppSku(it) }
        val skuDetails = skuDetailsList.firstOrNull { it.sku == sku }

        val periodStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        periodStart.timeInMillis = purchase.purchaseTime
        val periodEnd = periodStart.clone() as Calendar
        val (field, amount) = parsePeriod(skuDetails?.subscriptionPeriod)
        // Bounded, in case of a wrong purchase time.
        var periods = 0
        do {
            periodStart.timeInMillis = periodEnd.timeInMillis
            periodEnd.add(field, amount)
            periods++
        } while (periodEnd.timeInMillis <= now && periods < MAX_PERIODS)

        return SubscriptionF().apply {
            subscriptionId = sku
            token = purchase.purchaseToken
            data = purchase.originalJson
            signature = purchase.signature
            paymentDate = periodStart.timeInMillis / 1000.0
            nextPaymentDate = periodEnd.timeInMillis / 1000.0
            title = Util.getSkuTitle(skuDetails?.title ?: sku)
            description = skuDetails?.description ?: ""
            providerId = getBillingProviderId()
            premiumPlan = false
        }
    }

    /**
     * An ISO 8601 subscription period such as P1W, P1M, P3M, P6M or P1Y, as a Calendar field and
     * amount. An unknown one is taken as a month.
     */
    private fun parsePeriod(period: String?): Pair<Int, Int> {
        val match = period?.let { PERIOD_REGEX.matchEntire(it) } ?: return Pair(Calendar.MONTH, 1)
        val amount = match.groupValues[1].toIntOrNull()?.takeIf { it > 0 } ?: 1
        val field = when (match.groupValues[2]) {
            "D" -> Calendar.DAY_OF_YEAR
            "W" -> Calendar.WEEK_OF_YEAR
            "Y" -> Calendar.YEAR
            else -> Calendar.MONTH
        }
        return Pair(field, amount)
    }

    /**
     * notify is the screen told of the new subscription, null for none.
     */
    private fun saveSubscription(subscription: SubscriptionF, notify: ScreenData?, data: ScreenData) {
        Log.v(TAG, "saveSubscription $subscription")
        SessionProvider.getInstance().subscriptionRef
            .setValue(subscription.toMap())
            .addOnSuccessListener {
                onSubscriptionChanged(subscription, notify)
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Can not save subscription: ${e.message}")
                data.error.postValue(ERROR_SAVE_SUBSCRIPTION)
            }
    }

    private fun onSubscriptionChanged(subscription: SubscriptionF, notify: ScreenData?) {
        storedSubscription = subscription
        SessionProvider.getInstance().updateSubscription(subscription)
        notify?.subscription?.postValue(subscription)
    }

    /**
     * The session reads the subscription at sign-in. One found now that differs (paid meanwhile,
     * e.g. in another app of the lab) replaces it, and is reported when it is active.
     */
    private fun onStoredSubscriptionRead(stored: SubscriptionF?, data: ScreenData) {
        if (stored == null) return
        val sessionSubscription = SessionProvider.getInstance().user?.userF?.subscription
        if (sessionSubscription != null && sessionSubscription.toMap() == stored.toMap()) return

        SessionProvider.getInstance().updateSubscription(stored)
        if (chooseNewPlanMode) return
        if (stored.premiumPlan) {
            data.subscription.postValue(stored)
            return
        }
        withServerTime({ now ->
            if (((stored.nextPaymentDate ?: 0.0) * 1000).toLong() > now) {
                data.subscription.postValue(stored)
            }
        }, {})
    }

    private fun readStoredSubscription(onRead: (SubscriptionF?) -> Unit) {
        val subscriptionRef = try {
            SessionProvider.getInstance().subscriptionRef
        } catch (e: RuntimeException) {
            // No signed-in lab to read from.
            Log.e(TAG, "No subscription reference: ${e.message}")
            onRead(null)
            return
        }
        subscriptionRef
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val stored = try {
                        dataSnapshot.getValue(SubscriptionF::class.java)
                    } catch (e: RuntimeException) {
                        Log.e(TAG, "Wrong subscription data: ${e.message}")
                        null
                    }
                    storedSubscription = stored
                    onRead(stored)
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.e(TAG, "Can not read subscription: ${error.toException().message}")
                    onRead(null)
                }
            })
    }

    private fun withServerTime(onTime: (Long) -> Unit, onError: () -> Unit) {
        val offset = serverTimeOffset
        if (offset != null) {
            onTime(SystemClock.elapsedRealtime() + offset)
            return
        }
        getCurrentTime({ currentTime ->
            serverTimeOffset = currentTime - SystemClock.elapsedRealtime()
            onTime(currentTime)
        }, onError)
    }

    private fun getErrorMessage(billingResult: BillingResult): String {
        val reason = when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> ERROR_BILLING_UNAVAILABLE
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "This plan is not available"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "You already have this plan"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Subscriptions are not supported on this device"
            else -> "Billing error"
        }
        val details = billingResult.debugMessage
        return if (details.isNullOrEmpty()) reason else "$reason ($details)"
    }

    companion object {
        private const val TAG = "BillingRepository"

        private const val MAX_RECONNECT_ATTEMPTS = 3

        /** Ten years of monthly periods. */
        private const val MAX_PERIODS = 120

        private val PERIOD_REGEX = Regex("P(\\d+)([DWMY])")

        private const val ERROR_BILLING_UNAVAILABLE =
            "Google Play billing is not available. Please try again later"
        private const val ERROR_PURCHASE_PENDING =
            "The payment is pending. The subscription starts when the payment is done"
        private const val ERROR_CURRENT_TIME =
            "Can not obtain current time. Please try again later"
        private const val ERROR_SAVE_SUBSCRIPTION =
            "Can not save the subscription. Please try again later"

        @Volatile
        private var instance: BillingRepository? = null

        fun getInstance(application: Application): BillingRepository =
            instance ?: synchronized(this) {
                instance ?: BillingRepository(application).also { instance = it }
            }
    }
}
