/*
 * Holds the scheduling step and name formatting shared by the detail and note alarm helpers.
 * Subclasses build an intent and call makeAlarm, which registers it with AlarmManager, and
 * getTechnician turns a technician id into the short name sent as an extra.
 */
package com.quatetia.adtd.adtlab.appCore.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.Calendar;

/**
 * main utils for exploring data base models in alarm manager
 */
class AlarmHelper {

    private static final String TAG = "AlarmHelper";

    /**
     * set alarm for concrete model
     */
    static void makeAlarm(Context context, Intent intent, ComponentName receiver, String id, long alarmMillis) {
        Log.e(TAG, "makeAlarm: ");
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The id doubles as request code, so it must parse as an int; an equal code with the same
        // receiver class replaces the earlier PendingIntent.
        PendingIntent mAlarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, getPendingFlags());

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(alarmMillis);

        // from Api-23 the alarm is delivered even while the device is idle
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the plain set used
            // below API 23 may be batched and delivered late from API 19 on.
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), mAlarmIntent);
        }

        PackageManager pm = context.getPackageManager();
        // Enables the receiver component, so a receiver disabled in the manifest or earlier still
        // gets the broadcast; DONT_KILL_APP keeps the app running.
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    static String getTechnician(String id) {
        StringBuilder fio = new StringBuilder();
        Technician technician;
        // Expects a non-null Technician for the id. The result is surname plus initials: soname
        // "Abc", name "Def" and patronymic "Ghi" give "Abc D. G."; with no soname the full name is
        // kept, giving "Def G."; all empty gives an empty string.
        technician = TechniciansDataSource.getInstance().getTechnicianById(id);
        if (technician.soname != null && technician.soname.length() > 0) fio.append(technician.soname).append(" ");
        if (fio.length() > 0) {
            if (technician.name != null && technician.name.length() > 0)
                fio.append(technician.name.charAt(0)).append(". ");
        } else {
            if (technician.name != null && technician.name.length() > 0) fio.append(technician.name).append(" ");
        }
        if (technician.patronymic != null && technician.patronymic.length() > 0)
            fio.append(technician.patronymic.charAt(0)).append(".");
        return fio.toString();
    }

    /**
     * get pending intent flags based on api version
     */
    private static int getPendingFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
