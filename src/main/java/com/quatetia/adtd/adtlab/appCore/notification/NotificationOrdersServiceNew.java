/*
 * Handles order alarms as JobIntentService work. It reads the notification type, order id and
 * technician from the enqueued Intent, then builds a two-line message: the technician, then a
 * localized fit or perform text. It posts the message through
 * NotificationHelper.sendNotificationOrder with CalendarActivity as the target.
 */
package com.quatetia.adtd.adtlab.appCore.notification;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;

public class NotificationOrdersServiceNew extends JobIntentService {

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing type reads as -1, and any value other than the fit and perform constants
        // matches no case, so nothing is posted.
        int typeNotification = intent.getIntExtra("type_notification", -1);
        String orderId = intent.getStringExtra(NotificationHelper.NOTIFICATION_ID);
        String technician = intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN);

        //  Вывод Notification
        NotificationHelper notificationHelper = new NotificationHelper();
        String message;
        switch (typeNotification) {
            case ConstantsValues.NOTIFICATION_TYPE_FIT:     //  примерка
                // A null technician prints as "null" on the first line, because string
                // concatenation turns null into that text.
                message = technician + "\n" + getString(R.string.notification_msg_fit);
                notificationHelper.sendNotificationOrder(this, message, CalendarActivity.class, orderId);
                break;
            case ConstantsValues.NOTIFICATION_TYPE_PERFORM:     //  выполнение
                message = technician + "\n" + getString(R.string.notification_msg_perform);
                notificationHelper.sendNotificationOrder(this, message, CalendarActivity.class, orderId);
                break;
        }
    }

}
