/*
 * Loads the moderator technicians from the local data source on a background thread and hands the
 * list to a callback on the main thread. The callback must be set, through the second constructor
 * or the property, before the task finishes.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.technician.workers

import android.os.AsyncTask
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo

class ModeratorsListLoader : AsyncTask<Void, Void, List<Technician>> {
    lateinit var callback: TechnicianRepo.OnTechniciansLoadedCallback

    constructor() {}
    constructor(callback: TechnicianRepo.OnTechniciansLoadedCallback) : this() {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void): List<Technician> {
        return moderatorsList
    }

    override fun onPostExecute(list: List<Technician>) {
        callback.onTechniciansLoaded(list)
    }

    val moderatorsList: List<Technician>
        get() = TechniciansDataSource.getInstance().moderators
}
