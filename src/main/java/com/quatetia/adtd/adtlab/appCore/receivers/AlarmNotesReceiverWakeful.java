/*
 * WakefulBroadcastReceiver variant of the note alarm path. It copies the same four extras into an
 * Intent for NotificationNotesServiceOld and starts the service with startWakefulService. That
 * call holds a wake lock until the service calls completeWakefulIntent.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.quatetia.adtd.adtlab.appCore.notification.NotificationHelper;
import com.quatetia.adtd.adtlab.appCore.notification.NotificationNotesServiceOld;

public class AlarmNotesReceiverWakeful extends WakefulBroadcastReceiver {

    public static final String TAG = "AlarmNotesReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        //  создание Intent для сервиса
        Intent serviceIntent = new Intent(context, NotificationNotesServiceOld.class);

        // A missing extra is copied as null; the id must be present and numeric for the service to
        // post anything.
        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_ID,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_ID));

        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TECHNICIAN,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN));

        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TITLE,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_TITLE));

        serviceIntent.putExtra(NotificationHelper.NOTIFICATION_TEXT,
                intent.getStringExtra(NotificationHelper.NOTIFICATION_TEXT));

        //  Start the service, keeping the device awake
        startWakefulService(context, serviceIntent);
    }
}
