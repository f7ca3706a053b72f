/*
 * Loads technicians through AsyncTask: doInBackground reads them from TechniciansDataSource off
 * the main thread, keeps only simple or admin technicians, and onPostExecute passes that list to
 * the callback on the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import android.os.AsyncTask

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo

class TechniciansListLoader : AsyncTask<Void, Void, List<Technician>> {

    /**
     * Must be set, through the one-argument constructor or directly, before the task runs, or
     * onPostExecute throws on the uninitialized lateinit.
     */
    lateinit var callback: TechnicianRepo.OnTechniciansLoadedCallback

    constructor() : super()

    constructor(callback: TechnicianRepo.OnTechniciansLoadedCallback) : this() {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void?): List<Technician> {
        return getTechniciansList()
    }

    override fun onPostExecute(list: List<Technician>) {
        callback.onTechniciansLoaded(list)
    }

    fun getTechniciansList(): List<Technician> {
        return TechniciansDataSource.getInstance().getTechnicians().filter { it.isSimpleTechnician() || it.isAdminTechnician() }
    }

}
