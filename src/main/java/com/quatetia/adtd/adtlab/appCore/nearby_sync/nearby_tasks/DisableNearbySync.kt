/*
 * Turns off nearby sync for this device in one background pass, then reports back on the main
 * thread. disableNearbySync runs clearNeedSyncElements on the disk executor, resets the
 * sync-related preferences and stops NearbyActiveService. Only after all of that does it post
 * onNearbySyncDisabled, so the caller sees the callback once the database and preference changes
 * are done.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks

import android.content.Intent
import android.util.Log

import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource
import com.quatetia.adtd.adtlab.appCore.models.Detail
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper

class DisableNearbySync(val callback: DisableNearbySyncCallback) {
    companion object {
        const val TAG = "DisableNearbySync"
    }

    fun disableNearbySync() {
        AppDTLab.appExecutors.diskIO().execute {
            clearNeedSyncElements()
            SharedPreferenceHelper.setNearbySyncEnabled(false)
            SharedPreferenceHelper.setMainDevice(true)
            SharedPreferenceHelper.setNeedShowSyncMessage(false)
            AppDTLab.getContext().stopService(
                    Intent(AppDTLab.getContext(), NearbyActiveService::class.java))
            // If any earlier step throws on the disk thread, this post never runs and the callback
            // is not called.
            AppDTLab.appExecutors.mainThread().execute {
                callback.onNearbySyncDisabled()
            }
        }
    }

    private fun clearNeedSyncElements(): Boolean {
        val detailsDataSource: DetailsDataSource = DetailsDataSource.getInstance()
        detailsDataSource.clearNeedSyncMarks()
        val tempDetailsForConfirmingDataSource: TempDetailsForConfirmingDataSource =
                TempDetailsForConfirmingDataSource.getInstance()
        // The active temporary orders are written into the main details store, with the default
        // type and needSync set to 0, before deleteNeedSyncDetails clears the temporary need-sync
        // rows below.
        val tempActiveDetails: List<Detail> = tempDetailsForConfirmingDataSource.activeOrders
        for (detail in tempActiveDetails) {
            detail.typeDetail = ConstantsValues.DEFAULT_DETAIL
            detail.needSync = 0
            detailsDataSource.createOrderWithoutUpdateCache(detail)
        }
        tempDetailsForConfirmingDataSource.deleteNeedSyncDetails()
        Log.d(TAG, "tempDetailsForConfirmingDataSource SIZE = " +
                tempDetailsForConfirmingDataSource.detailsListSize)
        NeedSyncElsDataSource.getInstance().deleteNeedSyncElements()
        // Every path that reaches this line returns true. An exception from a data source
        // propagates instead.
        return true
    }

    interface DisableNearbySyncCallback {
        fun onNearbySyncDisabled()
    }
}
