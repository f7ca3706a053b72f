/*
 * Starts a nearby sync when a broadcast's nsd_service_action extra equals
 * ConstantsValues.NEED_SYNC. A missing extra reads as 0, and any other value is only logged.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync;

public class NeedSyncReceiver extends BroadcastReceiver {
    private static final String TAG = "NeedSyncReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "NeedSyncReceiver onReceive");
        int result = intent.getIntExtra("nsd_service_action", 0);
        if (result == ConstantsValues.NEED_SYNC) {
            Log.e(TAG, "result == ConstantsValues.NEED_SYNC");
            NearbySync.getInstance().startSync();
        }
    }
}
