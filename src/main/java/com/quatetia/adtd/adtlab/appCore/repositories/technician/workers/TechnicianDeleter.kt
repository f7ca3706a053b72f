/*
 * Deletes a technician. As an AsyncTask, it removes the record from the local data source and,
 * when nearby sync is enabled, queues and broadcasts a delete message, then notifies the callback
 * on the main thread. A separate method marks the technician disabled in Firebase instead of
 * removing its node.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import android.content.Intent
import android.os.AsyncTask
import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

class TechnicianDeleter(callback: TechnicianRepo.OnTechnicianDeletedCallback, technician: Technician) :
    AsyncTask<Void, Void, Void>() {
    val callback: TechnicianRepo.OnTechnicianDeletedCallback
    val technician: Technician

    companion object {
        const val TAG = "ElementProsthesisDelete"
    }

    init {
        this.callback = callback
        this.technician = technician
    }

    /**
     * Local deletion and sync queueing both run off the main thread; the callback waits for
     * onPostExecute.
     */
    override fun doInBackground(vararg params: Void): Void? {
        TechniciansDataSource.getInstance().deleteTechnician(technician)
        makeNearbySyncIfNeed()
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        callback.onTechnicianDeleted()
    }

    private fun makeNearbySyncIfNeed() {
        //check user setting
        if (SharedPreferenceHelper.isNearbySyncEnabled()) {
            //generate delete user message
            val message = SyncMessageGenerator.getTechnicianDeleteMessage(technician)
            // The _id is parsed as an integer here, so it must hold a decimal number string or
            // valueOf throws NumberFormatException.
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(technician._id), message)
            // This broadcast tells the sync receiver that an element is pending; it is sent only
            // when the nearby sync preference is on.
            val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            AppDTLab.context.sendBroadcast(intent)
        }
    }

    fun deleteTechnicianFromFirebase() {
        val technicianRef: DatabaseReference = SessionProvider.getInstance().getTechnicianRef()
        // Deletion is soft: the node stays under firebaseRef, and the whole TechnicianF is
        // overwritten with enabled false and a fresh update date.
        technician.technicianF.enabled = false // change enabled to false
        technician.technicianF.updatedDate = Util.getCurrentDateInServerFormat()
        technicianRef.child(technician.technicianF.firebaseRef).setValue(technician.technicianF)
            .addOnFailureListener {
                Log.e(TAG, "OnFailureListener")
                callback.onFailure()
            }
        // The write is not awaited, so a later write failure reaches onFailure after success has
        // already been reported.
        callback.onTechnicianDeleted() // fake success callback
    }
}
