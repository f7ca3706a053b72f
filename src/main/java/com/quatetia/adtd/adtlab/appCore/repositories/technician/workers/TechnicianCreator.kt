/*
 * Creates a new technician. It stores the technician and its avatar locally, mirrors the record to
 * Firebase under a freshly pushed key, rejects a technician that already has roles and mails a
 * sign-in link. Creation-specific steps are plugged into the inherited TechnicianSaver hooks. The
 * avatar copy and the local insert run on the disk executor, and the callback runs on the main
 * thread.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import android.net.Uri
import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.TechnicianF

class TechnicianCreator(
    override val callback: TechnicianRepo.OnTechnicianSavedCallback,
    override val technician: Technician
) : TechnicianSaver(callback, technician) {

    fun createTechnician(avatarUri: Uri?) {
        fun saveTechnician(updatedTechnician: Technician) {
            // Runs after the avatar step on the disk thread; the last sync argument tells the
            // nearby sync whether an avatar accompanies the new record.
            val newTechnician = TechniciansDataSource.getInstance().createTechnician(updatedTechnician)
            makeNearbySyncIfNeed(newTechnician, ConstantsValues.MODE_SYNC_CREATE, avatarUri != null)
            AppDTLab.appExecutors.mainThread().execute { callback.onTechnicianSaved(newTechnician) }
        }

        val runnable = saveAvatarLocal(avatarUri, technician) { updatedTechnician -> saveTechnician(updatedTechnician) }
        AppDTLab.appExecutors.diskIO().execute(runnable)
    }

    override fun onTechnicianSaved(savedTechnician: Technician) {
        createNextUserRole(savedTechnician)
    }

    override fun prepareServerModel(technicianRef: DatabaseReference, localAvatarUri: Uri?, onModelPrepared: () -> Unit) {
        Log.v(TAG, "prepareServerModel")
        technician.technicianF = TechnicianF()
        // push() generates a new unique child key without writing data; that one key becomes both
        // the Firebase reference and the local _id.
        val technicianFirebaseId = technicianRef.push().key
        // Without a key there is nothing to address, so failure is reported and the base
        // preparation never runs.
        if (technicianFirebaseId == null) {
            onFailure()
            return
        }
        technician.technicianF.firebaseRef = technicianFirebaseId
        technician._id = technicianFirebaseId
        technician.technicianF.createdDate = Util.getCurrentDateInServerFormat()
        super.prepareServerModel(technicianRef, localAvatarUri, onModelPrepared)
    }

    override fun onRolesFound(roles: ArrayList<RoleF>, onRolesResolved: () -> Unit) {
        // Even one existing role means the user already exists, so creation fails with that
        // message and onRolesResolved is not called.
        if (roles.size > 0) onFailure(AppDTLab.getResString(R.string.error_user_already_exists)) else {
            super.onRolesFound(roles, onRolesResolved)
            onRolesResolved.invoke()
        }
    }

    override fun onUserRolesCreated(technician: Technician, successAction: (resultTechnician: Technician) -> Unit) {
        // Both a sent mail and a mail error call successAction with the same technician, so an
        // email failure does not stop creation.
        sendAuthLinkToMail(
            technician.email,
            completion = { successAction.invoke(technician) },
            onError = { successAction.invoke(technician) })
    }

    companion object {
        const val TAG = "TechnicianCreator"
    }
}
