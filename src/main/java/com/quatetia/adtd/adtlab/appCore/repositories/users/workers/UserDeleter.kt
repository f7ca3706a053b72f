/*
 * Removes the record under the given key in the Firebase users tree, calling onActionDone on
 * success and onFailure on the callback if the removal fails.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.users.workers

import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.session.SessionProvider

class UserDeleter(private val callback: UsersRepo.OnActionDoneCallback) {

    fun deleteUser(userRef: String) {
        SessionProvider.instance.usersRef.child(userRef)
                .removeValue()
                .addOnFailureListener {
                    callback.onFailure()
                }
                .addOnSuccessListener {
                    callback.onActionDone()
                }
    }
}
