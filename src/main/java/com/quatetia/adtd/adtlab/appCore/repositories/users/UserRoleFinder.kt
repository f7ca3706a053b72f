/*
 * Looks up role records in the Firebase Realtime Database whose email child matches a user's
 * email, reading once per call and reporting results only through the given callbacks, so nothing
 * is ready when a method returns. Both methods query the roles reference from SessionProvider and
 * then filter the returned children again. findRole reduces the matches to one role, an error, or
 * a request to choose. findRoles hands back the whole list.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.users

import android.util.Log
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.session.SessionProvider

class UserRoleFinder {

    companion object {
        const val TAG = "UserRoleFinder"
    }

    // find the user's role; with several roles either use defaultRole or let the user choose

    fun findRole(
        user: FirebaseUser,
        defaultRole: UserRole? = null,
        onCompleteAction: (role: RoleF) -> Unit,
        onError: () -> Unit,
        onNeedChooseRole: (roles: ArrayList<RoleF>) -> Unit
    ) {
        val rolesRef = SessionProvider.instance.getRolesRef()
        Log.v(TAG, "findRole by email = ${user.email}")
        // prepare the query

        val emailQuery = rolesRef.orderByChild("email")
        // The server match on email is exact, so the case-insensitive check below never adds rows;
        // it only drops children that did not map to a RoleF or whose stored email differs.
        val query = emailQuery.equalTo(user.email)

        // execute the query asynchronously
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {


                val children = dataSnapshot.children
                val userWithRoles = arrayListOf<RoleF>()
                children.forEach { child ->
                    val role = child.getValue(RoleF::class.java)
                    // Children whose value comes back null from getValue are skipped, so they
                    // count towards no branch below.
                    if (role != null && role.email.equals(user.email, ignoreCase = true)) {
                        Log.v(TAG, "User has role = $role")
                        userWithRoles.add(role)
                    }
                }


                // Zero matches fail; one match is used regardless of defaultRole; with two or
                // more, defaultRole decides if given, otherwise the caller is asked to choose.
                if (userWithRoles.isEmpty()) {
                    // kick user away
                    onError()
                } else if (userWithRoles.size == 1) {
                    // if just 1 rule found just let him go on with found role
                    onCompleteAction(userWithRoles.first())
                } else if (defaultRole != null) {
                    // If several matches share defaultRole's roleValue, the one latest in snapshot
                    // order wins; if none share it, onError fires even though roles exist.
                    userWithRoles.findLast { it.role == defaultRole.roleValue }?.let {
                        onCompleteAction(it)
                    } ?: onError()
                } else {
                    // let him choose with which role he want to sign in
                    onNeedChooseRole(userWithRoles)
                }
            }

            // A cancelled read, for example one denied by database rules, reports through onError
            // before the failure is logged.
            override fun onCancelled(error: DatabaseError) {
                onError()
                Log.v(TAG, "Failed to read value.", error.toException())
            }
        })
    }


    // get all user roles

    fun findRoles(
        email: String,
        onCompleteAction: (roles: ArrayList<RoleF>) -> Unit,
        onError: () -> Unit
    ) {
        val rolesRef = SessionProvider.instance.getRolesRef()
        Log.v(TAG, "findRole by user email = $email")
        // prepare the query

        val emailQuery = rolesRef.orderByChild("email")
        val query = emailQuery.equalTo(email)

        // execute the query asynchronously
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {


                val children = dataSnapshot.children
                val userWithRoles = arrayListOf<RoleF>()
                children.forEach { child ->
                    val role = child.getValue(RoleF::class.java)
                    if (role != null && role.email.equals(email, ignoreCase = true)) {
                        Log.v(TAG, "User has role = $role")
                        userWithRoles.add(role)
                    }
                }

                // An empty result still goes to onCompleteAction, unlike findRole, so callers must
                // check for an empty list themselves.
                onCompleteAction(userWithRoles)
            }

            override fun onCancelled(error: DatabaseError) {
                onError()
                Log.v(TAG, "Failed to read value.", error.toException())
            }
        })
    }
}
