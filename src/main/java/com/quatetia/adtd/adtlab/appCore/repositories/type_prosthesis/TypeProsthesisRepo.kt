/*
 * Routes type-prosthesis reads and writes to one of two backends chosen by isFirebaseEnabled. When
 * it is set, reads come from the lists held by SessionProvider and writes go to
 * FirebaseTypeProsthesisWorker; otherwise reads go to TypeProsthesisListLoader or
 * TypesProsthesisDataSource and writes go to LocalTypeProsthesisWorker. The flag is read once,
 * when the singleton is built, and nothing here reassigns it. List reads come in callback,
 * blocking and coroutine forms.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis

import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.workers.FirebaseTypeProsthesisWorker
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.workers.LocalTypeProsthesisWorker
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.workers.TypeProsthesisListLoader
import com.quatetia.adtd.adtlab.session.SessionProvider

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Type Prosthesis Repository singleton
 * provides methods to load individual Type Prosthesis by given ID or
 * list of Type Prosthesis.
 * isFirebaseEnabled variable used to decide whether to load data from Firebase or
 * from local data source and to call the corresponding data providers
 * In case call getTypeProsthesisListActive() provided Type Prosthesis kind to filter,
 * methods will return only those Type Prosthesis which match the given kind
 * For asynchronous getTypeProsthesisListActive() and getTypeProsthesis() callers
 * pass implementations of the appropriate interfaces
 */
class TypeProsthesisRepo private constructor() {

    private var isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled

    companion object {

        const val TAG = "TypeProsthesisRepo"

        /**
         * Built eagerly in the companion, so the session flag is captured when the companion is
         * first touched.
         */
        private val instance = TypeProsthesisRepo()

        fun getInstance() = instance
    }

    interface OnTypeProsthesisRetrievedCallback {

        fun onTypeProsthesisRetrieved(typeProsthesis: TypeProsthesis)
    }

    interface OnTypeProsthesisLoadedCallback {

        fun onTypeProsthesisLoaded(list: List<TypeProsthesis>)
    }

    interface OnTypeProsthesisSavedCallback {

        fun onTypeProsthesisSaved(typeProsthesis: TypeProsthesis)
        fun onFailure()
    }

    /**
     * On the Firebase path the callback fires synchronously before this returns; on the local path
     * the loader receives the callback and delivers the list itself.
     */
    fun getTypeProsthesisListActive(kind: String?, callback:  OnTypeProsthesisLoadedCallback) {
        if (isFirebaseEnabled) {
            var list = SessionProvider.getInstance().typesProsthesis
            // False for both null and "", so either value skips the kind filter and returns every
            // enabled entry.
            if (kind?.isNotEmpty() == true) {
                list = list.filter { prosthesis -> prosthesis.kind == kind }
            }
            callback.onTypeProsthesisLoaded(list.filter { it.enabled })
        } else {
            val loader = TypeProsthesisListLoader(callback)
            loader.getTypeProsthesisListActive(kind)
        }
    }

    /**
     * Blocks the caller; the enabled filter on the return line applies to both branches, including
     * the local list already requested with active = true.
     */
    fun getTypeProsthesisListSyncActive(kind: String?): List<TypeProsthesis> {
        var list: List<TypeProsthesis>
        if (isFirebaseEnabled) {
            list = SessionProvider.getInstance().typesProsthesis
            if (kind?.isNotEmpty() == true) {
                list = list.filter { prosthesis -> prosthesis.kind == kind }
            }
        } else {
            val loader = TypeProsthesisListLoader()
            list = loader.getTypeProsthesisList(active = true, kind = kind)
        }
        return list.filter { it.enabled }
    }

    /**
     * Moves the blocking read onto Dispatchers.IO so callers on the main thread can suspend
     * instead of blocking.
     */
    suspend fun getTypeProsthesisListActive(kind: String?) = withContext(Dispatchers.IO) {
        return@withContext getTypeProsthesisListSyncActive(kind)
    }

    fun getTypeProsthesis(id: String): TypeProsthesis {
        return if (isFirebaseEnabled) {
            // An unknown id yields an empty default TypeProsthesis rather than null.
            SessionProvider.getInstance().getTypeProsthesisById(id) ?: TypeProsthesis()
        } else {
            TypesProsthesisDataSource.getInstance().getTypeProsthesisById(id)
        }
    }

    /**
     * Same lookup as the blocking version, but the result is handed to the callback on the
     * caller's thread before returning.
     */
    fun getTypeProsthesis(id: String, callback: OnTypeProsthesisRetrievedCallback) {
        val typeProsthesis = if (isFirebaseEnabled) {
            SessionProvider.getInstance().getTypeProsthesisById(id) ?: TypeProsthesis()
        } else {
            TypesProsthesisDataSource.getInstance().getTypeProsthesisById(id)
        }
        callback.onTypeProsthesisRetrieved(typeProsthesis)
    }

    /**
     * Each write builds a fresh worker that holds the callback for reporting the outcome.
     */
    fun createTypeProsthesis(typeProsthesis: TypeProsthesis,
                             callback: OnTypeProsthesisSavedCallback) {
        if (isFirebaseEnabled) {
            val worker = FirebaseTypeProsthesisWorker(callback)
            worker.createTypeProsthesis(typeProsthesis)
        } else {
            val worker = LocalTypeProsthesisWorker(callback)
            worker.createTypeProsthesis(typeProsthesis)
        }
    }

    fun editTypeProsthesis(typeProsthesis: TypeProsthesis,
                             callback: OnTypeProsthesisSavedCallback) {
        if (isFirebaseEnabled) {
            val worker = FirebaseTypeProsthesisWorker(callback)
            worker.updateTypeProsthesis(typeProsthesis)
        } else {
            val worker = LocalTypeProsthesisWorker(callback)
            worker.updateTypeProsthesis(typeProsthesis)
        }
    }

    fun deleteTypeProsthesis(typeProsthesis: TypeProsthesis,
                             callback: OnTypeProsthesisSavedCallback) {
        if (isFirebaseEnabled) {
            val worker = FirebaseTypeProsthesisWorker(callback)
            worker.deleteTypeProsthesis(typeProsthesis)
        } else {
            val worker = LocalTypeProsthesisWorker(callback)
            worker.deleteTypeProsthesis(typeProsthesis)
        }
    }

}
