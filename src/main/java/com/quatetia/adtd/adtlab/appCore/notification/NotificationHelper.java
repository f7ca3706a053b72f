/*
 * Builds and posts high-priority alarm notifications for orders and notes, then briefly wakes the
 * screen. Both send methods follow the same path. They build an Intent for the given activity
 * class with a launch-flag extra and wrap it in a PendingIntent whose request code is the parsed
 * id. On Android O and later they create the alarm channel. They then fill a NotificationCompat
 * builder, override the legacy sound, vibration and LED fields on the built Notification, post it
 * under a random id and take a 15-second wake lock. The id string must parse as an int, or
 * Integer.parseInt throws before anything is posted.
 */
package com.quatetia.adtd.adtlab.appCore.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.utils.NotesUtil;

import java.util.Random;

public class NotificationHelper {
    /**
     * Extra keys shared along the alarm path: a receiver copies these extras from its broadcast
     * into a service Intent, and the service reads them back with the same keys.
     */
    public static final String NOTIFICATION_ID = "id";
    public static final String NOTIFICATION_DATE_ATTACHED = "date_attached";
    public static final String NOTIFICATION_TITLE = "title";
    public static final String NOTIFICATION_TEXT = "text";
    public static final String NOTIFICATION_TECHNICIAN = "technician";

    /**
     * Package-private and stateless; each service in this package creates a fresh helper for every
     * piece of work.
     */
    NotificationHelper() {
    }

    /**
     * Posts an order alarm. messageBody is both the collapsed text and the expanded BigTextStyle
     * text. orderId gives the title number and the PendingIntent request code, and getRandomId
     * parses it again. After notify, the FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the
     * screen on, and acquire(15000) releases itself after 15 seconds.
     */
    public void sendNotificationOrder(@NonNull Service service, @NonNull String messageBody, @NonNull Class intentClass, @NonNull String orderId) {
        NotificationManager notificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(service, intentClass);
        //  номер заказа для заголовка без ведущего символа, если в нём есть "-"
        String displayId = orderId.contains("-") ? orderId.substring(1) : orderId;

        /*******************************/
        intent.putExtra("launchCalendarActivityFromNotification", true);
        // CLEAR_TASK takes effect only together with NEW_TASK: the activity starts as the root of
        // a fresh task, and any existing task for it is cleared first.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The request code is the parsed order id; for example "-42" gives request code -42 while
        // the title shows "42". With FLAG_UPDATE_CURRENT, a later alarm for the same order reuses
        // this PendingIntent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, Integer.parseInt(orderId), intent, getPendingFlags());
        /******************************/

        NotificationCompat.Builder builder;
        // Stays empty below Android O, where the builder has no channel to use and the legacy
        // fields set after build() govern sound and vibration.
        String channelId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel(service);
        }

        builder = new NotificationCompat.Builder(service, channelId);
        builder
                .setSmallIcon(R.drawable.ic_notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_launcher_square_middle));

        // The title joins the localized order word with displayId, so a leading character stripped
        // for ids containing "-" never shows.
        builder.setTicker("Alarm order!!!")
                .setContentTitle(service.getResources().getString(R.string.order) + " №" + displayId)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(messageBody))
                .setContentText(messageBody)
                .setSound(Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.nearby_sync_beep));

        builder.setContentIntent(pendingIntent);


        Notification notification = builder.build();

        // The sound, vibration and LED fields are set on the built Notification because pre-O
        // devices read them from there; on O and later the channel's settings apply instead. The
        // vibration pattern alternates pause and buzz: 1000 ms pause, 300 ms buzz, 1000 ms pause,
        // 200 ms buzz, 500 ms pause.
        notification.sound = Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.nearby_sync_beep);
        notification.vibrate = new long[]{1000, 300, 1000, 200, 500};
        notification.ledARGB = Color.RED;
        notification.ledOffMS = 0;
        notification.ledOnMS = 1;
        // The LED colour and timing are honoured only with FLAG_SHOW_LIGHTS set; ledOffMS of 0
        // leaves the LED no off phase.
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;


        //  Создается уведомление
        notificationManager.notify(getRandomId(orderId), notification);


        //  Создание PowerManager
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        //  Прво получаем экземпляр PowerManager командой getSystemService().
        //  Это создаст объект WakeLock.
        //  Затем варьируют PowerManager.WakeLock с помощью флагов для управления тем,
        //  как и когда устройство использует блокировку.

        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        //  Добавление разрешений
        //  <uses-permission android:name="android.permission.WAKE_LOCK" />
        //  Получение wake lock (запрет на уход устройства в спящий режим)
        wl.acquire(15000);
    }

    /**
     * Posts a note alarm that opens intentClass for the note, with EDIT_NOTE_ID carrying the note
     * id. The title comes from getNotificationTitleNote, technician is the body text, and the
     * attach date, formatted by NotesUtil, is the sub-text. The request code, channel, legacy
     * override and wake-lock rules are the same as in sendNotificationOrder.
     */
    public void sendNotificationNote(@NonNull Service service, @NonNull String id,
                                     @NonNull String title, @NonNull String text, @NonNull String technician,
                                     long dateAttached, @NonNull Class intentClass) {
        NotificationManager notificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(service, intentClass);

        //****************************
        intent.putExtra("launchAddEditNoteActivityFromNotification", true);
        intent.putExtra("EDIT_NOTE_ID", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The note id must parse as an int. Two alarms for the same note share one PendingIntent,
        // and the later one's extras win.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, Integer.parseInt(id), intent, getPendingFlags());
        //****************************

        NotificationCompat.Builder builder;
        String channelId = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createChannel(service);
        }

        builder = new NotificationCompat.Builder(service, channelId);
        builder
                .setSmallIcon(R.drawable.ic_notif_small)
                .setLargeIcon(BitmapFactory.decodeResource(service.getResources(), R.drawable.ic_launcher_square_middle));

        builder.setTicker("Alarm Note!!!")
                .setContentTitle(getNotificationTitleNote(title, text))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(technician))
                .setContentText(technician)
                .setSubText(NotesUtil.getDateString(dateAttached))

                .setSound(Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.nearby_sync_beep));
        builder.setContentIntent(pendingIntent);


        Notification notification = builder.build();

        // Same legacy overrides as for orders; they only matter on devices below Android O.
        notification.sound = Uri.parse("android.resource://" + service.getPackageName() + "/" + R.raw.nearby_sync_beep);
        notification.vibrate = new long[]{1000, 300, 1000, 200, 500};
        notification.ledARGB = Color.RED;
        notification.ledOffMS = 0;
        notification.ledOnMS = 1;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        //  Создается уведомление
        notificationManager.notify(getRandomId(id), notification);


        //  Создание PowerManager
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        //  Прво получаем экземпляр PowerManager командой getSystemService().
        //  Это создаст объект WakeLock.
        //  Затем варьируют PowerManager.WakeLock с помощью флагов для управления тем,
        //  как и когда устройство использует блокировку.

        PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");

        //  Добавление разрешений
        //  <uses-permission android:name="android.permission.WAKE_LOCK" />
        //  Получение wake lock (запрет на уход устройства в спящий режим)
        wl.acquire(15000);
    }


    /**Создание notification channel
     *
     * @return Идентификатор канала
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private synchronized String createChannel(Service service) {
        // Called on every send. Because the id is fixed, recreating an existing channel does not
        // reset it, so importance and any settings the user changed after the first creation stay
        // as they are.
        NotificationManager mNotificationManager =
                (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "DTLab alarm notification chanel";
        String id = "com.quatetia.adtd.adtlab.alarm";
        // IMPORTANCE_HIGH lets the channel make sound and show heads-up notifications on O and
        // later.
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(id, name, importance);

        // When the manager is missing, the hosting service is asked to stop, but the channel id is
        // still returned to the caller.
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            service.stopSelf();
        }

        return id;
    }

    /**
     * sID must parse as an int. Returns a random value from the whole int range, and the first
     * draw is discarded.
     */
    private int getRandomId(@NonNull String sID) {
        // The parsed value only checks the format of sID and is then overwritten. The returned id
        // therefore does not depend on sID, and each call normally gets a new id, so several
        // alarms appear side by side instead of replacing one another.
        int id = Integer.parseInt(sID);
        Random rand = new Random();
        rand.nextInt(15);
        id = rand.nextInt();              //  генерация ID для notification
        return id;
    }

    /**
     * Uses the title when it is non-null and non-empty; otherwise uses text cut to at most 100
     * chars. A 150-char text gives its first 100 chars, and a 60-char text is returned whole. text
     * must be non-null when the title is empty.
     */
    private String getNotificationTitleNote(String title, String text) {
        if (title != null && !title.isEmpty()) {
            return title;
        } else if (text.length() < 100) {
            return text;
        } else {
            return text.substring(0, 100);
        }
    }

    /**
     * FLAG_IMMUTABLE is only available from Android M, so older versions get FLAG_UPDATE_CURRENT
     * alone.
     */
    private int getPendingFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

}
