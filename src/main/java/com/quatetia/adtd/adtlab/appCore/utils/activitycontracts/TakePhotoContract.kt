package com.quatetia.adtd.adtlab.appCore.utils.activitycontracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.utils.files.uriFromFile
import java.io.File

/**
 * Takes a photo with the camera app into the given file. The camera gets the file through the
 * app's FileProvider. The result is the file's uri once the camera has written a photo into it,
 * or null when the capture was cancelled; the empty file is then deleted.
 *
 * The file is kept in the companion object, not in the contract: an activity or fragment that is
 * recreated while the camera is open registers a new contract, which still has to find the file.
 */
class TakePhotoContract : ActivityResultContract<File, Uri?>() {

    override fun createIntent(context: Context, input: File): Intent {
        photoFile = input
        val outputUri = uriFromFile(input)
        return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        val file = photoFile ?: return null
        photoFile = null
        return if (resultCode == Activity.RESULT_OK && file.exists() && file.length() > 0) {
            Uri.fromFile(file)
        } else {
            Log.v(TAG, "No photo taken, resultCode = $resultCode")
            if (file.exists() && file.length() == 0L) file.delete()
            null
        }
    }

    companion object {
        const val TAG = "TakePhotoContract"

        @Volatile
        private var photoFile: File? = null
    }
}
