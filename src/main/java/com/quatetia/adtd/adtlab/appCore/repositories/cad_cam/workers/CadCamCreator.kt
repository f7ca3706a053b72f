/*
 * Creates a CAD/CAM record: the background step inserts it through the local data source and
 * queues a nearby-sync create, then the inherited onPostExecute passes the stored record to the
 * callback. For the remote copy, it gives the record a fresh server model and push key before
 * handing off to CadCamSaver's shared write.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers

import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.firebase.models.CadCamF

class CadCamCreator(override val callback: CadCamRepo.OnCadCamSavedCallback, override val cadCam: CAD_CAM) :
        CadCamSaver<Void, Void, CAD_CAM>(callback, cadCam) {

    override fun doInBackground(vararg params: Void?): CAD_CAM {

        // create cadCam
        val newCadCam = CAD_CAMsDataSource.getInstance().createCAD_CAM(cadCam)

        // make sync if need (mode 1 = create)
        makeNearbySyncIfNeed(newCadCam, ConstantsValues.MODE_SYNC_CREATE)

        return newCadCam
    }

    override fun insertCadCamToFirebase(cadCamRef: DatabaseReference) {
        cadCam.cadCamF = CadCamF()
        // If push() yields no key, the method returns here without calling either callback method.
        val key = cadCamRef.push().key ?: return
        cadCam.cadCamF.firebaseRef = key
        cadCam._id = key
        cadCam.cadCamF.createdDate = Util.getCurrentDateInServerFormat()
        super.insertCadCamToFirebase(cadCamRef)
    }

    companion object {

        const val TAG = "CadCamCreator"
    }
}
