/*
 * Saves casts to the Firebase caster node, uploading an avatar first when one is given. Writes go
 * through a FIFO queue: the edited cast goes in first, then any other cast that must lose its
 * default flag. Records are written in order until the queue is empty, and then the callback
 * receives definedCast. With ensure set, each write waits for Firebase to confirm it; otherwise
 * the next write starts at once.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cast.workers

import android.net.Uri
import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.firebase.models.CasterF
import com.quatetia.adtd.adtlab.session.SessionProvider

class FirebaseCastWorker(private val callback: CastRepo.OnCastSavedCallback) {

    private lateinit var definedCast: Cast
    // When true, the next cast is saved only after Firebase confirms the previous write
    private var ensure: Boolean = false
    private val castList = ArrayList<CasterF>()

    private val dataRef: DatabaseReference
            = SessionProvider.getInstance().casterRef

    private fun onCastSaved() {
        // The head is the record just written, so it is dropped before moving on. For example,
        // queue [edited, oldDefault] becomes [oldDefault], then empty, and only then does
        // onCastSaved fire.
        castList.removeAt(0)
        saveCast()
    }

    private fun onFailureSaving() {
        callback.onFailure()
    }

    fun createCast(cast: Cast, avatarUri: Uri?, ensure: Boolean = false) {
        definedCast = cast
        this.ensure = ensure

        // push() only generates a new child key on the client. If the key is null, the method
        // returns and no callback is made.
        val key = dataRef.push().key
        if (key == null) {
            return
        }
        definedCast._id = key

        saveDefinedCastAvatar(avatarUri)
    }

    fun updateCast(cast: Cast, avatarUri: Uri?) {
        definedCast = cast
        saveDefinedCastAvatar(avatarUri)
    }

    fun deleteCast(cast: Cast) {
        cast.enabled = false
        saveDefinedCast(CasterF(cast))
    }

    private fun saveDefinedCastAvatar(localAvatarUri: Uri?) {

        // The CasterF is built before the upload and linked back to the cast, so the URLs set
        // below land on the record that gets written.
        val casterF = CasterF(definedCast)
        definedCast.casterF = casterF

        if (localAvatarUri != null) {
            MediaRepo.saveCastAvatarToFirebase(definedCast,
                    localAvatarUri,
                    object : MediaRepo.OnAvatarSavedCallback {
                        override fun onAvatarSaved(thumbnailUrl: String, avatarUrl: String) {
                            casterF.avatarUrl = avatarUrl
                            casterF.avatarThumbnailUrl = thumbnailUrl

                            Log.e(TAG, "Saved Cast = $casterF")
                            saveDefinedCast(casterF)
                        }

                        // A failed upload still saves the cast, just without new avatar URLs.
                        override fun onFailure() {
                            Log.e(TAG, "Saved Cast = $casterF")
                            saveDefinedCast(casterF)
                        }
                    })
        } else {
            saveDefinedCast(casterF)
        }
    }

     internal fun saveDefinedCast(castF: CasterF) {
        castList.add(castF)
        // Rebuilding definedCast from the queued record keeps the cast later passed to onCastSaved
        // in step with what is written.
        definedCast = Cast(castF)
        resolveDefaultConflicts()

        saveCast()
    }

    private fun saveCast() {
        if (castList.isNotEmpty()) {
            saveNextCast(castList.first())
        } else {
            callback.onCastSaved(definedCast)
        }
    }

    private fun saveNextCast(castF: CasterF) {
        saveCastChanges(castF)
    }

    private fun saveCastChanges(castF: CasterF) {
        MediaRepo.deleteTmpFiles(FilePaths.NEW_CAST_AVATAR)

        // A record without a firebaseRef cannot be addressed. It reports failure, and the rest of
        // the queue is left unwritten.
        if (castF.firebaseRef.isNotEmpty()) {
            dataRef.child(castF.firebaseRef)
                    .setValue(castF)
                    .addOnSuccessListener { if (ensure) onCastSaved() }
                    .addOnFailureListener { onFailureSaving() }

            // Without ensure, the queue advances as soon as the write is issued, not when it
            // succeeds.
            if (!ensure) {
                onCastSaved()
            }
        } else {
            onFailureSaving()
        }
    }

    // Only one cast may be the default: clear the flag on the others and queue them for saving
    private fun resolveDefaultConflicts() {
        if (definedCast.casterF.isDefault) {
            for (cast in SessionProvider.getInstance().casters) {
                // Comparing by _id keeps the cast being saved out of the queue. The flag is
                // cleared on the session's own Cast objects, so memory changes whatever the
                // writes' outcome.
                if (cast.casterF.isDefault && cast._id != definedCast._id) {
                    cast.isDefault = 0
                    castList.add(CasterF(cast))
                }
            }
        }
    }

    companion object {

        const val TAG: String = "FirebaseCastWorker"
    }
}
