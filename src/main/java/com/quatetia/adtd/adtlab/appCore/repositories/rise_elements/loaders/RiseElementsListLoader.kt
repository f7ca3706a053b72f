/*
 * Loads the local rise elements and keeps only the enabled ones, either as an AsyncTask that hands
 * the list to a callback when it finishes, or synchronously through getRiseElementsList.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.loaders

import android.os.AsyncTask
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource
import com.quatetia.adtd.adtlab.appCore.models.RiseElement
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo

class RiseElementsListLoader() :
    AsyncTask<Void, Void, List<RiseElement>>() {

    /**
     * Stays null when the no-argument constructor is used, which is the form used for synchronous
     * reads; onPostExecute then discards the result.
     */
    internal var callback: RiseElementsRepo.OnRiseElementsLoadedCallback? = null

    constructor(callback: RiseElementsRepo.OnRiseElementsLoadedCallback) : this() {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void): List<RiseElement> {
        return getRiseElementsList()
    }

    fun getRiseElementsList(): List<RiseElement> {
        val list = RiseElementsDataSource.getInstance().riseElementsList
        return list.filter { el -> el.enabled}
    }

    override fun onPostExecute(list: List<RiseElement>) {
        if (callback != null) {
            callback!!.onRiseElementsLoaded(list)
        }
    }
}
