/*
 * Loads all CAD/CAM records from the local data source on a background thread and delivers the
 * list to the callback on the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.workers

import android.os.AsyncTask

import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo

/**
 * When built with the no-argument constructor, callback must be assigned before execute, or
 * onPostExecute throws.
 */
class CadCamsListLoader() : AsyncTask<Void, Void, List<CAD_CAM>>() {
    lateinit var callback: CadCamRepo.OnCadCamsLoadedCallback

    constructor(callback: CadCamRepo.OnCadCamsLoadedCallback) : this() {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void?): List<CAD_CAM> {
        return getCadCamsList()
    }

    override fun onPostExecute(list: List<CAD_CAM>) {
        callback.onCadCamsLoaded(list)
    }

    fun getCadCamsList(): List<CAD_CAM> {
        return CAD_CAMsDataSource.getInstance().caD_CAMs
    }
}
