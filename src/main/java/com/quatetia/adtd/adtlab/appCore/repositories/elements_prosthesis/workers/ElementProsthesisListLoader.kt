/*
 * Reads the enabled elements from ElementsProsthesisDataSource in one of two ways. The
 * elementsProsthesisList getter reads them synchronously. Alternatively, execute() reads them on
 * an AsyncTask background thread and hands the result to the callback from onPostExecute on the
 * main thread. The no-argument constructor leaves the callback unset.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.workers

import android.annotation.SuppressLint
import android.os.AsyncTask
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo

@SuppressLint("StaticFieldLeak")
class ElementProsthesisListLoader : AsyncTask<Void, Void, List<ElementProsthesis>> {
    /**
     * Must be set through the callback constructor before execute(); otherwise onPostExecute reads
     * an uninitialized lateinit and throws.
     */
    lateinit var callback: ElementProsthesisRepo.OnElementProsthesisLoadedCallback

    constructor()

    constructor(callback: ElementProsthesisRepo.OnElementProsthesisLoadedCallback) {
        this.callback = callback
    }

    override fun doInBackground(vararg params: Void): List<ElementProsthesis> {
        return this.elementsProsthesisList
    }

    override fun onPostExecute(elementsProsthesis: List<ElementProsthesis>) {
        callback.onElementProsthesisLoaded(elementsProsthesis)
    }

    val elementsProsthesisList: List<ElementProsthesis>
        get() = ElementsProsthesisDataSource.getInstance().elementsProsthesisList.filter { it.enabled }
}
