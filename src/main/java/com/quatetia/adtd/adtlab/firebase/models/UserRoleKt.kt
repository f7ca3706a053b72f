/*
 * Maps between two role numberings: the server code in roleValue (ADMIN 0, MODERATOR 1, TECHNICIAN
 * 2, TECHNICIAN_MODERATOR 3) and a local order (TECHNICIAN 0, ADMIN 1, MODERATOR 2,
 * TECHNICIAN_MODERATOR 3). Every Int-taking function throws RuntimeException for values outside
 * 0..3.
 */
@file:JvmName("UserRoleKt")

package com.quatetia.adtd.adtlab.firebase.models

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab

import java.util.ArrayList

/**
 * Server code to role, for example 2 gives TECHNICIAN.
 */
fun getRoleByValue(value: Int): UserRole {
    return when (value) {
        UserRole.ADMIN.roleValue -> UserRole.ADMIN
        UserRole.MODERATOR.roleValue -> UserRole.MODERATOR
        UserRole.TECHNICIAN.roleValue -> UserRole.TECHNICIAN
        UserRole.TECHNICIAN_MODERATOR.roleValue -> UserRole.TECHNICIAN_MODERATOR
        else -> throw RuntimeException("User role incompatible type")
    }
}


/**
 * Local code to role, for example 0 gives TECHNICIAN, not ADMIN.
 */
fun getRoleByLocalValue(value: Int): UserRole {
    return when (value) {
        0 -> UserRole.TECHNICIAN
        1 -> UserRole.ADMIN
        2 -> UserRole.MODERATOR
        3 -> UserRole.TECHNICIAN_MODERATOR
        else -> throw RuntimeException("User role incompatible type")
    }
}

/**
 * Returns a new list on each call. Local 3 expands to TECHNICIAN and MODERATOR rather than
 * TECHNICIAN_MODERATOR.
 */
fun getRolesListByLocalValue(value: Int): ArrayList<UserRole> {
    val result = ArrayList<UserRole>()
    when (value) {
        0 -> {
            result.add(UserRole.TECHNICIAN)
        }
        1 -> {
            result.add(UserRole.ADMIN)
        }
        2 -> {
            result.add(UserRole.MODERATOR)
        }
        3 -> {
            result.add(UserRole.TECHNICIAN)
            result.add(UserRole.MODERATOR) }
        else -> throw RuntimeException("User role incompatible type")
    }
    return result
}

/**
 * Has no else branch, so a new UserRole constant stops this from compiling until it is mapped.
 */
fun getLocalRoleValue(role: UserRole): Int {
    return when (role) {
        UserRole.TECHNICIAN -> 0
        UserRole.ADMIN -> 1
        UserRole.MODERATOR -> 2
        UserRole.TECHNICIAN_MODERATOR -> 3
    }
}


/**
 * Local to server, for example local 1 gives ADMIN's 0.
 */
fun getServerValueFromLocal(roleValueLocal: Int): Int {
    return when (roleValueLocal) {
        0 -> UserRole.TECHNICIAN.roleValue //2
        1 -> UserRole.ADMIN .roleValue  //0
        2 -> UserRole.MODERATOR.roleValue  //1
        3 -> UserRole.TECHNICIAN_MODERATOR.roleValue //3
        else -> throw RuntimeException("User role incompatible type")
    }
}

/**
 * Inverse of getServerValueFromLocal, for example server 2 gives local 0.
 */
fun getLocalValueFromServer(roleValueServer: Int): Int {
    return when (roleValueServer) {
        UserRole.TECHNICIAN.roleValue    -> 0//2
        UserRole.ADMIN.roleValue  -> 1//0
        UserRole.MODERATOR.roleValue  -> 2// 1
        UserRole.TECHNICIAN_MODERATOR.roleValue   -> 3// 3
        else -> throw RuntimeException("User role incompatible type")
    }
}

/**
 * TECHNICIAN_MODERATOR has no title and reaches the throwing else branch.
 */
fun getRoleTitle(role: UserRole): String {
    return when (role) {
        UserRole.TECHNICIAN -> AppDTLab.getResString(R.string.technician)
        UserRole.ADMIN -> AppDTLab.getResString(R.string.admin)
        UserRole.MODERATOR -> AppDTLab.getResString(R.string.moderator)
        else -> throw RuntimeException("User role incompatible type for retrieving title")
    }
}
