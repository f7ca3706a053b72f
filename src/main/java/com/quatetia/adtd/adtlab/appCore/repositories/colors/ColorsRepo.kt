/*
 * Provides one shared instance that reads the session's Firebase flag once when it is built and
 * offers no operations.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.colors

import com.quatetia.adtd.adtlab.session.SessionProvider

class ColorsRepo private constructor() {
    private var isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled;

    companion object {
        const val TAG = "OrdersRepo"
        val instance = ColorsRepo()
    }
}
