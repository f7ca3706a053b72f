/*
 * Decides whether a sync is pending from stored settings and two data sources.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class NeedSyncChecker {

    /**
     * Returns false whenever both nearby and SMS sync are off. Otherwise it returns true if a
     * non-main device still has details awaiting confirmation, or if any device has elements
     * queued for nearby sync.
     */
    public static boolean needSync() {
        boolean mainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
        boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
        boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());
        if(!nearbySyncEnabled && !smsSyncEnabled) return false;
        if(!mainDevice && TempDetailsForConfirmingDataSource.getInstance().getDetailsListSize() > 0) return true;
        if(NeedSyncElsDataSource.getInstance().getNeedSyncElsForNearbySync().size() > 0) return true;
        return false;

    }
}
