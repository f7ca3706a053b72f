package com.quatetia.adtd.adtlab.appCore.repositories.cad_cam

import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers.CadCamCreator
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers.CadCamDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers.CadCamUpdater
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers.CadCamsListLoader
import com.quatetia.adtd.adtlab.session.SessionProvider

class CadCamRepo private constructor() {

    /**
     * Read once when the singleton is built, so later changes to the session flag do not switch
     * this repo between Firebase and the local database.
     */
    private val isFirebaseEnabled: Boolean = SessionProvider.getInstance().isFirebaseEnabled

    /**
     * A single method, so Java callers may pass a lambda.
     */
    fun interface OnCadCamsLoadedCallback {
        fun onCadCamsLoaded(list: List<@JvmSuppressWildcards CAD_CAM>)
    }

    interface OnCadCamSavedCallback {
        fun onCadCamSaved(cadCam: CAD_CAM)
        fun onFailure()
    }

    interface OnCadCamDeletedCallback {
        fun onCadCamDeleted()
        fun onFailure()
    }

    /**
     * Firebase mode answers synchronously from the session's cached CAD/CAMs; the disabled ones are
     * left out because a delete only clears `enabled`, and the default one comes first, as in the
     * local query. Local mode loads on a disk thread and answers later on the main thread.
     */
    fun getCadCamList(callback: OnCadCamsLoadedCallback) {
        if (isFirebaseEnabled) {
            callback.onCadCamsLoaded(
                SessionProvider.getInstance().getCadCams()
                    .filter { it.enabled }
                    .sortedByDescending { it.isDefault }
            )
        } else {
            CadCamsListLoader(callback).execute()
        }
    }

    /**
     * In Firebase mode an unknown id yields an empty CAD_CAM, not null. The local branch queries
     * the data source on the calling thread.
     */
    fun getCadCamById(id: String): CAD_CAM = if (isFirebaseEnabled) {
        SessionProvider.getInstance().getCadCamById(id) ?: CAD_CAM()
    } else {
        CAD_CAMsDataSource.getInstance().getCAD_CAMById(id)
    }

    /**
     * In Firebase mode the server key is made by the creator and becomes the local id; locally the
     * row is inserted on a background task.
     */
    fun createCadCam(cadCam: CAD_CAM, callback: OnCadCamSavedCallback) {
        if (isFirebaseEnabled) {
            CadCamCreator(callback, cadCam).saveCadCamToFirebase()
        } else {
            CadCamCreator(callback, cadCam).execute()
        }
    }

    /**
     * In Firebase mode cadCam.cadCamF must already hold the server key of the record.
     */
    fun editCadCam(cadCam: CAD_CAM, callback: OnCadCamSavedCallback) {
        if (isFirebaseEnabled) {
            CadCamUpdater(callback, cadCam).saveCadCamToFirebase()
        } else {
            CadCamUpdater(callback, cadCam).execute()
        }
    }

    /**
     * In Firebase mode deleting marks the record disabled and saves it; the local delete runs as
     * a background task. Both report through onCadCamDeleted.
     */
    fun deleteCadCam(cadCam: CAD_CAM, callback: OnCadCamDeletedCallback) {
        if (isFirebaseEnabled) {
            CadCamDeleter(callback, cadCam).deleteCadCamFromFirebase()
        } else {
            CadCamDeleter(callback, cadCam).execute()
        }
    }

    companion object {

        const val TAG: String = "CadCamRepo"

        /**
         * Built eagerly when the companion loads, so SessionProvider must already be usable at
         * first access.
         */
        private val instance: CadCamRepo = CadCamRepo()

        fun getInstance(): CadCamRepo {
            return instance
        }
    }
}
