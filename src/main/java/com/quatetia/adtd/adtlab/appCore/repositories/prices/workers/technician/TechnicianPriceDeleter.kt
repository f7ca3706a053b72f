/*
 * Removes a technician's price. Running the AsyncTask deletes the local record on a background
 * thread, may queue a nearby sync message and broadcast that a sync is needed, then calls
 * onPriceDeleted on the UI thread. deletePriceFromFirebase is a separate entry point that is not
 * triggered by execute. It does not remove a node; it resets the technician's amount on the
 * element to the default value and rewrites the element.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.prices.workers.technician

import android.content.Intent
import android.os.AsyncTask
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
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
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

/**
 * Each instance is tied to one price and one callback, and as an AsyncTask it can be executed only
 * once.
 */
class TechnicianPriceDeleter(val callback: PricesRepository.OnPriceDeletedCallback,
                             val priceForTechnician: PriceForTechnician) : AsyncTask<Void, Void, Void>() {
    companion object {
        const val TAG = "ElementProsthesisDelete"
    }

    /**
     * The local delete runs before the sync queueing, so the queued message is created only after
     * the record is gone.
     */
    override fun doInBackground(vararg params: Void): Void? {
        PricesForTechniciansDataSource.getInstance().deletePrice(priceForTechnician)
        makeNearbySyncIfNeed()
        return null
    }

    /**
     * This path has no failure branch: onPriceDeleted is called whenever doInBackground returns.
     */
    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        callback.onPriceDeleted()
    }

    private fun makeNearbySyncIfNeed() {
        val nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.context)
        if (nearbySyncEnabled) {
            val message = SyncMessageGenerator.getPriceDeleteMessage(priceForTechnician)
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN,
                    ConstantsValues.MODE_SYNC_DELETE,
                    priceForTechnician._id.toInt(),
                    message)
            // The broadcast is sent only when nearby sync is enabled, using the action string and
            // the NEED_SYNC extra.
            val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            AppDTLab.context.sendBroadcast(intent)
        }
    }

    /**
     * Reports onFailure when the element type is not recognised, and otherwise reports the result
     * of the Firebase write.
     */
    fun deletePriceFromFirebase() {
        val elementRef: DatabaseReference? = when (priceForTechnician.workingElement) {
            is RiseElement -> SessionProvider.getInstance().riseElementsRef
            is TypeProsthesis -> SessionProvider.getInstance().typesProsthesisRef
            is ElementProsthesis -> SessionProvider.getInstance().elementsProsthesisRef
            else -> null
        }

        var savingTask: Task<Void>? = null
        val elementF = priceForTechnician.workingElement.elementF
        // The technician's entry is set to retrieveDefaultAmountTech() instead of being removed,
        // so the map key stays in place.
        elementF.amountTech[priceForTechnician.technicianId] =
                priceForTechnician.workingElement.elementF.retrieveDefaultAmountTech()
        elementF.updatedDate = Util.getCurrentDateInServerFormat()
        savingTask = elementRef?.child(elementF.firebaseRef)?.setValue(elementF)

        if (savingTask == null) {
            callback.onFailure()
            return
        }
        // A successful write counts as a deletion for the caller.
        savingTask.addOnCompleteListener {
            if (it.isSuccessful) callback.onPriceDeleted() else callback.onFailure()
        }

    }

}
