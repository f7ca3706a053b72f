/*
 * Writes technician profiles to the users node of the realtime database through three asynchronous
 * flows: updating the signed-in user's record, creating a new user record and linking roles
 * already issued to its email, and creating a master user with a new admin role. Each flow can
 * upload an avatar first, then goes through saveUser, which clears temporary avatar files and
 * patches the user's child node with a value map. Results reach the caller only through the
 * callback given to the constructor: onUserSaved on success, or onFailure with a message. A failed
 * avatar or print-icon upload does not stop a flow; the record is saved without the new URLs.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.users.workers

import android.net.Uri

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.repositories.users.UserRoleFinder
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.files.isUri
import com.quatetia.adtd.adtlab.appCore.utils.files.parseAvatarUri
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.Settings
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.io.File
import java.util.Locale

/**
 * Every flow shares this one callback, so a failing step reports onFailure and its later steps
 * never run.
 */
class UserSaver(private val callback: UsersRepo.OnUserSavedCallback) {
    companion object {
        const val TAG = "UserSaver"
    }

    /**
     * If there is no session user or it has no userF, nothing is written and neither callback
     * method is called.
     */
    fun updateUser(technician: Technician) {
        SessionProvider.getInstance().user?.userF?.let { user ->
            // The edited fields are copied onto the session record, which keeps its uid, avatar,
            // createdDate, preference, settings and subscription.
            user.firstName = technician.name
            user.lastName = technician.soname
            user.middleName = technician.patronymic
            user.phone = technician.phone
            // Locale.ROOT keeps the stored address the same on every device, so a Turkish locale
            // cannot turn "I" into a dotless i.
            user.email = technician.email.lowercase(Locale.ROOT)
            user.address = technician.address
            user.comment = technician.inform
            user.updatedDate = Util.getCurrentDateInServerFormat()
            // A null parse result means there is no new local image, so the record is saved at
            // once; otherwise it is saved after the upload finishes.
            technician.avatar.parseAvatarUri()?.let { localAvatarUri ->
                uploadAvatar(user, technician, localAvatarUri) { updatedUser ->
                    saveUpdatedUser(updatedUser)
                }
            } ?: saveUpdatedUser(user)
        }
    }

    private fun saveUpdatedUser(user: UserF) {
        // updateChildren writes only the keys present in the map and leaves other children of the
        // node untouched.
        saveUser(user, user.toMap())  { u -> callback.onUserSaved(u) }
    }

    fun createUser(technician: Technician) {
        val user = UserF(technician)
        // push().key makes a new unique child key on the device without writing anything; a null
        // key ends the flow with error_creating_user.
        val firebaseRef = SessionProvider.getInstance().usersRef.push().key
        if (firebaseRef == null) {
            callback.onFailure(AppDTLab.getResString(R.string.error_creating_user))
            return
        }
        user.firebaseRef = firebaseRef
        // The !! throws NullPointerException when nobody is signed in, so createUser must run
        // after authentication.
        user.uid = FirebaseAuth.getInstance().currentUser?.uid!!
        technician.avatar.parseAvatarUri()?.let { localAvatarUri ->
            uploadAvatar(user, technician, localAvatarUri) { updatedUser ->
                saveCreatedUser(updatedUser)
            }
        } ?: saveCreatedUser(user)
    }

    private fun saveCreatedUser(user: UserF) {
        // Roles already stored under this email get their userRef pointed at the new record before
        // success is reported.
        saveUser(user, user.toMap()) { u ->
            updateUserRoles(u) {
                callback.onUserSaved(u)
            }
        }
    }

    fun createMasterUser(user: FirebaseUser, technician: Technician) {
        // The lookup is by email; only an empty result continues, and any match reports
        // error_user_already_exists.
        UsersRepo.getInstance().findUser(technician.email, object : UsersRepo.OnUserFoundCallback {
            override fun onUserFound(users: ArrayList<UserF>) {
                if (users.isEmpty()) {
                    val mUser = UserF(technician)
                    val firebaseRef = SessionProvider.getInstance().usersRef.push().key
                    if (firebaseRef == null) {
                        callback.onFailure(AppDTLab.getResString(R.string.error_creating_user))
                        return
                    }
                    mUser.apply {
                        this.firebaseRef = firebaseRef
                        // The uid comes from the FirebaseUser passed in, not from the current
                        // FirebaseAuth user.
                        uid = user.uid
                    }

                    // The print icon is uploaded before retrieveSettings runs, so after a
                    // successful upload imageUrl holds the uploaded Uri rather than the old local
                    // path.
                    uploadPrintIcon(mUser) { u ->
                        u.settings = retrieveSettings()
                        technician.avatar.parseAvatarUri()?.let { localAvatarUri ->
                            uploadAvatar(u, technician, localAvatarUri) { updatedUser ->
                                saveMasterUser(updatedUser)
                            }
                        } ?: saveMasterUser(u)
                    }

                } else {
                    callback.onFailure(AppDTLab.getResString(R.string.error_user_already_exists))
                }
            }

            private fun saveMasterUser(user: UserF) {
                // Master records are written with toMasterMap instead of toMap, and an admin role
                // is created only after that write succeeds.
                saveUser(user, user.toMasterMap()) { u ->
                    createUserRole(u) {
                        callback.onUserSaved(u)
                    }
                }
            }

            override fun onFailure() {
                callback.onFailure(AppDTLab.getResString(R.string.error_creating_user))
            }
        })
    }

    /**
     * On failure the user is passed on unchanged, so the save continues with whatever avatar URLs
     * it already held.
     */
    private fun uploadAvatar(user: UserF, technician: Technician, localAvatarUri: Uri, onAvatarUploaded: (UserF) -> Unit) {
        MediaRepo.saveTechnicianAvatarToFirebase(technician, localAvatarUri, object : MediaRepo.OnAvatarSavedCallback {
            override fun onAvatarSaved(thumbnailUrl: String, avatarUrl: String) {
                user.avatarUrl = avatarUrl
                user.avatarThumbnailUrl = thumbnailUrl
                onAvatarUploaded(user)
            }

            override fun onFailure() {
                onAvatarUploaded(user)
            }
        })
    }

    private fun saveUser(user: UserF, valueMap: Map<String, Any?>, onUserSaved: (user: UserF) -> Unit) {
        // The temporary avatar files are deleted before the write starts, whether or not the write
        // then succeeds.
        MediaRepo.deleteTmpFiles(FilePaths.NEW_TECHNICIAN_AVATAR)
        val usersRef = SessionProvider.getInstance().usersRef
        // A user without a firebaseRef is rejected with common_error instead of being written.
        if (user.firebaseRef.isNotEmpty()) {
            usersRef.child(user.firebaseRef).updateChildren(valueMap)
                    .addOnSuccessListener {
                        Log.e(TAG, "OnSuccessListener")
                        onUserSaved(user)
                    }.addOnFailureListener {
                        Log.e(TAG, "OnFailureListener")
                        callback.onFailure(AppDTLab.getResString(R.string.common_error))
                    }
        } else callback.onFailure(AppDTLab.getResString(R.string.common_error))
    }

    private fun updateUserRoles(user: UserF, onRoleUpdated: () -> Unit) {
        UserRoleFinder().findRoles(user.email, { roles ->
            for (r in roles) {
                r.userRef = user.firebaseRef
                SessionProvider.getInstance().rolesRef.child(r.firebaseRef).child("userRef").setValue(r.userRef)
            }
            onRoleUpdated()
        }, {
            callback.onFailure(AppDTLab.getResString(R.string.common_error))
        })
    }

    private fun createUserRole(user: UserF, onRoleCreated: () -> Unit) {
        val key = SessionProvider.getInstance().rolesRef.push().key
        if (key == null) {
            // This failure passes a fixed message, while the other failures use string resources.
            callback.onFailure("Can not create user role")
        } else {
            // The role is admin, and both userRef and dataRef point at the new user's key.
            val role = RoleF(
                    firebaseRef = key,
                    userRef = user.firebaseRef,
                    email = user.email.toLowerCase(Locale.ROOT),
                    role = UserRole.ADMIN.roleValue,
                    timestamp = Util.getCurrentDateInServerFormat(),
                    dataRef = user.firebaseRef
            )
            // The role is stored under its own key, so its firebaseRef matches the name of its
            // node.
            SessionProvider.getInstance().rolesRef.child(role.firebaseRef).setValue(role)
                    .addOnSuccessListener {
                        Log.e(TAG, "OnSuccessListener")
                        onRoleCreated()
                    }.addOnFailureListener {
                        Log.e(TAG, "OnFailureListener")
                        callback.onFailure(AppDTLab.getResString(R.string.common_error))
                    }
        }
    }

    private fun uploadPrintIcon(user: UserF, onIconUploaded: (user: UserF) -> Unit) {
        val printIcon = SharedPreferenceHelper.getPrintIcon()
        if (printIcon != null) {
            val iconUri = if (isUri(printIcon)) {
                Uri.parse(printIcon)
            } else {
                Uri.fromFile(File(printIcon))
            }
            MediaRepo.savePrintImage(iconUri, object : MediaRepo.OnFileSavedCallback {
                override fun onFilesSaved(fileUri: Uri) {
                    // The preference is replaced with the saved file's Uri so that
                    // retrieveSettings and later reads see the uploaded copy.
                    SharedPreferenceHelper.setPrintIcon(fileUri.toString())
                    onIconUploaded(user)
                }

                override fun onFailure() {
                    onIconUploaded(user)
                }
            })
        } else {
            onIconUploaded(user)
        }
    }

    /**
     * Builds the settings stored with a master user from the currency and print preferences as
     * they are when it is called.
     */
    private fun retrieveSettings(): Settings {
        return Settings().apply {
            currencySymbol = SharedPreferenceHelper.getShortCurrency()
            currencyName = SharedPreferenceHelper.getFullCurrency()
            imageUrl = SharedPreferenceHelper.getPrintIcon()
            isAllowed = SharedPreferenceHelper.isPrintTechniciansAllowed()
        }
    }

    fun saveUserPassword(user: UserF, password: String) {
        Log.v(TAG, "saveUserPassword user = $user")
        // The password is written straight to its own child with no success or failure handling,
        // and the callback is never called.
        SessionProvider.getInstance().usersRef.child(user.firebaseRef).child("password").setValue(password)
    }
}
