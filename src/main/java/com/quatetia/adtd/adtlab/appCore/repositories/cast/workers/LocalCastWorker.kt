/*
 * Creates, updates and deletes casts on the disk executor and reports each success to the
 * repository callback on the main thread. Create and update first build a closure with saveAvatar.
 * That closure stores any picked avatar, then writes the cast through CastsDataSource, queues
 * nearby-sync elements and posts onCastSaved. Deletion skips the avatar step but otherwise follows
 * the same order. Sync elements are queued and the broadcast sent only while nearby sync is
 * enabled in shared preferences.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cast.workers

import android.content.Intent
import android.net.Uri

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.files.saveAvatarToLocalStorage
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToastFromBackground
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator

import java.io.File

class LocalCastWorker(private val callback: CastRepo.OnCastSavedCallback) {
    // ---------------- Creating and updating casts ---------------- //
    internal fun onCastSaved(cast: Cast) {
        callback.onCastSaved(cast)
    }

    private fun onFailureSaving() {
        callback.onFailure()
    }

    private fun saveNewCast(avatarUri: Uri?, cast: Cast) {
        // The cast returned by the data source, not the argument, is what gets synced and handed
        // to the UI.
        val newCast = CastsDataSource.getInstance().createCast(cast)

        // Create sync message
        tryNearbySync(
            newCast,
            ConstantsValues.MODE_SYNC_CREATE,
            avatarUri != null
        )

        // Return callback to UI (fragment) thread
        AppDTLab.getAppExecutors().mainThread().execute { onCastSaved(newCast) }
    }

    fun createCast(cast: Cast, avatarUri: Uri?) {
        // Run asynchronous avatar save
        val saveCast = saveAvatar(avatarUri, cast) {
            // saveAvatar only builds the lambda; nothing is stored until it runs on the disk
            // executor below, so the avatar and database work stay off the caller's thread.
            saveNewCast(avatarUri, it)
        }

        AppDTLab.getAppExecutors().diskIO().execute { saveCast() }
    }

    private fun saveUpdatedCast(avatarUri: Uri?, cast: Cast) {
        val newCast = CastsDataSource.getInstance().updateCast(cast)
        tryNearbySync(
            newCast,
            ConstantsValues.MODE_SYNC_EDIT,
            avatarUri != null
        )

        AppDTLab.getAppExecutors().mainThread().execute { onCastSaved(newCast) }
    }

    fun updateCast(cast: Cast, avatarUri: Uri?) {
        // Run asynchronous avatar save
        val saveCast = saveAvatar(avatarUri, cast) {
            saveUpdatedCast(avatarUri, it)
        }

        AppDTLab.getAppExecutors().diskIO().execute { saveCast() }
    }
    // --------------------------------------------------------------------------------------------

    // ---------------- Deleting casts ---------------- //
    fun deleteCast(cast: Cast) {
        AppDTLab.getAppExecutors().diskIO().execute {
            CastsDataSource.getInstance().deleteCast(cast)
            tryNearbySyncDelete(cast)
            // Deletions report through the same onCastSaved callback, passing the cast that was
            // removed.
            AppDTLab.getAppExecutors().mainThread().execute { onCastSaved(cast) }
        }
    }

    // ---------------- Helpers ---------------- //
    private fun saveAvatar(
        avatarUri: Uri?,
        cast: Cast,
        onAvatarSaved: (cast: Cast) -> Unit
    ): () -> Unit = {
        if (avatarUri != null) {
            // The stored file is keyed by the cast id, so id 7 gives the name Cast7. On failure a
            // toast is shown and the cast is still saved with its previous avatar value, so a bad
            // image never blocks the save.
            saveAvatarToLocalStorage(
                avatarUri,
                "Cast${cast._id}",
                onSuccess = { uri: Uri ->
                    cast.avatar = uri.toString()
                    onAvatarSaved(cast)
                },
                onFailure = {
                    showToastFromBackground(R.string.can_not_add_photo)
                    onAvatarSaved(cast)
                })
        } else {
            // With no picked image the avatar field is left untouched and saving continues on the
            // same thread.
            onAvatarSaved(cast)
        }
    }

    /**
     * isAvatarChanged reflects only that a uri was supplied, so it is true even when storing the
     * image failed.
     */
    private fun tryNearbySync(newCast: Cast, modeSync: Int, isAvatarChanged: Boolean) {
        if (SharedPreferenceHelper.isNearbySyncEnabled()) {
            // Send cast data
            SyncHelper.addNeedSyncElement(
                ConstantsValues.TYPE_SYNC_CAST, modeSync,
                newCast._id.toInt(),
                SyncMessageGenerator.getCastMessage(newCast)
            )
            // Send avatar if it has been changed
            val castAvatar: String =
                FilePaths.AVATARS_DIRECTORY + File.separator + "avatarCast" + newCast._id + ".png"
            // This check keeps repeated edits from queuing the same avatar file twice while an
            // earlier transfer of it is still pending.
            val isAvatarAlreadyInSyncQueue: Boolean =
                SyncHelper.hasNeedSyncElementAlready(newCast._id, castAvatar)

            if (isAvatarChanged && !isAvatarAlreadyInSyncQueue) {
                // Integer.parseInt throws NumberFormatException for a non-numeric _id, and this
                // runs on the disk executor.
                SyncHelper.addNeedSyncElement(
                    ConstantsValues.TYPE_SYNC_IMAGE, 2,
                    Integer.parseInt(newCast._id), castAvatar
                )
            }

            // Let service know that something to sync
            requestSync()
        }
    }

    /**
     * The message is built from the cast passed in, so it must still carry its id after the row is
     * deleted.
     */
    internal fun tryNearbySyncDelete(cast: Cast) {
        if (SharedPreferenceHelper.isNearbySyncEnabled()) {
            // Send data that cast was deleted
            SyncHelper.addNeedSyncElement(
                ConstantsValues.TYPE_SYNC_DELETE_CAST, ConstantsValues.MODE_SYNC_DELETE, cast._id.toInt(),
                SyncMessageGenerator.getCastDeleteMessage(cast)
            )
            // Let service know that something to sync
            requestSync()
        }
    }

    private fun requestSync() {
        // Let service know that something to sync
        val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
        intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
        // The broadcast is sent once per change, after every element for that change is queued, so
        // the receiver finds the complete set waiting.
        AppDTLab.getContext().sendBroadcast(intent)
    }
    // --------------------------------------------------------------------------------------------

}
