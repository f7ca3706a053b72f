/*
 * Performs one doctor write to Firebase per instance, optionally uploading an avatar first, and
 * reports through the given callback. Every path reaches saveDefinedDoctor, which queues a
 * DoctorF. saveDoctor then writes the queue from its head through saveDoctorChanges and calls
 * onDoctorSaved with the latest Doctor once the queue is empty. With ensure set, each step waits
 * for the write's success listener; otherwise the queue moves on as soon as the write is issued.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers

import android.net.Uri
import com.google.firebase.database.DatabaseReference
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.firebase.models.DoctorF
import com.quatetia.adtd.adtlab.session.SessionProvider

class  FirebaseDoctorWorker(private val callback: DoctorRepo.OnDoctorSavedCallback) {
    private val dataRef: DatabaseReference = SessionProvider.getInstance().doctorRef;
    private lateinit var definedDoctor: Doctor;
    private val doctorList = ArrayList<DoctorF>()
    /**
     * Only createDoctor sets this; updateDoctor and deleteDoctor keep the default false on a new
     * instance.
     */
    private var ensure = false;

    private fun onDoctorSaved() {
        // Drops the entry that was just written, then either writes the next one or finishes.
        doctorList.removeAt(0);
        saveDoctor()
    }

    private fun onFailureSaving() {
        callback.onFailure();
    }

    fun createDoctor(doctor: Doctor, avatarUri: Uri?, ensure: Boolean = false) {
        this.definedDoctor = doctor;
        this.ensure = ensure;
        // push().key creates a new unique child key on the client; if it is null, nothing is saved
        // and the callback never runs.
        val idFromFirebase = dataRef.push().key;

        if (idFromFirebase != null) {
            definedDoctor._id = idFromFirebase
            saveDefinedDoctorWithAvatar(avatarUri)
        }

    }

    fun updateDoctor(doctor: Doctor, avatarUri: Uri?) {
        this.definedDoctor = doctor;
        saveDefinedDoctorWithAvatar(avatarUri)
    }

    fun deleteDoctor(doctor: Doctor) {
        // Changes the caller's Doctor in place; getDoctorsList then hides it because it keeps only
        // visible == 1.
        doctor.visible = 0;
        saveDefinedDoctor(DoctorF(doctor))
    }

    fun increaseDoctorRating(doctorId: String) {
        val doctor = SessionProvider.getInstance().getDoctorById(doctorId);
        Log.v(TAG, "increaseDoctorRating doctor = ${doctor?._id}");
        if (doctor != null) {
            // Writes only the ordersCount child; the local count goes up first, so 4 becomes 5 and
            // 5 is written, without waiting for the result.
            val reference = dataRef.child(doctor.doctorF.firebaseRef).child("ordersCount");
            doctor.activeOrdersCount++
            reference.setValue(doctor.activeOrdersCount);
        }
    }

    private fun saveDefinedDoctorWithAvatar(localAvatarUri: Uri?) {
        val savedDoctor = DoctorF(definedDoctor)
        definedDoctor.doctorF = savedDoctor;
        if (localAvatarUri != null) {
            MediaRepo.saveDoctorAvatarToFirebase(definedDoctor, localAvatarUri, object : MediaRepo.OnAvatarSavedCallback {
                override fun onAvatarSaved(thumbnailUrl: String, avatarUrl: String) {
                    savedDoctor.avatarUrl = avatarUrl
                    savedDoctor.avatarThumbnailUrl = thumbnailUrl
                    Log.e(TAG, "Saved Doctor = $savedDoctor")
                    saveDefinedDoctor(savedDoctor)
                }

                // If the upload fails, the doctor is still saved, without new avatar URLs.
                override fun onFailure() {
                    Log.e(TAG, "Saved Doctor = $savedDoctor")
                    saveDefinedDoctor(savedDoctor)
                }
            })
        } else {
            saveDefinedDoctor(savedDoctor)
        }
    }

    internal fun saveDefinedDoctor(modifiedDoctor: DoctorF) {
        doctorList.add(modifiedDoctor);
        // Rebuilding from the queued DoctorF means the callback gets a Doctor that matches what
        // was written, including avatar URLs and visibility.
        definedDoctor = Doctor(modifiedDoctor)
        saveDoctor()
    }

    private fun saveDoctor() {
        // Example: queue [d] writes d; when it moves on, d is removed, the queue is empty, and
        // callback.onDoctorSaved runs.
        if (!doctorList.isEmpty()) {
            saveNextDoctor(doctorList.first());
        } else {
            callback.onDoctorSaved(definedDoctor);
        }
    }

    private fun saveNextDoctor(doctorF: DoctorF) {
        saveDoctorChanges(doctorF)
    }

    private fun saveDoctorChanges(doctorF: DoctorF) {
        // Temporary new-avatar files are cleared before every write attempt, whether or not an
        // avatar was uploaded.
        MediaRepo.deleteTmpFiles(FilePaths.NEW_DOCTOR_AVATAR)
        // An empty firebaseRef gives no path to write to, so it is reported as a failure and the
        // queue does not move on.
        if (doctorF.firebaseRef.isNotEmpty()) {
            dataRef.child(doctorF.firebaseRef).setValue(doctorF)
                    .addOnSuccessListener {
                        if (ensure) {
                            onDoctorSaved()
                        }
                    }
                    .addOnFailureListener {
                        onFailureSaving()
                    };
            // Without ensure, continue at once instead of waiting for the write to complete
            if (!ensure) {
                onDoctorSaved();
            }
        } else {
            onFailureSaving();
        }
    }

    companion object {
        const val TAG = "FirebaseDoctorWorker";
    }
}
