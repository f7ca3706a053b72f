/*
 * Loads casts from the local data source on the disk IO executor and can keep only the enabled
 * ones. It then hands the list to the repo callback on the main thread.
 */
package com.quatetia.adtd.adtlab.appCore.repositories.cast.workers

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource
import com.quatetia.adtd.adtlab.appCore.models.Cast
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo

class CastsListLoader internal constructor(private val callback: CastRepo.OnCastsLoadedCallback) {

    internal fun onCastsLoaded(list: List<Cast>) {
        callback.onCastsLoaded(list)
    }

    /**
     * Reading either property starts a load and yields Unit. Each read runs a new query and calls
     * the callback again.
     */
    val activeCasts: Unit
        get() = getCastsList(true)

    val allCasts: Unit
        get() = getCastsList(false)

    private fun getCastsList(active: Boolean) {
        AppDTLab.getAppExecutors().diskIO().execute {
            val castList = CastsDataSource.getInstance().getAllCasts()
            val list = if (active) {
                castList.filter { it.enabled }
            } else {
                castList
            }

            AppDTLab.getAppExecutors().mainThread().execute { onCastsLoaded(list) }
        }
    }
}
