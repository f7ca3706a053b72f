/*
 * Gathers the app's media operations behind static companion functions. Image loads go to
 * ImagesLoader with a storage reference from the current session: avatarsRef for avatars and print
 * images, photosRef for order photos. Each save or delete builds a fresh worker around the
 * caller's callback and starts it, so this class keeps no state between calls. Results arrive only
 * through the nested callback interfaces. Most of these pair a success method with onFailure;
 * OnLoadedRecordsCallback has no failure path. deleteTmpFiles cleans up the temporary avatar files
 * on local disk.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.media

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.AvatarsSaver
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.ImagesLoader
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.OrderPhotoDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.OrdersPhotoSaver
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.PrintIconSaver
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.RecordDeleter
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.RecordSaver
import com.quatetia.adtd.adtlab.appCore.repositories.media.workers.RecordsLoader
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.io.File
import java.util.ArrayList
import java.util.HashMap

class MediaRepo {

    /**
     * The URL may be null even on success, so implementations must handle a missing avatar URL.
     */
    interface OnImageUrlReceivedCallback {
        fun onImageUrlReceived(urlAvatar: String?)
        fun onFailure()
    }

    /**
     * Reports saved files as String paths, whereas OnFilesSavedCallback, which saveOrderPhotos
     * takes, reports them as Uri values.
     */
    interface OnOrderFilesSavedCallback {
        fun onFilesSaved(filePaths: List<String>)
        fun onFailure()
    }

    interface OnOrderFileSavedCallback {
        fun onFileSaved(filePath: String)
        fun onFailure()
    }


    interface OnPhotoSavedCallback {
        fun onPhotoSaved(filePath: String)
        fun onFailure()
    }

    /**
     * Shared by deleteOrderImage and deleteRecord; it hands back the path of the deleted media.
     */
    interface OnMediaDeletedCallback {
        fun onMediaDeleted(photoPath: String)
        fun onFailure()
    }

    interface OnFilesSavedCallback {
        fun onFilesSaved(filePaths: List<Uri>)
        fun onFailure()
    }

    /**
     * fileUri is not null: RecordSaver and PrintIconSaver pass the uri of the saved file.
     */
    interface OnFileSavedCallback {
        fun onFilesSaved(fileUri: Uri)
        fun onFailure()
    }



    /**
     * A successful save yields two URLs, one for the thumbnail and one for the full avatar.
     */
    interface OnAvatarSavedCallback {
        fun onAvatarSaved(thumbnailUrl: String, avatarUrl: String)
        fun onFailure()
    }

    /**
     * songList may be null, and there is no onFailure, so a failed load can only be signalled
     * through these arguments.
     */
    interface OnLoadedRecordsCallback {
        fun onRecordsLoaded(
            urlList: ArrayList<String>,
            songList: ArrayList<HashMap<String, String>>?
        )
    }

    companion object {

        const val TAG = "MediaRepo"

        @JvmStatic
        fun deleteTmpFiles(thumbnailPath: String) {
            val thumbnailFile = File(thumbnailPath)
            if (!thumbnailFile.delete()) Log.e(TAG, "not delete Person avatar")
            val avatarFile = File(FilePaths.TEMP_AVATAR)
            if (!avatarFile.delete()) Log.e(TAG, "not delete Person avatar")
        }

        @JvmStatic
        fun loadProfileAvatar(
            context: Context, imageView: ImageView?,
            avatarName: String, defImageRes: Int
        ) {
            ImagesLoader.getInstance().loadProfileImage(
                context, SessionProvider.getInstance().avatarsRef, imageView,
                avatarName, defImageRes
            )
        }

        @JvmStatic
        fun loadAvatar(
            context: Context?, imageView: ImageView?,
            avatarName: String, defImageRes: Int
        ) {
            // With a null context, nothing is loaded and the ImageView is left as it was.
            context?.let {
                ImagesLoader.getInstance().loadImage(
                    context, SessionProvider.getInstance().avatarsRef, imageView,
                    avatarName, defImageRes
                )
            }
        }

        @JvmStatic
        fun loadOrderImage(
            context: Context, imageView: ImageView,
            avatarName: String, defImageRes: Int
        ) {
            ImagesLoader.getInstance().loadImage(context, SessionProvider.getInstance().photosRef, imageView, avatarName, defImageRes)
        }

        @JvmStatic
        fun loadPrintImage(
            context: Context, imageView: ImageView,
            avatarName: String, defImageRes: Int
        ) {
            // Print images are read from the same avatarsRef as person avatars, not from
            // photosRef.
            ImagesLoader.getInstance().loadImage(context, SessionProvider.getInstance().avatarsRef, imageView, avatarName, defImageRes)
        }

        /**
         * The three avatar savers differ only in which field of the person is passed to
         * AvatarsSaver as its first argument.
         */
        fun saveDoctorAvatarToFirebase(
            doctor: Doctor, avatarUri: Uri,
            callback: OnAvatarSavedCallback
        ) {
            AvatarsSaver(doctor.doctorF, avatarUri, callback).saveAvatarToFirebase()
        }

        fun saveCastAvatarToFirebase(
            cast: Cast,
            avatarUri: Uri,
            callback: OnAvatarSavedCallback
        ) {
            AvatarsSaver(
                cast.casterF, avatarUri, callback
            ).saveAvatarToFirebase()
        }

        fun saveTechnicianAvatarToFirebase(
            technician: Technician,
            avatarUri: Uri,
            callback: OnAvatarSavedCallback
        ) {
            AvatarsSaver(
                technician.technicianF, avatarUri, callback
            ).saveAvatarToFirebase()
        }

        fun saveOrderPhotos(
            photos: List<Uri>,
            callback: OnFilesSavedCallback
        ) {
            OrdersPhotoSaver(callback).saveOrderPhotos(photos)
        }

        fun deleteOrderImage(
            photoPath: String,
            needSync: Boolean,
            callback: OnMediaDeletedCallback
        ) {
            // needSync is forwarded unchanged; whether the removal is synced is left to
            // OrderPhotoDeleter.
            OrderPhotoDeleter(callback).deletePhoto(photoPath, needSync)
        }

        fun saveRecord(
            recordUri: Uri,
            callback: OnFileSavedCallback
        ) {
            // RecordSaver and PrintIconSaver share OnFileSavedCallback, so one implementation can
            // serve either save.
            RecordSaver(callback).saveRecord(recordUri)
        }

        fun deleteRecord(
            recordPath: String,
            needSync: Boolean,
            callback: OnMediaDeletedCallback
        ) {
            RecordDeleter(callback).deleteRecord(recordPath, needSync)
        }

        fun savePrintImage(
            imageUri: Uri,
            callback: OnFileSavedCallback
        ) {
            PrintIconSaver(callback).savePrintImage(imageUri)
        }

        fun loadRecordsList(
            listRecord: List<String>,
            callback: OnLoadedRecordsCallback
        ) {
            // The loaded URLs and optional song entries come back only through
            // callback.onRecordsLoaded.
            RecordsLoader(callback).loadRecordsList(listRecord)
        }
    }

}
