/*
 * Updates an existing CAD/CAM record: the background step saves it through the local data source
 * and queues a nearby-sync edit, then CadCamSaver's onPostExecute returns the updated record to
 * the callback. Unlike CadCamCreator it keeps the inherited remote write, which needs an existing
 * firebaseRef.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers

import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo

class CadCamUpdater(override val callback: CadCamRepo.OnCadCamSavedCallback, override val cadCam: CAD_CAM)
    : CadCamSaver<Void, Void, CAD_CAM>(callback, cadCam) {

    override fun doInBackground(vararg params: Void?): CAD_CAM {

        // update cadCam
        val updatedCadCam = CAD_CAMsDataSource.getInstance().updateCAD_CAM(cadCam)

        // make sync if need (mode 2 = update)
        makeNearbySyncIfNeed(updatedCadCam, ConstantsValues.MODE_SYNC_EDIT)

        return updatedCadCam
    }

    companion object {

        const val TAG = "CadCamUpdater"
    }
}
