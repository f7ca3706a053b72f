/*
 * IntentService counterpart of NotificationOrdersServiceNew, started by AlarmReceiverDTLabWakeful.
 * It applies the same type switch and message building. It then releases the wake lock that
 * startWakefulService took in the receiver.
 */
package com.quatetia.adtd.adtlab.appCore.notification;

import android.app.IntentService;
import android.content.Intent;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTLabWakeful;

public class NotificationOrdersServiceOld extends IntentService {

    public static final String TAG = "my_logs";

    public NotificationOrdersServiceOld() {
        super("DTDLabNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing type reads as -1 and matches neither case; only the wake-lock release then
        // runs.
        int typeNotification = intent.getIntExtra("type_notification", -1);
        String orderId = intent.getStringExtra(NotificationHelper.NOTIFICATION_ID);
        String technician = intent.getStringExtra(NotificationHelper.NOTIFICATION_TECHNICIAN);

        //  Вывод Notification
        NotificationHelper notificationHelper = new NotificationHelper();
        String message;
        // Both cases build the message the same way: the technician, then a newline, then the
        // localized text for that type. They differ only in which string resource is used.
        switch (typeNotification) {
            case ConstantsValues.NOTIFICATION_TYPE_FIT:     //  примерка
                message = technician + "\n" + getString(R.string.notification_msg_fit);
                notificationHelper.sendNotificationOrder(this, message, CalendarActivity.class, orderId);
                break;
            case ConstantsValues.NOTIFICATION_TYPE_PERFORM:     //  выполнение
                message = technician + "\n" + getString(R.string.notification_msg_perform);
                notificationHelper.sendNotificationOrder(this, message, CalendarActivity.class, orderId);
                break;
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AlarmReceiverDTLabWakeful.completeWakefulIntent(intent);
    }


}
