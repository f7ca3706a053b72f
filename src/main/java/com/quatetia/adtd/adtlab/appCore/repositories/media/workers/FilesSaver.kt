package com.quatetia.adtd.adtlab.appCore.repositories.media.workers

import android.net.Uri
import com.google.firebase.storage.StorageReference

/**
 * Base for uploads to Firebase Storage. Each saveFile call ends in exactly one of onFileSaved or
 * onFailureSaving.
 */
abstract class FilesSaver {
    companion object {
        const val TAG = "FilesSaver"
    }

    abstract fun onFileSaved(fileUri: Uri)
    abstract fun onFailureSaving()

    protected fun saveFile(uri: Uri, storageRef: StorageReference) {

        val uploadTask = storageRef.putFile(uri)

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.continueWithTask { task ->
            if (!task.isSuccessful) {
                // Rethrowing fails the continuation, so no download URL is requested and the
                // listener below takes the failure branch.
                task.exception?.let {
                    throw it
                }
            }
            // Continue with the task to get the download URL
            storageRef.downloadUrl
        }.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val downloadUri = task.result
                // A missing download URL counts as a failed save.
                if (downloadUri != null) {
                    onFileSaved(downloadUri)
                } else {
                    onFailureSaving()
                }
            } else {
                onFailureSaving()
            }
        }
    }
}
