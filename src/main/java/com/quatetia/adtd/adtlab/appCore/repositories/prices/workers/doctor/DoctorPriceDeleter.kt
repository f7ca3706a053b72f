/*
 * Removes a doctor-specific price in one of two independent ways. When run as an AsyncTask, it
 * deletes the price locally in the background, queues a delete-price nearby sync element if that
 * setting is on, and then calls onPriceDeleted on the main thread. deletePriceFromFirebase instead
 * resets that doctor's amount on the remote element to its default and rewrites the element. That
 * path reports success or failure through the same callback.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.doctor

import android.annotation.SuppressLint
import android.content.Intent
import android.os.AsyncTask

import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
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
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

class DoctorPriceDeleter(val callback: PricesRepository.OnPriceDeletedCallback,
                         val price: Price) : AsyncTask<Void, Void, Void>() {

    @SuppressLint("StaticFieldLeak")
    override fun doInBackground(vararg voids: Void): Void? {
        // The local delete runs before sync is queued, so the sync element describes a price that
        // is already gone locally.
        PricesDataSource.getInstance().deletePrice(price)

        makeNearbySyncIfNeed()
        return null
    }

    /**
     * This is the only outcome of the AsyncTask path; onFailure is never called from it.
     */
    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        callback.onPriceDeleted()
    }

    private fun makeNearbySyncIfNeed() {
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.getContext())
        if (isNearbySyncEnabled) {
            val priceDeleteMessage = SyncMessageGenerator.getPriceDeleteMessage(price)
            // The price id must parse as an Int. A non-numeric id throws NumberFormatException
            // here, after the local delete has already happened.
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_PRICE, ConstantsValues.MODE_SYNC_DELETE, price._id.toInt(), priceDeleteMessage)
            val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            AppDTLab.getContext().sendBroadcast(intent)
        }
    }

    fun deletePriceFromFirebase() {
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

        // Deleting here overwrites this doctor's entry with the default amount instead of removing
        // the key. The update date is stamped before the whole element is written.
        element.amount[price.doctorId] = price.workingElement.elementF.retrieveDefaultAmount()
        element.updatedDate = Util.getCurrentDateInServerFormat()
        // The task is null when ref is null.
        val task: Task<Void>? = ref?.child(element.firebaseRef)?.setValue(element)
        if (task == null) {
            callback.onFailure()
            return
        }
        task.addOnCompleteListener {
            if (it.isSuccessful) callback.onPriceDeleted() else callback.onFailure()
        }
    }

    companion object {

        const val TAG = "DoctorPriceDeleter"
    }
}
