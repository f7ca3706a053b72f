/*
 * Writes doctor creates, updates and deletes to the local database on the disk-IO executor, then
 * reports the result to the repository callback on the main thread. Create and update first build
 * a task with saveAvatar that copies a chosen avatar into local storage and sets doctor.avatar,
 * then hand the doctor to a local function that writes it through DoctorsDataSource. After each
 * write, if nearby sync is enabled in preferences, sync elements are queued through SyncHelper and
 * a broadcast asks for a sync. Delete follows the same path without the avatar step.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers

import android.content.Intent
import android.net.Uri
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.files.saveAvatarToLocalStorage
import com.quatetia.adtd.adtlab.appCore.utils.optional.showToastFromBackground
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator
import java.io.File

/**
 * Holds the callback for its lifetime, and every shown result reaches it on the main thread.
 */
class LocalDoctorWorker (private val callback: DoctorRepo.OnDoctorSavedCallback) {

    companion object {
        const val TAG = "LocalDoctorWorker"
    }

    private fun onDoctorSaved(doctor : Doctor) {
        callback.onDoctorSaved(doctor)
    }

    private fun onFailureSaving() {
        callback.onFailure()
    }


    /**
     * Returns at once, because all work runs on the disk-IO executor. A failed avatar copy only
     * shows a toast, and the doctor is still saved.
     */
    fun createDoctor(doctor : Doctor, avatarUri : Uri?) {

        fun saveNewDoctor(doctor : Doctor) = with(doctor) {
            val newDoctor = DoctorsDataSource.getInstance().createDoctor(doctor)

            // Any non-null URI counts as an avatar change here, so the image sync element may be
            // queued.
            tryNearbySync(newDoctor, ConstantsValues.MODE_SYNC_CREATE, avatarUri != null)

            // Posted only after the database write and the sync queueing, so the callback sees the
            // stored doctor, which is the object createDoctor returned rather than the argument.
            AppDTLab.getAppExecutors().mainThread().execute {
                onDoctorSaved(newDoctor)
            }

        }

        // This only builds the task. Nothing is copied or saved until the executor runs it.
        val saveAvatar = saveAvatar(avatarUri, doctor) { doctor -> saveNewDoctor(doctor)}

        AppDTLab.getAppExecutors().diskIO().execute {
            saveAvatar()
        }

    }

    /**
     * Same flow as createDoctor, but it goes through updateDoctor and queues MODE_SYNC_EDIT.
     */
    fun updateDoctor(doctor : Doctor, avatarUri : Uri?) {
        fun saveUpdatedDoctor(doctor : Doctor) {
            Log.v(TAG, "saveDoctor doctor = $doctor")

            val savedDoctor = DoctorsDataSource.getInstance().updateDoctor(doctor)

            tryNearbySync(savedDoctor, ConstantsValues.MODE_SYNC_EDIT, avatarUri != null)

            AppDTLab.getAppExecutors().mainThread().execute {
                onDoctorSaved(savedDoctor)
            }
        }

        val saveAvatar = saveAvatar(avatarUri, doctor) { doctor -> saveUpdatedDoctor(doctor)}

        AppDTLab.getAppExecutors().diskIO().execute {
            saveAvatar()
        }
    }

    // Returns a task that copies the avatar to local storage, if one is given, and then passes the doctor on.
    private fun saveAvatar(avatarUri : Uri?, doctor : Doctor, onAvatarSaved : (Doctor)-> Unit): () -> Unit {
        return {
            // With a URI, onAvatarSaved runs from the copy's success or failure callback. On
            // failure, doctor.avatar keeps whatever value it already had.
            if  (avatarUri != null)  {
                saveAvatarToLocalStorage(avatarUri,doctor._id,
                        onSuccess = {uri->
                            doctor.avatar = uri.toString()

                            onAvatarSaved(doctor)
                        } ,onFailure = {
                    showToastFromBackground(R.string.can_not_add_photo)
                    onAvatarSaved(doctor)
                })
            } else {
                onAvatarSaved(doctor)
            }
        }
    }

    /**
     * Success is reported through onDoctorSaved with the doctor that was passed in. No avatar work
     * is done.
     */
    fun deleteDoctor(doctor : Doctor) {
        AppDTLab.getAppExecutors().diskIO().execute {
            DoctorsDataSource.getInstance().deleteDoctor(doctor)

            tryNearbySyncDelete(doctor)
            AppDTLab.getAppExecutors().mainThread().execute{
                onDoctorSaved(doctor)
            }
        }
    }

    /**
     * _id must be non-null and parse as an Int. The avatar path is built as
     * AVATARS_DIRECTORY/avatar<id>.png, so id "7" gives .../avatar7.png.
     */
    private fun tryNearbySync(newDoctor : Doctor, modeSync : Int, isAvatarChanged : Boolean){

        if(SharedPreferenceHelper.isNearbySyncEnabled()) {
            val message = SyncMessageGenerator.getDoctorMessage(newDoctor)

            SyncHelper.addNeedSyncElement(22, modeSync, newDoctor._id!!.toInt(), message)

            val avatarPath = FilePaths.AVATARS_DIRECTORY + File.separator + "avatar" +  newDoctor._id  + ".png"

            // Checked after the doctor element is added, so an image element already pending for
            // the same id and path is not queued a second time.
            val hasNeedSyncElementAlready =
                    SyncHelper.hasNeedSyncElementAlready(newDoctor._id!!, avatarPath)

            if(isAvatarChanged && !hasNeedSyncElementAlready) {

                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_IMAGE, 2, Integer.parseInt(newDoctor._id!!), avatarPath)
            }

            // Broadcast whether or not an image element was added.
            requestSync()
        }

    }

    private fun tryNearbySyncDelete(doctor : Doctor ) {

        if(SharedPreferenceHelper.isNearbySyncEnabled()) {

            val message = SyncMessageGenerator.getDoctorDeleteMessage(doctor)
            SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_DOCTOR, ConstantsValues.MODE_SYNC_DELETE, doctor._id!!.toInt(), message)


            requestSync()
        }

    }


    /**
     * Sends a broadcast with this action string and a NEED_SYNC extra to any receiver registered
     * for it.
     */
    private fun requestSync() {
        val intent = Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION")
        intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
        AppDTLab.getContext().sendBroadcast(intent)
    }


}
