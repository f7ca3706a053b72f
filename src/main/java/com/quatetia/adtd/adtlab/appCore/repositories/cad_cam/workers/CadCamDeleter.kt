/*
 * Removes a CAD/CAM record in two independent ways. Run as an AsyncTask, it deletes the row
 * through the local data source off the main thread, queues a nearby-sync delete message and wakes
 * the sync receiver by broadcast, then reports onCadCamDeleted on the main thread.
 * deleteCadCamFromFirebase is called directly and instead marks the remote record disabled.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers

import android.content.Intent
import android.os.AsyncTask

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.session.SessionProvider

class CadCamDeleter(val callback: CadCamRepo.OnCadCamDeletedCallback, val cadCam: CAD_CAM)
    : AsyncTask<Void, Void, Void>() {

    override fun doInBackground(vararg params: Void?): Void? {
        CAD_CAMsDataSource.getInstance().deleteCAD_CAM(cadCam)
        makeNearbySyncIfNeed()
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        callback.onCadCamDeleted()
    }

    /**
     * Runs only when nearby sync is enabled in preferences; _id must parse as an integer or
     * Integer.valueOf throws on the background thread.
     */
    private fun makeNearbySyncIfNeed() {
        if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.getContext())) {
            val message = SyncMessageGenerator.getCadCamDeleteMessage(cadCam)
            // type 18 = cadCam, mode 3 = delete
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(cadCam._id)!!, message)
            val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            AppDTLab.getContext().sendBroadcast(intent)
        }
    }

    fun deleteCadCamFromFirebase() {
        val cadCamRef = SessionProvider.getInstance().getCadCamRef()
        // The remote record is kept and flagged enabled = false with a fresh updatedDate rather
        // than removed.
        cadCam.cadCamF.enabled = false
        cadCam.cadCamF.updatedDate = Util.getCurrentDateInServerFormat()
        cadCamRef.child(cadCam.cadCamF.firebaseRef)
                .setValue(cadCam.cadCamF)
                .addOnFailureListener {
                    callback.onFailure()
                }
        // Called right after the write is issued, without waiting for it, so on a failed write
        // onFailure arrives after onCadCamDeleted.
        callback.onCadCamDeleted()
    }

    companion object {

        const val TAG = "ElementProsthesisDelete"
    }
}
