/*
 * Loads the local doctor list off the main thread with an AsyncTask and passes it to the callback
 * when done; its two properties also read DoctorsDataSource directly for synchronous callers.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.doctor.workers

import android.os.AsyncTask
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Doctor
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo

class DoctorsListLoader : AsyncTask<Void, Void, List<Doctor>> {

    /**
     * Only the one-argument constructor sets this; it must be set before execute(), because
     * onPostExecute reads it.
     */
    lateinit var callback: DoctorRepo.OnDoctorsLoadedCallback;

    constructor()

    constructor(callback: DoctorRepo.OnDoctorsLoadedCallback) : this() {
        this.callback = callback;
    }

    override fun doInBackground(vararg params: Void?): List<Doctor> {
        return doctorsList;
    }

    override fun onPostExecute(list: List<Doctor>) {
        callback.onDoctorsLoaded(list);
    }

    val doctorsList: List<Doctor>
        get() {
            return DoctorsDataSource.getInstance().doctors
        }

    /**
     * Returns the data source's rating-ordered list synchronously, with no background thread.
     */
    val doctorsListByRating: List<Doctor>
        get() {
            return DoctorsDataSource.getInstance().doctorsByRating
        }
}
