/*
 * Saves a doctor's price to either the local store or its Firebase element, through one shared
 * instance. The local path runs on the disk executor: it creates the price when its id is "-1" and
 * updates it otherwise. It then queues a price sync element and sends a need-sync broadcast if
 * nearby sync is on, and finally calls onActionDone on the main thread. The Firebase path writes
 * the new amount into the element's per-doctor amount map and sets the whole element under its
 * firebaseRef.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.doctor

import android.content.Intent
import android.util.Log

import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.Price
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.optional.toPrice
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

/**
 * The private constructor and companion instance make every caller share one object and one data
 * source.
 */
class PriceForDoctorSaver private constructor() {

    internal var mPricesForDoctorsDataSource: PricesDataSource

    init {
        mPricesForDoctorsDataSource = PricesDataSource.getInstance()
    }

    fun insertOrUpdateLocal(price: Price, callback: PricesRepository.ActionCallback) {
        AppDTLab.getAppExecutors().diskIO().execute({
            val savedPrice: Price
            if (price._id == "-1") {
                savedPrice = mPricesForDoctorsDataSource.createPrice(price)
            } else {
                Log.e(TAG, "insertOrUpdate: ELSE")
                savedPrice = mPricesForDoctorsDataSource.updatePrice(price)
            }
            val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.getContext())
            if (isNearbySyncEnabled) {
                val message = SyncMessageGenerator.getPriceMessage(savedPrice)
                // The id comes from the price the store returned, so a newly created price is
                // synced under its stored id. If that id does not parse as an Int, this throws and
                // the callback is never posted.
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE, 1, savedPrice._id.toInt(), message)
                val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
                intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
                AppDTLab.getContext().sendBroadcast(intent)
            }
            // onActionDone is the only outcome the local path reports; it has no error callback.
            AppDTLab.getAppExecutors().mainThread().execute({ callback.onActionDone() })
        })
    }

    /**
     * Runs on the caller's thread. The callback comes once the write has completed or failed.
     */
    fun insertOrUpdateFirebase(price: Price, callback: PricesRepository.ActionCallback) {

        // The target node is chosen by the runtime type of the working element. An unmatched type
        // leaves it null, which is reported through onError.
        val ref: DatabaseReference?
        if (price.workingElement is RiseElement) {
            ref = SessionProvider.getInstance().riseElementsRef
        } else if (price.workingElement is TypeProsthesis) {
            ref = SessionProvider.getInstance().typesProsthesisRef
        } else if (price.workingElement is ElementProsthesis) {
            ref = SessionProvider.getInstance().elementsProsthesisRef
        } else {
            ref = null
        }
        val element = price.workingElement.elementF
        val newPrice = price.newPrice.toPrice()
        // Only the entry keyed by this doctor's id is replaced; amounts for other doctors on the
        // same element are kept.
        element.amount[price.doctorId] = newPrice
        element.updatedDate = Util.getCurrentDateInServerFormat()
        Log.e(TAG, "Saved Rise Element Prise = $element")
        // An element with an empty firebaseRef is never written, and the caller gets the common
        // error string instead.
        if (element.firebaseRef.isNotEmpty()) {
            val task = ref?.child(element.firebaseRef)?.setValue(element)
            if (task == null) {
                callback.onError(AppDTLab.getResString(R.string.common_error))
            } else {
                task.addOnCompleteListener {
                    if (it.isSuccessful) callback.onActionDone()
                    else callback.onError(AppDTLab.getResString(R.string.common_error))
                }
            }
        } else {
            callback.onError(AppDTLab.getResString(R.string.common_error))
        }
    }

    companion object {

        const val TAG = "PriceForDoctorSaver"

        val instance = PriceForDoctorSaver()
    }

}
