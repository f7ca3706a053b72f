/*
 * Drives the subscription billing screen by exposing the stage, user message, error text, product
 * list and rules text for data binding, and by forwarding user actions to the shared billing
 * repository. When the repository reports a subscription, the stage moves to loading and then,
 * after a current-time check, either to success or to an error message. List and detail taps move
 * the screen between list and details, and back steps out of details.
 */
package com.quatetia.adtd.adtlab.ui.screen.billing

import android.app.Activity
import android.app.Application

import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.SkuDetails
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.billing.BillingRepository
import com.quatetia.adtd.adtlab.appCore.utils.optional.getCurrentTime
import com.quatetia.adtd.adtlab.firebase.models.SubscriptionF

import kotlinx.coroutines.cancel

private const val TAG = "BillingViewModel"

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Current screen stage, starting on the product list and changed by taps, back presses and
     * subscription updates. The JvmName makes the generated getter screenStage.
     */
    @get:JvmName("screenStage") val screenStage = ObservableField(BillingStage.STAGE_LIST)

    @get:JvmName("messageForUser") val messageForUser = ObservableField<String>()

    // livedata for user errors
    private val mutableErrorMessage = MutableLiveData<String>()

    // livedata for skuDetails, received from user
    private val currentSkuDetailsLiveData = ObservableField<SkuDetails>()

    /**
     * Declared before the LiveData fields below because Kotlin runs property initializers in order
     * and those fields read from it; the time load and connection start run once per ViewModel.
     */
    private val repository = BillingRepository.getInstance(application).also {
        it.loadCurrentTime()
        it.startDataSourceConnections()
    }

    // livedata for skuDetails
    private val subsSkuDetailsListLiveData = repository.subsSkuDetailsListLiveData()

    // livedata for subscriptionRules
    private val subscriptionRulesLiveData = MutableLiveData<String>()

    // livedata for the subscription
    private val subsLiveData = repository.subsLiveData()

    // livedata for other error messages
    private val errorLiveData = repository.getErrorLiveData()


    val errorMessage: LiveData<String>
        get() = mutableErrorMessage

    val skuDetailsList: LiveData<List<SkuDetails>>
        get() = subsSkuDetailsListLiveData

    val subscriptionRules: LiveData<String>
        get() = subscriptionRulesLiveData

    val currentSkuDetails: ObservableField<SkuDetails>
        get() = currentSkuDetailsLiveData

    /**
     * Placed after the field declarations so subsLiveData and errorLiveData are already set when
     * the observers attach.
     */
    init {
        observeSubscription()
        observeError()
    }

    fun setInitialParams(messageForUser: String, chooseNewPlan: Boolean) {
        this.messageForUser.set(messageForUser)
        repository.setChooseNewPlanMode(chooseNewPlan)
    }

    private fun observeSubscription() {
        Log.v(TAG, "observeSubscription")
        subsLiveData.observeForever { subsF ->
            if (subsF == null) {
                // no new data, do nothing
                return@observeForever
            }

            screenStage.set(BillingStage.STAGE_LOADING)

            Log.v(TAG, "Subscription received = $subsF")

            // nextPaymentDate is multiplied by 1000 and compared with the fetched time; for
            // example, 5 becomes 5000, which is later than a current time of 4999, so the stage
            // becomes success. On expiry or a time failure only an error message is posted and the
            // stage stays on loading.
            getCurrentTime(
                {  currentTime ->
                    if ((subsF.nextPaymentDate!! * 1000).toLong() > currentTime) {
                        // check time - if valid, subscription is ok
                        screenStage.set(BillingStage.STAGE_SUCCESS)
                    } else {
                        mutableErrorMessage.value = "Subscription expired"
                    }
                },
                {
                    mutableErrorMessage.value =
                        "Can not obtain current time. Please try again later"
                }
            )

        }
    }

    /**
     * Copies every repository error into this screen's own error LiveData so the view observes one
     * source.
     */
    private fun observeError() {
        errorLiveData.observeForever {
            mutableErrorMessage.value = it
        }
    }

    /**
     * Returns true when the press is handled here. Details go back to the list, the list returns
     * false so the caller handles it, and loading or success stay put but return true.
     */
    fun onBackPressed(): Boolean {
        //back button handler
        val currentStage = screenStage.get()

        if (screenStage.get() == BillingStage.STAGE_DETAILS) {
            screenStage.set(BillingStage.STAGE_LIST)
        }

        return currentStage != BillingStage.STAGE_LIST
    }

    /**
     * Describes when purchase item is clicked.
     */
    fun onPurchaseItemClicked(skuDetails: SkuDetails) {
        currentSkuDetailsLiveData.set(skuDetails)
        // The rules text is a string resource with its -price- placeholder replaced by the chosen
        // item's price.
        val subscriptionRulesStr = AppDTLab.getResString(R.string.subscription_rules)
            .replace("-price-", skuDetails.price)

        Log.v(TAG, "subscriptionRulesStr =  $subscriptionRulesStr")

        subscriptionRulesLiveData.value = subscriptionRulesStr
        screenStage.set(BillingStage.STAGE_DETAILS)
    }

    /**
     * Describes when "Make purchase" is clicked
     */
    fun onMakePurchaseClicked(activity: Activity) {
        // Uses the item stored by onPurchaseItemClicked; if none has been chosen, nothing happens.
        currentSkuDetailsLiveData.get()?.let {
            repository.launchBillingFlow(activity, it)
        }
    }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        // Closes the repository's connections and clears its data when this ViewModel goes away.
        repository.endDataSourceConnections()
        repository.clearData()
        viewModelScope.coroutineContext.cancel()
    }
}
