/*
 * Loads the signed-in account's data from the Firebase users tree into the session and reports the
 * outcome through the OnUserCachedCallback given at construction. The role found by UserRoleFinder
 * picks the path. When its dataRef equals its userRef, reading the master record finishes the job.
 * Otherwise the technician whose email matches the role is looked up, a user record under userRef
 * is created if none exists, and the session then gets the technician, the master record and the
 * role together. Each step is a one-shot listener that starts the next step from its result, so
 * the work chains asynchronously. A missing master record, a cancelled read, or anything other
 * than exactly one matching technician ends in callback.onFailure.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.users.workers

import android.util.Log
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.users.UserRoleFinder
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.TechnicianF
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getRoleByValue
import com.quatetia.adtd.adtlab.session.SessionProvider

class UserCacher(private val callback: UsersRepo.OnUserCachedCallback) {

    /**
     * userRole may be null and is passed on unchanged. Of the finder's three lambdas, the first
     * starts the master read, the second reports failure, and the third passes its argument to
     * onNeedChooseRole. cacheUser returns before any of them runs.
     */
    fun cacheUser(user: FirebaseUser, userRole: UserRole? = null) {
        UserRoleFinder().findRole(user, userRole, {
            cacheMasterUser(it)
        }, {
            onFailure()
        }, {
            callback.onNeedChooseRole(it)
        })
    }

    /**
     * Reads the record under dataRef, which may differ from the signed-in user's own userRef. Its
     * settings are copied into preferences before the branch, so they are stored on both paths.
     */
    private fun cacheMasterUser(role: RoleF) {
        Log.v(TAG, "cacheMasterUser ref = ${role.dataRef}")

        SessionProvider.instance.usersRef.child(role.dataRef).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val masterUser = dataSnapshot.getValue(UserF::class.java)
                if (masterUser != null) {
                    SessionProvider.instance.setUser(masterUser)
                    cacheImportantData(masterUser)

                    // Equal refs mean the account is its own master, so no technician lookup is
                    // done. This branch sets firebaseEnabled itself, as onUserCached does for the
                    // technician branch.
                    if (role.dataRef == role.userRef) {
                        PrivatePreferenceHelper.firebaseEnabled = true
                        callback.onUserCached()
                    } else {
                        // Order matters here: the technician is found first, then the user record
                        // is checked, and the record is created only if the check falls through to
                        // notFoundAction.
                        findCurrentTech(role) { tech ->
                            checkUserExists(role, {
                                onUserCached(tech, masterUser, getRoleByValue(role.role))
                            }, {
                                createUser(tech) {
                                    onUserCached(tech, masterUser, getRoleByValue(role.role))
                                }
                            })
                        }
                    }
                } else {
                    // A null master record stops the chain without touching the session.
                    onFailure()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                onFailure()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    private fun findCurrentTech(role: RoleF, onUserFoundAction: (tech: Technician) -> Unit) {
        val db: DatabaseReference = SessionProvider.instance.technicianRef
        val query: Query = db.orderByChild("email").equalTo(role.email)

        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                try {
                    val techList: ArrayList<Technician> = ArrayList()
                    for (ds in dataSnapshot.children) {
                        val tech = ds.getValue(TechnicianF::class.java)
                        techList.add(Technician(tech))
                    }

                    // Zero matches and several matches for the email are both failures. A single
                    // match gets its role from the RoleF value before it is passed on.
                    if (techList.size == 1) {
                        val tech = techList[0]
                        tech.role = getRoleByValue(role.role)
                        onUserFoundAction(tech)
                    } else {
                        onFailure()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    onFailure()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                onFailure()
                Log.w(TAG, "Notes Failed to read value.", error.toException())
            }
        })
    }

    internal fun checkUserExists(role: RoleF, onUserExistsAction: () -> Unit, notFoundAction: () -> Unit) {
        SessionProvider.instance.usersRef.child(role.userRef).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val userF = dataSnapshot.getValue(UserF::class.java)
                if (userF != null) {
                    onUserExistsAction()
                } else {
                    notFoundAction()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read is treated like a missing record, so the caller goes on to
                // create the user instead of failing.
                notFoundAction()
                Log.w(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    /**
     * The callback receives the same technician that was passed in, not the saved UserF.
     */
    internal fun createUser(technician: Technician, onUserSavedAction: (technician: Technician) -> Unit) {
        UsersRepo.getInstance().createUser(technician, object : UsersRepo.OnUserSavedCallback {
            override fun onUserSaved(user: UserF) {
                onUserSavedAction(technician)
            }

            override fun onFailure(errorMsg: String) {
                // The qualified call is needed because the anonymous OnUserSavedCallback has its
                // own onFailure.
                this@UserCacher.onFailure()
            }
        })
    }

    fun onFailure() {
        callback.onFailure()
    }

    fun onUserCached(technician: Technician, masterUser: UserF, role: UserRole) {
        Log.v(TAG, "onUserCached")
        PrivatePreferenceHelper.firebaseEnabled = true
        SessionProvider.instance.setUser(technician, masterUser, role)
        callback.onUserCached()
    }

    private fun cacheImportantData(userF: UserF) {
        val settings = userF.settings
        if (settings != null) {
            // Null settings fields leave the stored preference unchanged instead of clearing it.
            settings.currencyName?.also {
                SharedPreferenceHelper.setFullCurrency(it)
            }

            settings.currencySymbol?.also {
                SharedPreferenceHelper.setShortCurrency(it)
            }

            // A changed image URL empties the cached icon path and flags it as changed, so the
            // icon is fetched again. An equal URL leaves the cache as it is.
            if (SharedPreferenceHelper.getPrintIcon() != settings.imageUrl) {
                SharedPreferenceHelper.setPrintIcon(settings.imageUrl)
                SharedPreferenceHelper.setCachedPrintIconPathChanged(true)
                SharedPreferenceHelper.setCachedPrintIconPath("")
            }

            settings.isAllowed?.also {
                SharedPreferenceHelper.setPrintTechniciansAllowed(it)
            }
        }
    }

    companion object {
        const val TAG = "UserCacher"
    }
}
