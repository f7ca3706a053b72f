/*
 * Main-looper Handler that relays Wi-Fi sync events to ADTD_Activity. It toasts when the service
 * registers and shows the wait-connection progress when asked. It dismisses that progress when
 * discovery stops and reports a registration failure through the activity. Other codes are
 * ignored.
 */
package com.quatetia.adtd.adtlab.appCore.handlers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;

public class WifiSyncHandler extends Handler {
    public static final String TAG = "WifiSyncHandler";
    ADTD_Activity activity;

    public WifiSyncHandler(ADTD_Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case ConstantsValues.REGISTER_WIFI_SERVICE:
                Toast.makeText(AppDTLab.Companion.getContext(), R.string.wait_synch, Toast.LENGTH_LONG).show();
                break;
            case ConstantsValues.SHOW_PROGRESS_WAIT:
                activity.showProgressWaitConnection();
                break;
            case ConstantsValues.DISCOVERY_STOPPED:
                // Dismisses only a dialog that exists and is showing. This avoids a null
                // dereference and a dismiss of a dialog that is already hidden.
                if (activity.progressDialogWaitConnection != null && activity.progressDialogWaitConnection.isShowing())
                    activity.progressDialogWaitConnection.dismiss();
                break;

            case ConstantsValues.NSD_SERVICE_REGISTER_FAILED:
                activity.makeToast(R.string.synchronization_failure);
                break;

        }
    }


}
