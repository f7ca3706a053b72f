/*
 * Updates an existing technician through the same inherited TechnicianSaver steps as creation: a
 * local update on the disk executor, nearby sync in edit mode and a callback on the main thread.
 * Unlike creation, it removes stale roles from Firebase and sends no sign-in email.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.session.SessionProvider

class TechnicianUpdater(
    override val callback: TechnicianRepo.OnTechnicianSavedCallback,
    override val technician: Technician
) : TechnicianSaver(callback, technician) {

    fun updateTechnician(avatarUri: Uri?) {
        fun saveTechnician(updatedTechnician: Technician) {
            // The last sync argument only records whether a new avatar came with this edit.
            val newTechnician = TechniciansDataSource.getInstance().updateTechnician(updatedTechnician)
            makeNearbySyncIfNeed(newTechnician, ConstantsValues.MODE_SYNC_EDIT, avatarUri != null)
            AppDTLab.appExecutors.mainThread().execute { callback.onTechnicianSaved(newTechnician) }
        }

        val runnable = saveAvatarLocal(avatarUri, technician) { updatedTechnician -> saveTechnician(updatedTechnician) }
        AppDTLab.appExecutors.diskIO().execute(runnable)
    }

    override fun onTechnicianSaved(savedTechnician: Technician) {
        createNextUserRole(savedTechnician)
    }

    override fun onRolesFound(roles: ArrayList<RoleF>, onRolesResolved: () -> Unit) {
        // rolesToDelete is the inherited list read after super.onRolesFound, so the base call has
        // to come first.
        super.onRolesFound(roles, onRolesResolved)
        deleteRoles(rolesToDelete)
        onRolesResolved.invoke()
    }

    private fun deleteRoles(rolesToDelete: ArrayList<RoleF>) {
        // Each removal is started and not awaited, and its failures are not reported back.
        for (role in rolesToDelete) SessionProvider.getInstance().getRolesRef().child(role.firebaseRef).removeValue()
    }

    /*maybe we can not send auth link to user every time he edit something*/
    override fun onUserRolesCreated(technician: Technician, successAction: (Technician) -> Unit) = successAction.invoke(technician)

    companion object {
        const val TAG = "TechnicianUpdater"
    }
}
