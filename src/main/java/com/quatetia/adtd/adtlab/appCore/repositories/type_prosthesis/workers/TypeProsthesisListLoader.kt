/*
 * Loads type prosthesis lists from the local data source, optionally keeping only enabled records,
 * and hands the result to an optional callback. The two public async entry points do nothing
 * without a callback; otherwise the query runs on the disk executor and the list is delivered on
 * the main thread. getTypeProsthesisList is the synchronous core and runs on the caller's thread.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.workers

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo

class TypeProsthesisListLoader(private val callback: TypeProsthesisRepo.OnTypeProsthesisLoadedCallback? = null) {

    private fun onTypeProsthesisListLoaded(list: List<TypeProsthesis>) {
        callback?.onTypeProsthesisLoaded(list)
    }

    fun getTypeProsthesisListActive(kind : String?) {
        // Without a callback the load is skipped entirely, since nothing would receive the list.
        if (callback == null)
            return
        getTypeProsthesisListAsync(true, kind)
    }

    fun getTypeProsthesisListAll(kind: String) {
        if (callback == null)
            return
        getTypeProsthesisListAsync(false, kind)
    }

    private fun getTypeProsthesisListAsync(active: Boolean, kind: String?) {
        AppDTLab.getAppExecutors().diskIO().execute {
            val list = getTypeProsthesisList(active, kind)
            AppDTLab.getAppExecutors().mainThread().execute {
                onTypeProsthesisListLoaded(list)
            }
        }
    }

    /**
     * kind goes straight to the data source; with active true, records whose enabled is false,
     * such as those soft-deleted by the Firebase worker, are filtered out, so three records with
     * one disabled yield two.
     */
    fun getTypeProsthesisList(active: Boolean, kind: String?): List<TypeProsthesis> {
        var list = TypesProsthesisDataSource.getInstance().getTypesProsthesis(kind)
        if (active)
            list = list.filter { it.enabled }
        return list
    }

}
