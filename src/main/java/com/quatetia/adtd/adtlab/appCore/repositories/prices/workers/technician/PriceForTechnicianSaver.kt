/*
 * Saves one technician's price for a working element in two independent ways: to Firebase by
 * rewriting the whole element node, and to the local data source on the disk executor. In the
 * Firebase path, the element's amountTech map and updatedDate are changed in place before the
 * write, so the caller's object carries the new price even when the write fails. In the local
 * path, the record is created or updated, queued for nearby sync when that preference is on, and
 * the callback is then posted to the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.technician

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician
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
 * Only the shared instance exists because the constructor is private; it uses the singleton data
 * source unless another is passed in.
 */
class PriceForTechnicianSaver private constructor(private var mPricesForTechniciansDataSource: PricesForTechniciansDataSource = PricesForTechniciansDataSource.getInstance()) {

    companion object {
        const val TAG = "PriceForTechnicianSaver"

        val instance: PriceForTechnicianSaver = PriceForTechnicianSaver()
    }

    fun insertOrUpdateFirebase(priceForTechnician: PriceForTechnician,
                               callback: PricesRepository.ActionCallback) {
        val workingElement = priceForTechnician.workingElement

        // The database node is picked by the element's runtime type; any other type gives null,
        // which ends in onError below.
        val elementRef: DatabaseReference? = when (workingElement) {
            is RiseElement -> SessionProvider.getInstance().riseElementsRef
            is TypeProsthesis -> SessionProvider.getInstance().typesProsthesisRef
            is ElementProsthesis -> SessionProvider.getInstance().elementsProsthesisRef
            else -> null
        }
        val elementF = priceForTechnician.workingElement.elementF
        // The price is stored under the technician's id, so a later save for the same technician
        // overwrites the earlier amount.
        elementF.amountTech[priceForTechnician.technicianId] = priceForTechnician.newPrice.toPrice()
        elementF.updatedDate = Util.getCurrentDateInServerFormat()
        Log.e(TAG, "Saved Rise Element Prise = $elementF")
        var savingTask: Task<Void>? = null
        // Without a firebaseRef there is no child key to write to, so the error is reported
        // without touching the database.
        if (elementF.firebaseRef.isNotEmpty()) {
            savingTask =
                    elementRef?.child(elementF.firebaseRef)?.setValue(elementF)
            // This is null only when elementRef was null, meaning the element type was not
            // recognised.
            if (savingTask == null) {
                callback.onError(AppDTLab.getResString(R.string.common_error))
            } else {
                // The whole elementF object replaces the node, and completion is reported through
                // the Task listener.
                savingTask.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        callback.onActionDone()
                    } else {
                        callback.onError(AppDTLab.getResString(R.string.common_error))
                    }
                }
            }
        } else {
            callback.onError(AppDTLab.getResString(R.string.common_error))
        }

    }

    fun insertOrUpdateLocal(priceForTechnician: PriceForTechnician,
                            callback: PricesRepository.ActionCallback) {
        AppDTLab.appExecutors.diskIO().execute {
            // An _id of "-1" marks a price not yet stored; createPrice returns the stored record,
            // whose _id is the one used for sync below.
            val finalPriceForTechnician: PriceForTechnician = if (priceForTechnician._id == "-1") {
                Log.e(TAG, "insertOrUpdate: priceForTechnician._id.equals(\"-1\")")
                mPricesForTechniciansDataSource.createPrice(priceForTechnician)
            } else {
                Log.e(TAG, "insertOrUpdate: ELSE")
                mPricesForTechniciansDataSource.updatePrice(priceForTechnician)
            }

            val nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.context)
            if (nearbySyncEnabled) {
                val message = SyncMessageGenerator.getPriceMessage(finalPriceForTechnician)
                // The stored _id must parse as an Int, because toInt throws on anything else and
                // the callback would then never run.
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN,
                        1,
                        finalPriceForTechnician._id.toInt(),
                        message)
                AppDTLab.sendBroadcastActionNeedSync()
            }

            // The callback is posted to the main thread only after the write and any sync queueing
            // have finished.
            AppDTLab.appExecutors.mainThread().execute { callback.onActionDone() }
        }
    }

}
