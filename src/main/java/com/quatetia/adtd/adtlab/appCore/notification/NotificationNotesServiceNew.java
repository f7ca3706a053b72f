/*
 * Handles note alarms as JobIntentService work. It reads id, title, text and technician from the
 * enqueued Intent and passes them to NotificationHelper.sendNotificationNote with
 * AddEditNoteActivity as the target. JobIntentService runs this off the main thread and keeps the
 * device awake until onHandleWork returns.
 */
package com.quatetia.adtd.adtlab.appCore.notification;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.quatetia.adtd.adtlab.activity.notes.AddEditNoteActivity;

public class NotificationNotesServiceNew extends JobIntentService {
    @Override
    protected void onHandleWork(Intent intent) {
        String id = intent.getStringExtra(NotificationHelper.NOTIFICATION_ID);

        String title = intent.getStringExtra(NotificationHelper.NOTIFICATION_TITLE);
        String text = intent.getStringExtra(NotificationHelper.NOTIFICATION_TEXT);


        String technician = intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN);
        // If no attach-date extra is present, the current time becomes the date shown as the
        // notification's sub-text.
        long date = intent.getLongExtra(NotificationHelper.NOTIFICATION_DATE_ATTACHED, System.currentTimeMillis());

        //  Вывод Notification
        NotificationHelper notificationHelper = new NotificationHelper();
        notificationHelper.sendNotificationNote(this, id, title, text, technician, date,  AddEditNoteActivity.class);
    }
}
