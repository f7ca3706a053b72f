/*
 * Routes every element-prosthesis read and write to one of two backends, chosen by a session flag.
 * With Firebase on, reads come from the session's in-memory list and writes go through
 * FirebaseElementProsthesisWorker. Otherwise reads go to ElementsProsthesisDataSource, directly or
 * through ElementProsthesisListLoader, and writes go through LocalElementProsthesisWorker. Lists
 * from either path hold only enabled elements. Results come back as return values, as a suspend
 * result, or through the nested callback interfaces, and each write builds a fresh worker bound to
 * the caller's callback.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis

import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.workers.ElementProsthesisListLoader
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.workers.FirebaseElementProsthesisWorker
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.workers.LocalElementProsthesisWorker
import com.quatetia.adtd.adtlab.session.SessionProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ElementProsthesisRepo private constructor() {
    /**
     * Read once, when the single instance is built on first use of the companion, so a later
     * change to the session flag does not switch this repo's backend.
     */
    private val isFirebaseEnabled: Boolean = SessionProvider.getInstance().isFirebaseEnabled

    /**
     * The callback's thread differs by branch. On Firebase it runs at once on the caller's thread,
     * while the local branch reads on an AsyncTask worker and delivers on the main thread from
     * onPostExecute.
     */
    fun getElementProsthesisList(callback: OnElementProsthesisLoadedCallback) {
        if (isFirebaseEnabled) {
            callback.onElementProsthesisLoaded(SessionProvider.getInstance().elementsProsthesis.filter { it.enabled })
        } else {
            ElementProsthesisListLoader(callback).execute()
        }
    }

    /**
     * Runs the local read on the caller's thread; the suspend overload below does the same work on
     * Dispatchers.IO.
     */
    fun getElementProsthesisListSync() : List<ElementProsthesis> {
        return if (isFirebaseEnabled) {
            SessionProvider.getInstance().elementsProsthesis.filter { it.enabled }
        } else {
            ElementProsthesisListLoader().elementsProsthesisList
        }
    }
    /**
     * JvmName is needed because the property's default getter name would clash on the JVM with
     * getElementProsthesisListSync() above.
     */
    @get:JvmName("elementProsthesisListSyncOf") val elementProsthesisListSync: List<ElementProsthesis> get() = getElementProsthesisListSync()

    suspend fun getElementProsthesisList() : List<ElementProsthesis> = withContext(Dispatchers.IO) {
        return@withContext if (isFirebaseEnabled) {
            SessionProvider.getInstance().elementsProsthesis.filter { it.enabled }
        } else {
            ElementProsthesisListLoader().elementsProsthesisList
        }
    }

    /**
     * On Firebase a missing id yields a default ElementProsthesis() rather than null, so callers
     * cannot detect an absent record by nullness.
     */
    fun getElementProsthesis(id: String): ElementProsthesis {
        if (isFirebaseEnabled) {
            return SessionProvider.getInstance().getElementProsthesisById(id) ?: ElementProsthesis()
        } else {
            return ElementsProsthesisDataSource.getInstance().getElementProsthesisById(id)
        }
    }

    fun getElementProsthesis(id: String, callback: OnElementProsthesisRetrievedCallback) {
        if (isFirebaseEnabled) {
            val elementProsthesis = SessionProvider.getInstance().getElementProsthesisById(id)
            callback.onElementProsthesisRetrieved(elementProsthesis ?: ElementProsthesis())
        } else {
            val elementProsthesis: ElementProsthesis = ElementsProsthesisDataSource.getInstance().getElementProsthesisById(id)
            callback.onElementProsthesisRetrieved(elementProsthesis)
        }
    }

    /**
     * Create, update and delete each build a new worker, so the Firebase worker's ensure flag
     * stays false and the saved callback fires before the server confirms.
     */
    fun createElementProsthesis(elementProsthesis: ElementProsthesis, callback: OnElementProsthesisSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseElementProsthesisWorker(callback).createElementProsthesis(elementProsthesis)
        } else {
            LocalElementProsthesisWorker(callback).createElementProsthesis(elementProsthesis)
        }
    }

    fun updateElementProsthesis(elementProsthesis: ElementProsthesis, callback: OnElementProsthesisSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseElementProsthesisWorker(callback).updateElementProsthesis(elementProsthesis)
        } else {
            LocalElementProsthesisWorker(callback).updateElementProsthesis(elementProsthesis)
        }
    }

    fun deleteElementProsthesis(elementProsthesis: ElementProsthesis, callback: OnElementProsthesisSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseElementProsthesisWorker(callback).deleteElementProsthesis(elementProsthesis)
        } else {
            LocalElementProsthesisWorker(callback).deleteElementProsthesis(elementProsthesis)
        }
    }

    interface OnElementProsthesisLoadedCallback {
        fun onElementProsthesisLoaded(list: List<ElementProsthesis>)
    }

    interface OnElementProsthesisSavedCallback {
        fun onElementProsthesisSaved(elementProsthesis: ElementProsthesis)

        fun onFailure()
    }

    interface OnElementProsthesisRetrievedCallback {
        fun onElementProsthesisRetrieved(elementProsthesis: ElementProsthesis)
    }

    companion object {
        const val TAG = "ElementProsthesisRepo"

        private val instance: ElementProsthesisRepo = ElementProsthesisRepo()

        fun getInstance(): ElementProsthesisRepo {
            return instance
        }
    }
}
