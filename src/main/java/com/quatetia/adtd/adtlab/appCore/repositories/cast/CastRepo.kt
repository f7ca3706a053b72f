/*
 * Routes every cast operation to one of two backends, chosen by the session's Firebase flag. With
 * Firebase on, reads come from the session's in-memory casters list and writes go through
 * FirebaseCastWorker. Otherwise the local CastsDataSource is used through CastsListLoader and
 * LocalCastWorker. Results come back through the nested callback interfaces rather than return
 * values; getCasterById is the only exception. The repo is one shared instance, reached through
 * instance or getInstance.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cast

import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.repositories.cast.workers.CastsListLoader
import com.quatetia.adtd.adtlab.appCore.repositories.cast.workers.FirebaseCastWorker
import com.quatetia.adtd.adtlab.appCore.repositories.cast.workers.LocalCastWorker
import com.quatetia.adtd.adtlab.session.SessionProvider

class CastRepo private constructor() {

    /**
     * Read once when the singleton is built and never reassigned here, so the backend choice stays
     * fixed for the life of the process.
     */
    private var isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled

    interface OnCastsLoadedCallback {
        fun onCastsLoaded(list: List<@JvmSuppressWildcards Cast>)
    }

    interface OnCastSavedCallback {
        fun onCastSaved(cast: Cast)
        fun onFailure()
    }

    interface OnCastDeletedCallback {
        fun onCastDeleted()
        fun onFailure()
    }

    fun getFullCastsList(callback: OnCastsLoadedCallback) {
        if (isFirebaseEnabled) {
            // On this path the callback runs synchronously, before this method returns. The local
            // path answers later, on the main thread.
            callback.onCastsLoaded(SessionProvider.getInstance().casters)
        } else {
            CastsListLoader(callback).allCasts
        }
    }

    fun getActiveCasts(callback: OnCastsLoadedCallback) {
        if (isFirebaseEnabled) {
            callback.onCastsLoaded(
                SessionProvider.getInstance().casters.filter { it.enabled }
            )
        } else {
            CastsListLoader(callback).activeCasts
        }
    }

    fun getCasterById(id: String): Cast = if (isFirebaseEnabled) {
        // On the Firebase path an unknown id yields a blank Cast, never null.
        SessionProvider.getInstance().getCasterById(id) ?: Cast()
    } else {
        CastsDataSource.getInstance().getCastById(id)
    }

    fun createCast(cast: Cast, avatarUri: Uri?, callback: OnCastSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseCastWorker(callback).createCast(cast, avatarUri)
        } else {
            LocalCastWorker(callback).createCast(cast, avatarUri)
        }
    }

    fun updateCast(cast: Cast, avatarUri: Uri?, callback: OnCastSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseCastWorker(callback).updateCast(cast, avatarUri)
        } else {
            LocalCastWorker(callback).updateCast(cast, avatarUri)
        }
    }

    /**
     * Deletion reports through the saved-callback. On the Firebase path it disables the cast and
     * rewrites it rather than removing the record.
     */
    fun deleteCast(cast: Cast, callback: OnCastSavedCallback) {

        if (isFirebaseEnabled) {
            FirebaseCastWorker(callback).deleteCast(cast)
        } else {
            LocalCastWorker(callback).deleteCast(cast)
        }
    }

    companion object {

        const val TAG: String = "ElementProsthesisRepo"

        val instance: CastRepo = CastRepo()
        @JvmName("instanceOf") fun getInstance() = instance
    }
}
