/*
 * Acts as the single shared entry point for user operations, passing each request to a new worker
 * (UserCacher, UserSaver, UserDeleter or UserFinder) built around the caller's callback. Outcomes
 * arrive only through the callback interfaces declared here, so every method returns before the
 * work finishes. The repository keeps no state of its own between calls.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.users

import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.users.workers.UserCacher
import com.quatetia.adtd.adtlab.appCore.repositories.users.workers.UserDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.users.workers.UserFinder
import com.quatetia.adtd.adtlab.appCore.repositories.users.workers.UserSaver
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole

/**
 * The private constructor leaves the companion's instance as the only object of this class.
 */
class UsersRepo private constructor() {
    companion object {
        const val TAG = "UsersRepo"
        val instance = UsersRepo()
        /**
         * The instance property already compiles to a JVM getter named getInstance, so this
         * function is given a different JVM name to avoid a signature clash.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

    interface OnUserCachedCallback {
        fun onUserCached()
        fun onNeedChooseRole(roles: ArrayList<RoleF>)
        fun onFailure()
    }

    interface OnUserFoundCallback {
        fun onUserFound(users: ArrayList<UserF>)
        fun onFailure()
    }

    interface OnUserSavedCallback {
        fun onUserSaved(user: UserF)
        fun onFailure(errorMsg: String)
    }

    interface OnActionDoneCallback {
        fun onActionDone()
        fun onFailure()
    }

    /**
     * userRole is passed to UserCacher unchanged and stays null unless the caller supplies one.
     */
    fun cacheUser(user: FirebaseUser, userRole: UserRole? = null, callback: OnUserCachedCallback) {
        val userCacher = UserCacher(callback)
        userCacher.cacheUser(user, userRole)
    }

    /**
     * Saving goes through UserSaver.updateUser, while createUser below goes through its
     * createUser, so the two entry points use different worker methods.
     */
    fun saveUser(user: Technician, callback: OnUserSavedCallback) {
        val userSaver = UserSaver(callback)
        userSaver.updateUser(user)
    }

    fun createUser(user: Technician, callback: OnUserSavedCallback) {
        val userSaver = UserSaver(callback)
        userSaver.createUser(user)
    }

    fun createMasterUser(user: FirebaseUser, technician:Technician, callback: OnUserSavedCallback) {
        val userSaver = UserSaver(callback)
        userSaver.createMasterUser(user,technician)
    }

    fun deleteUser(userRef: String, callback: OnActionDoneCallback) {
        val userDeleter = UserDeleter(callback)
        userDeleter.deleteUser(userRef)
    }

    fun findUser(email: String, callback: OnUserFoundCallback) {
        val searchUser = UserFinder(callback)
        searchUser.searchUser(email)
    }

    fun getUser(userRef: String, callback: OnUserFoundCallback) {
        val searchUser = UserFinder(callback)
        searchUser.getUser(userRef)
    }

    /**
     * The callback here ignores both outcomes, so callers get no signal of whether the password
     * was stored.
     */
    fun saveUserPassword(user: UserF, password: String) {
        UserSaver(object : OnUserSavedCallback {
            override fun onUserSaved(user: UserF) {
                // do nothing
            }

            override fun onFailure(errorMsg: String) {
                // do nothing
            }

        }).saveUserPassword(user, password)
    }
}
