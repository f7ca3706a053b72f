/*
 * Receives a note alarm broadcast and copies its id, technician, title and text extras into an
 * Intent for NotificationNotesServiceNew. It then enqueues that Intent as JobIntentService work,
 * and the notification itself is posted by the service.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.notification.NotificationHelper;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationNotesServiceNew;

public class AlarmNotesReceiver extends BroadcastReceiver {

    public static final String TAG = "my_logs";
    /**
     * JobIntentService requires one consistent job id per service class. This value must stay
     * different from AlarmReceiverDTDLab.JOB_ID (380511) so note and order work stay separate
     * jobs.
     */
    public static final int JOB_ID = 38051;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive: Note");

        //  создание Intent для сервиса
        Intent serviceIntent = new Intent(context, NotificationNotesServiceNew.class);

        // The extras are copied one by one, and the attach-date extra is not among them, so the
        // service falls back to the current time for the date.
        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_ID,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_ID));

        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TECHNICIAN,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN));

        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TITLE,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_TITLE));

        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TEXT,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_TEXT));

        //  Start the service, keeping the device awake
        NotificationNotesServiceNew.enqueueWork(context, NotificationNotesServiceNew.class, JOB_ID, serviceIntent);
    }
}
