/*
 * Reads user records from the Firebase users tree with one-shot listeners and always answers
 * through OnUserFoundCallback with a list. searchUser matches on the email child and getUser reads
 * a single key. An empty list means no record was found, while a cancelled read calls onFailure
 * and delivers no list.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.users.workers

import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.session.SessionProvider

class UserFinder(val callback: UsersRepo.OnUserFoundCallback) {
    fun searchUser(email: String) {
        // equalTo on the ordered email child matches only exact email values.
        val query: Query = SessionProvider.instance.usersRef.orderByChild("email").equalTo(email)
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val foundUsers = ArrayList<UserF>()
                // Children that don't convert to UserF are skipped. The query result may hold
                // several records with the same email, and each one is added.
                for (ds in dataSnapshot.children) {
                    val user = ds.getValue(UserF::class.java)
                    user?.also {
                        Log.v(TAG, "User exists = $it")
                        foundUsers.add(it)
                    }
                }

                callback.onUserFound(foundUsers)
            }

            override fun onCancelled(error: DatabaseError) {
                callback.onFailure()
                Log.v(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    fun getUser(userRef: String) {
        SessionProvider.instance.usersRef.child(userRef).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val user = dataSnapshot.getValue(UserF::class.java)
                if (user != null) {
                    callback.onUserFound(arrayListOf(user))
                } else {
                    // A missing key gives an empty list instead of onFailure, so callers tell
                    // absence from error by the list size.
                    callback.onUserFound(arrayListOf())
                }
            }

            override fun onCancelled(error: DatabaseError) {
                callback.onFailure()
                Log.v(TAG, "Failed to read value.", error.toException())
            }
        })
    }

    companion object {
        const val TAG = "UserFinder"
    }
}
