/*
 * Serves enabled rise elements either from the session's cached list when Firebase is on, or from
 * the local data source through RiseElementsListLoader. The flag is read once, when the shared
 * instance is built, so later changes in the session are not picked up here. In Firebase mode the
 * callback fires synchronously on the caller's thread; otherwise it fires after an AsyncTask load
 * completes.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.rise_elements

import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.loaders.RiseElementsListLoader
import com.quatetia.adtd.adtlab.session.SessionProvider

class RiseElementsRepo private constructor() {
    private var isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled

    fun getRiseElementsList(callback: OnRiseElementsLoadedCallback) {
        if (isFirebaseEnabled) {
            callback.onRiseElementsLoaded(SessionProvider.getInstance().riseElements.filter { el -> el.enabled })
        } else {
            RiseElementsListLoader(callback).execute()
        }
    }

    /**
     * MUST NOT INVOKE IN MAIN THREAD
     */
    fun getRiseElementsListSync(): List<RiseElement> {
        return if (isFirebaseEnabled) {
            SessionProvider.getInstance().riseElements.filter { el -> el.enabled }
        } else {
            // Calls the loader's query directly rather than executing the task, so the database
            // read runs on the calling thread.
            RiseElementsListLoader().getRiseElementsList()
        }
    }

    fun getRiseElement(id: String): RiseElement {
        return if (isFirebaseEnabled) {
            // An unknown id yields an empty RiseElement instead of null.
            SessionProvider.getInstance().getRiseElementById(id) ?: RiseElement()
        } else {
            RiseElementsDataSource.getInstance().getRiseElementById(id)
        }
    }


    interface OnRiseElementsLoadedCallback {
        fun onRiseElementsLoaded(list: List<RiseElement>)
    }

    companion object {
        val instance = RiseElementsRepo()
        @JvmName("instanceOf") fun getInstance() = instance

        const val TAG = "RiseElementsRepo"
    }

}
