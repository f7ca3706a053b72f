/*
 * IntentService counterpart of NotificationNotesServiceNew, started by AlarmNotesReceiverWakeful
 * through startWakefulService. It reads the same extras and posts the same note notification. It
 * then releases the wake lock the receiver took on its behalf.
 */
package com.quatetia.adtd.adtlab.appCore.notification;

import android.app.IntentService;
import android.content.Intent;

import com.quatetia.adtd.adtlab.activity.notes.AddEditNoteActivity;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmNotesReceiverWakeful;

public class NotificationNotesServiceOld extends IntentService {

    public static final String TAG = "my_logs";

    public NotificationNotesServiceOld() {
        // The string given to super names the IntentService worker thread.
        super("DTDLabNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String id = intent.getStringExtra(NotificationHelper.NOTIFICATION_ID);

        String title = intent.getStringExtra(NotificationHelper.NOTIFICATION_TITLE);
        String text = intent.getStringExtra(NotificationHelper.NOTIFICATION_TEXT);


        String technician = intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN);
        long date = intent.getLongExtra(NotificationHelper.NOTIFICATION_DATE_ATTACHED, System.currentTimeMillis());

        //  Вывод Notification
        NotificationHelper notificationHelper = new NotificationHelper();
        // completeWakefulIntent comes after posting, so the device stays awake while the
        // notification is built. If sendNotificationNote throws, the release is not reached here.
        notificationHelper.sendNotificationNote(this, id, title, text, technician, date,  AddEditNoteActivity.class);

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AlarmNotesReceiverWakeful.completeWakefulIntent(intent);
    }
}
