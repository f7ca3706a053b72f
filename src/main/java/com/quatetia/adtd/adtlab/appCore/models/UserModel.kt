/*
 * Describes the current user through an optional server account (UserF), an optional Technician, a
 * master account reference and a UserRole. The constructors cover four cases: an empty model, a
 * technician alone, a technician under a master account, and an account alone, which is always
 * given the ADMIN role. The role checks, IDs and avatar are all derived from which of these fields
 * are set. saveToCache hands the object to PrivatePreferenceHelper.
 */
package com.quatetia.adtd.adtlab.appCore.models

import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole

/**
 * This class contains all the information about the user, starting from his Id-s in different applications and ending with access rights
 */
class UserModel {

    var userF: UserF?

//    holds information about technician user
    var technician: Technician?
    private var masterRef: String?
    private var userRole: UserRole?

    val isAdminUser get() = userRole == UserRole.ADMIN
    val isTechnicianUser get() = userRole == UserRole.TECHNICIAN
    val isModeratorUser get() = userRole == UserRole.MODERATOR
    val isServerUser get() = userF != null

    /**
     * True for the ADMIN or TECHNICIAN role, or when the technician reports itself as simple;
     * false when there is no role and no technician.
     */
    fun hasTechnicianRole(): Boolean = userRole == UserRole.ADMIN || userRole == UserRole.TECHNICIAN || technician?.isSimpleTechnician()?: false

//    gives an ID depending on the user's role
    val currentTechnicianId: String get() = if (technician != null) technician?._id!! else
    (userF ?: throw IllegalArgumentException("Current user error")).firebaseRef!!

    /**
     * Empty string when no master account was given, as in the no-argument and technician-only
     * constructors.
     */
    val masterTechnicianRef get() = masterRef ?: ""

    /**
     * Takes the first value found among the technician's technicianF thumbnail, the technician's
     * own avatar and the account thumbnail; null when none is set.
     */
    val avatarThumbnailUrl
        get() =
            when {
                technician?.technicianF != null -> technician?.technicianF?.avatarThumbnailUrl
                technician != null -> technician?.avatar
                userF != null -> userF?.avatarThumbnailUrl
                else -> null
            }

    /**
     * standard constructor
     */
    constructor() {
        userF = null

        technician = null
        masterRef = null
        userRole = null
    }

    constructor(technician: Technician, userRole: UserRole) {
        this.userF = null

        this.technician = technician
        this.masterRef = null
        this.userRole = userRole
    }

    constructor(technician: Technician, masterUser: UserF, userRole: UserRole) {
        this.userF = masterUser

        this.technician = technician
        this.masterRef = masterUser.firebaseRef
        this.userRole = userRole
    }

    constructor(userF: UserF) {
        this.userF = userF

        this.technician = null
        this.masterRef = userF.firebaseRef
        this.userRole = UserRole.ADMIN
    }

    override fun toString(): String {
        return "UserModel(userF=$userF, technician=$technician, masterRef=$masterRef, userRole=$userRole)"
    }

    fun saveToCache() {
        PrivatePreferenceHelper.setCurrentUserCache(this)
    }
}
