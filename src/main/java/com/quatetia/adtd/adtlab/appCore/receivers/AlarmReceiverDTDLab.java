/*
 * Receives an order alarm broadcast and copies its order id, technician and notification type into
 * an Intent for NotificationOrdersServiceNew. It then enqueues that Intent as JobIntentService
 * work under its own job id.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.notification.NotificationHelper;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationOrdersServiceNew;

public class AlarmReceiverDTDLab extends BroadcastReceiver {

    public static final String TAG = "AlarmReceiverDTDLab";
    /**
     * Fixed job id for NotificationOrdersServiceNew, different from AlarmNotesReceiver.JOB_ID so
     * order work and note work never share a job.
     */
    public static final int JOB_ID = 380511;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: Order");

        //  создание Intent для сервиса
        Intent serviceIntent = new Intent(context, NotificationOrdersServiceNew.class);
        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_ID,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_ID));

        String technician = intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN);
        // A missing type is forwarded as -1, which the service treats as matching no notification
        // type.
        int typeNotification = intent.getIntExtra("type_notification", -1);
        serviceIntent.putExtra("type_notification", typeNotification);
        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TECHNICIAN, technician);

        //  Start the service, keeping the device awake
        NotificationOrdersServiceNew.enqueueWork(context, NotificationOrdersServiceNew.class, JOB_ID, serviceIntent);
    }
}
