/*
 * Fronts technician reads and writes, sending each call either to the session's in-memory
 * technicians when Firebase is on or to the local data source and worker classes otherwise. The
 * flag getter re-reads the session on every call, so a mode switch takes effect on the next call.
 * Read methods filter by visibility and role. Write and delete methods build a fresh worker for
 * each call and report the outcome through the callback interfaces declared here.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician

import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.ModeratorsListLoader
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.TechnicianCreator
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.TechnicianDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.TechnicianUpdater
import com.quatetia.adtd.adtlab.appCore.repositories.technician.workers.TechniciansListLoader
import com.quatetia.adtd.adtlab.session.SessionProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TechnicianRepo private constructor() {

    private val isFirebaseEnabled get() = SessionProvider.getInstance().isFirebaseEnabled

    /**
     * Returns visible technicians that are simple or admin; in Firebase mode the callback runs
     * before this method returns.
     */
    fun getTechniciansList(callback: OnTechniciansLoadedCallback) {
        if (isFirebaseEnabled) {
            val list = SessionProvider.getInstance().technicians.filter { tech ->
                tech.visible == 1 && (tech.isSimpleTechnician || tech.isAdminTechnician)
            }
            callback.onTechniciansLoaded(list)
        } else {
            TechniciansListLoader(callback).execute()
        }
    }

    /**
     * Keeps only visible moderators, so a moderator with visible set to 0 is dropped.
     */
    fun getModeratorsList(callback: OnTechniciansLoadedCallback) {
        if (isFirebaseEnabled) {
            val list = SessionProvider.getInstance().technicians.filter { tech ->
                tech.visible == 1 && tech.isModerator
            }
            callback.onTechniciansLoaded(list)
        } else {
            ModeratorsListLoader(callback).execute()
        }
    }

    fun getPersonalList(callback: OnTechniciansLoadedCallback) {
        if (isFirebaseEnabled) {
            val list = SessionProvider.getInstance().technicians.filter { tech ->
                tech.visible == 1
            }
            callback.onTechniciansLoaded(list)
        } else {
            // Local mode passes the data source's technicians straight through, without the
            // visible check that Firebase mode applies.
            callback.onTechniciansLoaded(TechniciansDataSource.getInstance().technicians)
        }
    }

    /**
     * Coroutine form of the list call: both branches run on Dispatchers.IO, and the local branch
     * calls the loader's query directly instead of executing it.
     */
    suspend fun getTechniciansList(): List<Technician> {
        return withContext(Dispatchers.IO) {
            if (isFirebaseEnabled) {
                SessionProvider.getInstance().technicians.filter { tech ->
                    tech.visible == 1 && (tech.isSimpleTechnician || tech.isAdminTechnician)
                }
            } else {
                TechniciansListLoader().getTechniciansList()
            }
        }
    }

    fun getTechnicianById(id: String): Technician {
        return if (isFirebaseEnabled) {
            // A missing id yields an empty Technician rather than null.
            SessionProvider.getInstance().getTechnicianById(id) ?: Technician()
        } else {
            TechniciansDataSource.getInstance().getTechnicianById(id)
        }
    }

    /**
     * Firebase mode saves through saveTechnicianToFirebase and local mode through
     * updateTechnician; both receive the optional avatar Uri, and the result reaches the callback.
     */
    fun editTechnician(technician: Technician, avatarUri: Uri?, callback: OnTechnicianSavedCallback) {
        if (isFirebaseEnabled) {
            TechnicianUpdater(callback, technician).saveTechnicianToFirebase(avatarUri)
        } else {
            TechnicianUpdater(callback, technician).updateTechnician(avatarUri)
        }
    }

    fun createTechnician(technician: Technician, avatarUri: Uri?, callback: OnTechnicianSavedCallback) {
        if (isFirebaseEnabled) {
            TechnicianCreator(callback, technician).saveTechnicianToFirebase(avatarUri)
        } else {
            TechnicianCreator(callback, technician).createTechnician(avatarUri)
        }
    }

    fun deleteTechnician(technician: Technician, callback: OnTechnicianDeletedCallback) {
        if (isFirebaseEnabled) {
            TechnicianDeleter(callback, technician).deleteTechnicianFromFirebase()
        } else {
            // The local delete is started with execute(), while the Firebase path calls its own
            // delete method directly.
            TechnicianDeleter(callback, technician).execute()
        }
    }


    interface OnTechniciansLoadedCallback {
        fun onTechniciansLoaded(list: List<@JvmSuppressWildcards Technician>)
    }

    interface OnTechnicianDeletedCallback {
        fun onTechnicianDeleted()
        fun onFailure()
    }

    interface OnTechnicianSavedCallback {
        fun onTechnicianSaved(technician: Technician)
        fun onFailure(errorMsg: String)
    }

    companion object {
        /**
         * Java callers reach this through instanceOf(), alongside the explicit getInstance()
         * below.
         */
        @get:JvmName("instanceOf") val instance: TechnicianRepo = TechnicianRepo()

        const val TAG = "ElementProsthesisRepo"

        fun getInstance(): TechnicianRepo {
            return instance
        }
    }
}
