/*
 * Saves a technician to Firebase in stages. saveTechnicianToFirebase first looks up the server
 * roles stored for the technician's email and hands the next step to onRolesFound, which sorts
 * them into rolesToDelete and rolesToAdd. Admin technicians continue through UsersRepo; all others
 * get their server model filled, their avatar uploaded and the record written under the session's
 * technician reference. createNextUserRole writes the queued roles one at a time and then calls
 * the subclass's onUserRolesCreated. Both role lists live on the instance and are filled by
 * onRolesFound, so that method must run before createNextUserRole.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import android.content.Intent
import android.net.Uri

import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.repositories.users.UserRoleFinder
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToastFromBackground
import com.quatetia.adtd.adtlab.appCore.utils.files.saveAvatarToLocalStorage
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getRoleByValue
import com.quatetia.adtd.adtlab.firebase.models.getServerValueFromLocal
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.io.File
import java.util.Locale

abstract class TechnicianSaver(open val callback: TechnicianRepo.OnTechnicianSavedCallback, open val technician: Technician) {
    /**
     * Queue of server role records still to be written; prepareUserRoles appends and
     * createNextUserRole removes from the front, and nothing clears it between saves.
     */
    private val rolesToAdd = ArrayList<RoleF>()
    /**
     * Server roles for this email whose role value is not among the technician's local roles;
     * filled by onRolesFound for subclasses to act on, never cleared here.
     */
    protected val rolesToDelete = ArrayList<RoleF>()

    companion object {
        const val TAG = "TechnicianSaver"
    }

    fun onFailure(errorMsg: String = AppDTLab.getResString(R.string.common_error)) {
        callback.onFailure(errorMsg)
    }

    /**
     * Open so subclasses can add work after the server write in saveTechnician succeeds.
     */
    protected open fun onTechnicianSaved(savedTechnician: Technician) {
        Log.e(TAG, "onTechnicianSaved")
        callback.onTechnicianSaved(savedTechnician)
    }

    /**
     * Runs only when nearby sync is enabled in preferences. It queues the technician record with
     * the given modeSync, may queue the avatar image, then broadcasts. For id 7 the image path is
     * AVATARS_DIRECTORY/avatarTechnician7.png.
     */
    protected fun makeNearbySyncIfNeed(newTechnician: Technician, modeSync: Int, isAvatarChanged: Boolean) {
        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.context)
        if (isNearbySyncEnabled) {
            val messageTech = SyncMessageGenerator.getTechnicianMessage(newTechnician)
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_TECHNICIAN, modeSync, newTechnician._id.toInt(), messageTech)

            val avatarPath = FilePaths.AVATARS_DIRECTORY +
                File.separator +
                "avatarTechnician" + newTechnician._id +
                ".png"
            // The image is queued with mode 2 only if the avatar changed and that id/path pair is
            // not already queued, so repeated saves do not add duplicates.
            val isElementAdded = SyncHelper.hasNeedSyncElementAlready(newTechnician._id, avatarPath)
            if (isAvatarChanged && !isElementAdded) {
                SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_IMAGE,
                    2,
                    newTechnician._id.toInt(),
                    avatarPath
                )
            }

            // The broadcast goes out whenever sync is enabled, even if no image was queued.
            val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            AppDTLab.context.sendBroadcast(intent)
        }
    }

    /**
     * Called by createNextUserRole once rolesToAdd is empty; successAction reports the technician
     * to the callback.
     */
    abstract fun onUserRolesCreated(technician: Technician, successAction: (Technician) -> Unit)

    /**
     * Admin technicians skip prepareServerModel and saveTechnician and are saved as the master
     * user instead.
     */
    fun saveTechnicianToFirebase(avatarUri: Uri?) {
        Log.v(TAG, "saveTechnicianToFirebase: $technician")
        if (technician.isAdminTechnician()) {
            resolveUserRoles {
                saveMasterTechnician()
            }
        } else {
            val firebaseTechnicianRef = SessionProvider.instance.technicianRef
                resolveUserRoles {
                    prepareServerModel(firebaseTechnicianRef, avatarUri) {
                        saveTechnician(firebaseTechnicianRef)
                    }

                }

        }
    }

    /**
     * Copies local fields into technician.technicianF in place. Email is lowercased, and enabled
     * is true only when visible equals 1.
     */
    protected open fun prepareServerModel(technicianRef: DatabaseReference, localAvatarUri: Uri?, onModelPrepared: () -> Unit) {
        Log.e(TAG, "prepareServerModel")
        val technicianF = technician.technicianF
        technicianF.firstName = technician.name
        technicianF.lastName= technician.soname
        technicianF.middleName = technician.patronymic
        technicianF.comment = technician.inform
        technicianF.address = technician.address
        technicianF.email = technician.email.lowercase()
        technicianF.phone = technician.phone
        technicianF.role = getServerValueFromLocal(technician.isAdmin)
        technicianF.enabled = technician.visible == 1
        technicianF.updatedDate = Util.getCurrentDateInServerFormat()

        // An upload failure still calls onModelPrepared, so the record is written with whatever
        // avatar URLs technicianF already held.
        if (localAvatarUri != null) {
            MediaRepo.saveTechnicianAvatarToFirebase(technician, localAvatarUri,
                object : MediaRepo.OnAvatarSavedCallback {
                    override fun onAvatarSaved(thumbnailUrl: String, avatarUrl: String) {
                        technicianF.avatarUrl = avatarUrl
                        technicianF.avatarThumbnailUrl = thumbnailUrl
                        Log.e(TAG, "Technician with avatar = $technician")
                        onModelPrepared()

                    }

                    override fun onFailure() {
                        Log.e(TAG, "onFailure Saving avatar technician = $technician")
                        onModelPrepared()
                    }
                })
        } else onModelPrepared()


    }

    /**
     * Temporary new-avatar files are deleted before the write, whatever its outcome. An empty
     * firebaseRef fails at once without writing anything.
     */
    fun saveTechnician(technicianRef: DatabaseReference) {
        Log.e(TAG, "saveTechnician firebaseRef = ${technician.technicianF.firebaseRef}")
        // удаляем из папки локальных файлов файлики фото, с которыми работали
        MediaRepo.deleteTmpFiles(FilePaths.NEW_TECHNICIAN_AVATAR)
        if (technician.technicianF.firebaseRef.isNotEmpty()) {
            technicianRef.child(technician.technicianF.firebaseRef)
                .setValue(technician.technicianF)
                .addOnSuccessListener {
                    onTechnicianSaved(technician)
                }
                .addOnFailureListener {
                    Log.e(TAG, "OnFailureListener")
                    onFailure()
                }
        } else {
            onFailure()
        }
    }

    /**
     * The session's master user is updated from the returned UserF, and the callback receives a
     * Technician built from it. This goes straight to the callback, so an override of
     * onTechnicianSaved does not run.
     */
    private fun saveMasterTechnician() {
        UsersRepo.instance.saveUser(technician, object : UsersRepo.OnUserSavedCallback {
            override fun onUserSaved(user: UserF) {
                SessionProvider.instance.updateServerMasterUser(user)
                callback.onTechnicianSaved(Technician(user))
            }

            override fun onFailure(errorMsg: String) {
                this@TechnicianSaver.onFailure(errorMsg)
            }
        })
    }

    /**
     * The email is lowercased with Locale.ROOT, as in prepareUserRoles, so lookups and stored
     * roles match. If the lookup fails, the default error message is reported.
     */
    private fun resolveUserRoles(onRolesResolved: () -> Unit) {
        Log.v(TAG, "resolveUserRoles")
        UserRoleFinder().findRoles(
            technician.email.lowercase(Locale.ROOT),
            { roles -> onRolesFound(roles, onRolesResolved) },
            { onFailure() }
        )
    }

    /**
     * Example: the server has roles A and B, and the technician locally has B and C. A goes to
     * rolesToDelete and C is queued to add. Server entries are matched through getRoleByValue, so
     * a repeated server role adds one delete entry per record.
     */
    protected open fun onRolesFound(roles: ArrayList<RoleF>, onRolesResolved: () -> Unit) {
        Log.v(TAG, "onRolesFound roles = $roles")
        val techRoles = technician.roles
        Log.v(TAG, "onRolesFound technician.roles = ${technician.roles}")

        val rolesToAddList = ArrayList<UserRole>()

        roles.forEach {
            if (!techRoles.contains(getRoleByValue(it.role))) {
                rolesToDelete.add(it)
            }
        }

        // роли, которые нужно добавить - это те роли, которых не было на сервере на момент
        // отправки запроса
        techRoles.forEach { role ->
            var isFound = false
            roles.forEach {
                if (role == getRoleByValue(it.role)) {
                    isFound = true
                }
            }
            if (!isFound) rolesToAddList.add(role)
        }
        Log.v(TAG, "onRolesFound rolesToAdd = $rolesToAddList")
        prepareUserRoles(rolesToAddList)
    }

    /**
     * Each new record points at the master technician reference and carries the lowercased email
     * and the current server-format time. firebaseRef and userRef are filled later, in
     * createUserRole.
     */
    private fun prepareUserRoles(roles: ArrayList<UserRole>) {
        roles.forEach { role ->
            val roleF = RoleF()
            roleF.dataRef = SessionProvider.instance.masterTechnicianRef
            roleF.email = technician.email.lowercase(Locale.ROOT)
            roleF.role = role.roleValue
            roleF.timestamp = Util.getCurrentDateInServerFormat()
            rolesToAdd.add(roleF)
        }
        Log.v(TAG, "prepareUserRoles rolesToAdd = $rolesToAdd")
    }

    /**
     * Writes are strictly sequential: each successful createUserRole calls back here for the next
     * queued role, until the queue is empty.
     */
    protected fun createNextUserRole(technician: Technician) {
        Log.v(TAG, "createNextUserRole")
        if (rolesToAdd.isNotEmpty()) {
            Log.v(TAG, "rolesToAdd.isNotEmpty()")
            createUserRole(technician, rolesToAdd.removeAt(0))
        } else {
            onUserRolesCreated(technician) {
                callback.onTechnicianSaved(technician)
            }
        }

    }

    /**
     * A new child key comes from push(). If the key is null or a write fails, onFailure is
     * reported and the chain stops; roles already written stay on the server.
     */
    private fun createUserRole(technician: Technician, role: RoleF) {
        val rolesReference = SessionProvider.instance.rolesRef
        val key = rolesReference.push().key
        Log.v(TAG, "createUserRole: $role")
        if (key == null) {
            onFailure()
        } else {
            role.firebaseRef = key
            role.userRef = technician._id
            rolesReference.child(key).setValue(role)
                .addOnSuccessListener {
                    Log.e(TAG, "OnSuccessListener")
                    createNextUserRole(technician)
                }
                .addOnFailureListener {
                    Log.e(TAG, "OnFailureListener")
                    onFailure()
                }
        }
    }

    /**
     * Returns a deferred action instead of running at once. It stores the avatar under the base
     * name avatarTechnician<id>, the name used for the sync path. If storing fails, it shows a
     * toast and continues with the avatar unchanged.
     */
    protected fun saveAvatarLocal(
        avatarUri: Uri?,
        technician: Technician,
        onAvatarSaved: (Technician) -> Unit
    ): () -> Unit
            = {
        if (avatarUri != null) {
            saveAvatarToLocalStorage(
                avatarUri, "avatarTechnician${technician._id}",
                {uri: Uri ->
                    technician.avatar = uri.toString()
                    onAvatarSaved(technician)
                },
                {
                    showToastFromBackground(R.string.can_not_add_photo)
                    onAvatarSaved(technician)
                }
            )
        } else onAvatarSaved(technician)
    }
}
