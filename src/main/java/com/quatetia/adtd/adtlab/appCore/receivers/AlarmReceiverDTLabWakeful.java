/*
 * WakefulBroadcastReceiver variant of the order alarm path. It forwards the id, technician and
 * type to NotificationOrdersServiceOld through startWakefulService, and the service releases the
 * wake lock when done.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.quatetia.adtd.adtlab.appCore.notification.NotificationHelper;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationOrdersServiceOld;

public class AlarmReceiverDTLabWakeful extends WakefulBroadcastReceiver {

    public static final String TAG = "AlarmReceiverDTDLab";

    @Override
    public void onReceive(Context context, Intent intent) {
        //  создание Intent для сервиса
        Intent serviceIntent = new Intent(context, NotificationOrdersServiceOld.class);
        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_ID,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_ID));

        String technician = intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN);
        // The -1 default passes through to the service, where it matches neither case.
        int typeNotification = intent.getIntExtra("type_notification", -1);
        serviceIntent.putExtra("type_notification", typeNotification);
        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TECHNICIAN, technician);

        //  Start the service, keeping the device awake
        startWakefulService(context, serviceIntent);
    }
}
