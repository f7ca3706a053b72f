/*
 * Shared base for the CAD/CAM create and update tasks. Subclasses write locally in doInBackground
 * and may call makeNearbySyncIfNeed; onPostExecute then hands the result to the callback. The
 * remote path is separate: saveCadCamToFirebase records the ensure flag, then
 * insertCadCamToFirebase copies local fields into cadCam.cadCamF, clears the default flag on other
 * session records and writes this one under its firebaseRef.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers

import android.content.Intent
import android.os.AsyncTask

import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

abstract class CadCamSaver<Params, Progress, Result>(open val callback: CadCamRepo.OnCadCamSavedCallback,
                                                    open val cadCam: CAD_CAM) :
        AsyncTask<Void, Void, CAD_CAM>() {
    /**
     * Set by saveCadCamToFirebase and read in the write listeners to decide when onCadCamSaved
     * fires.
     */
    private var ensure: Boolean = false

    override fun onPostExecute(result: CAD_CAM) {
        super.onPostExecute(result)
        callback.onCadCamSaved(result)
    }

    /**
     * Queues the record under the cad/cam sync type with the caller's mode, then broadcasts
     * NEED_SYNC so the receiver starts; skipped when nearby sync is disabled.
     */
    protected fun makeNearbySyncIfNeed(newCadCam: CAD_CAM, modeSync: Int) {
        if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.getContext())) {
            val message = SyncMessageGenerator.getCadCamMessage(newCadCam)
            // type 17 = cadCam
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_CAD_CAM, modeSync, Integer.valueOf(newCadCam._id)!!, message)
            val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            AppDTLab.getContext().sendBroadcast(intent)
        }
    }

    fun saveCadCamToFirebase(ensure: Boolean = false) {
        this.ensure = ensure
        insertCadCamToFirebase(SessionProvider.getInstance().getCadCamRef())
    }

    protected open fun insertCadCamToFirebase(cadCamRef: DatabaseReference) {
        prepareServerModel()
        Log.e(TAG, "Saved cadCam = $cadCam")
        // Runs before this record's own write, and its writes are not awaited.
        makeNotDefaultAllOther(cadCamRef)
        // An empty firebaseRef means no remote key, so only onFailure is reported. With ensure
        // true, onCadCamSaved waits for server confirmation; with ensure false it fires as soon as
        // the write is issued, and a later failure still calls onFailure, so the callback can
        // receive both.
        if (cadCam.cadCamF.firebaseRef.isNotEmpty()) {
            cadCamRef.child(cadCam.cadCamF.firebaseRef)
                    .setValue(cadCam.cadCamF)
                    .addOnSuccessListener {
                        if (ensure) {
                            callback.onCadCamSaved(cadCam)
                        }
                    }
                    .addOnFailureListener {
                        Log.e(TAG, "OnFailureListener")
                        callback.onFailure()
                    }
            if (!ensure) {
                callback.onCadCamSaved(cadCam)
            }
        } else {
            callback.onFailure()
        }
    }

    private fun prepareServerModel() {

        cadCam.cadCamF.title = cadCam.name
        cadCam.cadCamF.comment = cadCam.inform
        cadCam.cadCamF.address = cadCam.address
        cadCam.cadCamF.email = cadCam.email
        // Only the value 1 maps to true; 0 or any other number gives false.
        cadCam.cadCamF.isDefault = cadCam.isDefault == 1
        cadCam.cadCamF.phone = cadCam.phone

        cadCam.cadCamF.updatedDate = Util.getCurrentDateInServerFormat()
    }

    private fun makeNotDefaultAllOther(cadCamRef: DatabaseReference) {
        if (cadCam.cadCamF.isDefault) {
            // Example: saving B with isDefault 1 while A is the default sets A's local and remote
            // flags to false and rewrites A's remote record; B itself is skipped by the _id check.
            for (cadCamExisted in SessionProvider.getInstance().getCadCams()) {
                if (cadCamExisted.cadCamF.isDefault && cadCamExisted._id != cadCam._id) {
                    cadCamExisted.isDefault = 0
                    cadCamExisted.cadCamF.isDefault = false
                    cadCamExisted.cadCamF.updatedDate = Util.getCurrentDateInServerFormat()
                    cadCamRef.child(cadCamExisted.cadCamF.firebaseRef)
                            .setValue(cadCamExisted.cadCamF)
                }
            }
        }
    }

    companion object {
        const val TAG = "CadCamSaver"
    }
}
