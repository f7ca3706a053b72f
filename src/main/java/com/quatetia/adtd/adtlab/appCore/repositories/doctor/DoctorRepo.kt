/*
 * Sends doctor reads and writes either to the Firebase helpers or to the local DoctorsDataSource,
 * depending on the session's Firebase flag. The flag is read once, when the singleton is built. In
 * Firebase mode, reads come from the session's cached doctor list, and the callback overloads
 * fetch from the database when the cache lacks the data. Each write builds a new worker that holds
 * the caller's callback, so results come back through OnDoctorSavedCallback.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.doctor

import android.net.Uri
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers.DoctorsListLoader
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers.FirebaseDoctorWorker
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers.LocalDoctorWorker
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers.loadDoctorById
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers.loadDoctorsListByRating
import com.quatetia.adtd.adtlab.session.SessionProvider

class DoctorRepo private constructor() {
    /**
     * This is read only once, when the single instance is built, and nothing here reassigns it, so
     * later changes to the session flag are not picked up.
     */
    private var isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled;

    fun getDoctorsList(callback: OnDoctorsLoadedCallback) {
        if (isFirebaseEnabled) {
            // Only doctors with visible == 1 are delivered, so doctors soft-deleted by
            // deleteDoctor in Firebase mode are left out; the callback runs synchronously on the
            // caller's thread.
            callback.onDoctorsLoaded(SessionProvider.getInstance().doctors.filter { it.visible == 1 });
        } else {
            // The local branch loads on an AsyncTask, and the callback runs from onPostExecute.
            DoctorsListLoader(callback).execute()
        }
    }


    fun getDoctorsListByRating(): List<Doctor> {
        return if (isFirebaseEnabled) {
            // Returns the cached session list without filtering by visibility; unlike the callback
            // overload, it does not fetch when the cache is empty.
            SessionProvider.getInstance().doctors;
        } else {
            DoctorsListLoader().doctorsListByRating;
        }
    }

    fun getDoctorsListByRating(onDoctorsLoaded: (List<Doctor>) -> Unit) {
        if (isFirebaseEnabled) {
            loadDoctorsListByRating(onDoctorsLoaded);
        } else {
            onDoctorsLoaded.invoke(DoctorsListLoader().doctorsListByRating);
        }
    }

    fun getDoctorById(id: String): Doctor {
        if (isFirebaseEnabled) {
            // An unknown id gives a default Doctor() instead of null.
            return SessionProvider.getInstance().getDoctorById(id) ?: Doctor();
        } else {
            return DoctorsDataSource.getInstance().getDoctorById(id);
        }
    }

    fun getDoctorById(id: String, onDoctor: (Doctor) -> Unit) {
        if (isFirebaseEnabled) {
            // Answers from the cache right away, or else fetches once; if the record is missing or
            // the read is cancelled, onDoctor is never called.
            loadDoctorById(id, onDoctor);
        } else {
            onDoctor.invoke(DoctorsDataSource.getInstance().getDoctorById(id));
        }
    }

    fun createDoctor(doctor: Doctor, avatarUri: Uri?, callback: OnDoctorSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseDoctorWorker(callback).createDoctor(doctor, avatarUri);
        } else {
            LocalDoctorWorker(callback).createDoctor(doctor, avatarUri);
        }
    }

    fun editDoctor(doctor: Doctor, avatarUri: Uri?, callback: OnDoctorSavedCallback) {
        if (isFirebaseEnabled) {
            FirebaseDoctorWorker(callback).updateDoctor(doctor, avatarUri);
        } else {
            LocalDoctorWorker(callback).updateDoctor(doctor, avatarUri);
        }
    }

    /**
     * Acts only in Firebase mode; in local mode nothing happens. The callback is empty because the
     * worker's rating update never calls it.
     */
    fun increaseDoctorRating(doctorId: String) {
        if (isFirebaseEnabled) {
            FirebaseDoctorWorker(object : DoctorRepo.OnDoctorSavedCallback{
                override fun onFailure() {

                }

                override fun onDoctorSaved(doctor: Doctor) {

                }
            }).increaseDoctorRating(doctorId);
        }
    }

    fun deleteDoctor(doctor: Doctor, callback: OnDoctorSavedCallback) {
        if (isFirebaseEnabled) {
            // Deletion is soft: the worker sets visible to 0 and saves the record.
            FirebaseDoctorWorker(callback).deleteDoctor(doctor);
        } else {
            LocalDoctorWorker(callback).deleteDoctor(doctor);
        }
    }

    interface OnDoctorsLoadedCallback {
        fun onDoctorsLoaded(doctorsList: List<@JvmSuppressWildcards Doctor>)
    };

    interface OnDoctorSavedCallback {
        fun onDoctorSaved(doctor:Doctor);
        fun onFailure();
    }

    interface OnDoctorDeletedCallback {
        fun onDoctorDeleted();
        fun onFailure();
    }

    companion object {
        const val TAG = "ElementProsthesisRepo";
        val instance = DoctorRepo()
        /**
         * Renamed to instanceOf for Java because the instance property already produces a Java
         * getInstance() getter with the same signature.
         */
        @JvmName("instanceOf") fun getInstance() = instance
    }

}
