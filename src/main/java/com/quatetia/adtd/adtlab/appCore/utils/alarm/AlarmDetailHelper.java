/*
 * Schedules and cancels two AlarmManager broadcasts per Detail: a fit reminder keyed by "-" plus
 * its _id and a perform reminder keyed by the bare _id. Each is due THIRTY_MINUTES before
 * firstDate or secondDate. The key is parsed into the PendingIntent request code, so the two
 * alarms of one detail get opposite-signed codes and don't overwrite each other. doAlarm serves
 * one detail, while setAllAlarmsForActiveDetail and deleteAllAlarms sweep default-status details
 * from DetailsDataSource. setAlarm hands its intent to makeAlarm in AlarmHelper, and cancelAlarm
 * rebuilds a matching PendingIntent to cancel it.
 */
package com.quatetia.adtd.adtlab.appCore.utils.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTDLab;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmReceiverDTLabWakeful;

import java.util.List;

/**
 * Utils for exploring data base models in alarm manager
 */
public class AlarmDetailHelper extends AlarmHelper {

    /**
     * set all alarms for concrete model
     * if alarm was set earlier update it
     */
    public static void doAlarm(Detail detail) {
        Log.d("AlarmHelper", "doAlarm AAAAAA LLLLLLLLLL AAAAAAAAAAA RRRRRRRRRR MMMMMMMMMMMM");
        String technician = getTechnician(detail.technician);
        // Both alarms are cleared first, so a date that was unflagged or moved into the past
        // leaves no old alarm behind.
        deleteAlarm(detail);
        if (detail.isFirstDate == 1) {
            // alarm fires half an hour before the date
            long alarmTime = Long.parseLong(detail.firstDate) - ConstantsValues.THIRTY_MINUTES;
            // Dates are strings of epoch milliseconds, and a null or non-numeric value makes
            // Long.parseLong throw. A time already past is skipped, since AlarmManager fires a
            // past time at once.
            if (alarmTime > System.currentTimeMillis()) {
                // For _id "5" the fit key is "-5", giving request code -5, while the perform alarm
                // below uses 5.
                cancelAlarm(AppDTLab.Companion.getContext(), "-" + detail._id, ConstantsValues.NOTIFICATION_TYPE_FIT, technician);
                setAlarm(AppDTLab.Companion.getContext(), alarmTime, "-" + detail._id, ConstantsValues.NOTIFICATION_TYPE_FIT, technician);
            }
        }
        if (detail.isSecondDate == 1) {
            long alarmTime = Long.parseLong(detail.secondDate) - ConstantsValues.THIRTY_MINUTES;
            if (alarmTime > System.currentTimeMillis()) {
                cancelAlarm(AppDTLab.Companion.getContext(), detail._id, ConstantsValues.NOTIFICATION_TYPE_PERFORM, technician);
                setAlarm(AppDTLab.Companion.getContext(), alarmTime, detail._id, ConstantsValues.NOTIFICATION_TYPE_PERFORM, technician);
            }
        }
    }

    /**
     * delete alarm for concrete model
     */
    public static void deleteAlarm(Detail detail) {
        // Without an _id no key can be built, so nothing is cancelled.
        if (detail._id != null) {
            String technician = getTechnician(detail.technician);
            cancelAlarm(AppDTLab.Companion.getContext(), "-" + detail._id, ConstantsValues.NOTIFICATION_TYPE_FIT, technician);
            cancelAlarm(AppDTLab.Companion.getContext(), detail._id, ConstantsValues.NOTIFICATION_TYPE_PERFORM, technician);
        }
    }

    /**
     * set all alarms for all active details
     */
    public static void setAllAlarmsForActiveDetail(Context context) {
        com.quatetia.adtd.adtlab.appCore.log.Log.d("my_logs", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!! setAllAlarmsForActiveDetail");
        // Only details that DetailsDataSource returns for dates after now are visited.
        List<Detail> details = DetailsDataSource.getInstance().getDetailsAfterDate(System.currentTimeMillis());
        for (Detail detail : details) {
            // Only default-status details get alarms; unlike doAlarm, the isFirstDate and
            // isSecondDate flags are not read, so both dates are scheduled whenever they lie in
            // the future.
            if (!detail.isStatusDefault()) {
                continue;
            }
            String technician = getTechnician(detail.technician);
            long alarmTime = Long.parseLong(detail.firstDate) - ConstantsValues.THIRTY_MINUTES;
            // An _id already holding "-" would give a key such as "--5", which Integer.parseInt
            // rejects, so such details get no fit alarm.
            if (alarmTime > System.currentTimeMillis() && !detail._id.contains("-")) {
                setAlarm(context, alarmTime, "-" + detail._id, ConstantsValues.NOTIFICATION_TYPE_FIT, technician);
            }
            long alarmTime2 = Long.parseLong(detail.secondDate) - ConstantsValues.THIRTY_MINUTES;
            if (alarmTime2 > System.currentTimeMillis()) {
                setAlarm(context, alarmTime2, detail._id, ConstantsValues.NOTIFICATION_TYPE_PERFORM, technician);
            }
        }
    }

    /**
     * delete all alarms for all active details
     */
    public static void deleteAllAlarms(Context context) {
        List<Detail> details = DetailsDataSource.getInstance().getDetailsAfterDate(System.currentTimeMillis());
        for (Detail detail : details) {
            if (!detail.isStatusDefault()) {
                continue;
            }
            String technician = getTechnician(detail.technician);
            com.quatetia.adtd.adtlab.appCore.log.Log.d("my_logs", "!!!!!!!!!!!!!!deleteAllAlarms detail._id = " + detail._id);
            // The same status and future-time tests as in setAllAlarmsForActiveDetail decide which
            // keys are cancelled.
            long alarmTime1 = Long.parseLong(detail.firstDate) - ConstantsValues.THIRTY_MINUTES;
            if (alarmTime1 > System.currentTimeMillis()) cancelAlarm(context, "-" + detail._id, ConstantsValues.NOTIFICATION_TYPE_FIT, technician);
            long alarmTime2 = Long.parseLong(detail.secondDate) - ConstantsValues.THIRTY_MINUTES;
            if (alarmTime2 > System.currentTimeMillis()) cancelAlarm(context, detail._id, ConstantsValues.NOTIFICATION_TYPE_PERFORM, technician);
        }
    }

    /**
     * set alarm for concrete model
     */
    private static void setAlarm(Context context, long alarmMillis, String id, int typeNoty, String technician) {
        Intent intent;
        ComponentName receiver;
        // Lollipop and newer use AlarmReceiverDTDLab, older versions the wakeful receiver.
        // cancelAlarm makes the same choice, because a PendingIntent matches only when the target
        // class is the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent(context, AlarmReceiverDTDLab.class);
            receiver = new ComponentName(context, AlarmReceiverDTDLab.class);
        } else {
            intent = new Intent(context, AlarmReceiverDTLabWakeful.class);
            receiver = new ComponentName(context, AlarmReceiverDTLabWakeful.class);
        }
        // The receiver reads these extras; they take no part in PendingIntent matching, which
        // compares the receiver class and request code.
        intent.putExtra("type_notification", typeNoty);
        intent.putExtra("id", id);
        intent.putExtra("technician", technician);
        makeAlarm(context, intent, receiver, id, alarmMillis);
    }

    /**
     * cancel alarm for concrete model
     */
    private static void cancelAlarm(Context context, String id, int notifType, String technician) {
        if (id != null) {
            AlarmManager alarmsCancel = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intent = new Intent(context, AlarmReceiverDTDLab.class);
            } else {
                intent = new Intent(context, AlarmReceiverDTLabWakeful.class);
            }
            intent.putExtra("type_notification", notifType);
            intent.putExtra("id", id);
            intent.putExtra("technician", technician);
            // id must be a decimal integer string or Integer.parseInt throws. The request code and
            // intent class must equal those used in setAlarm for cancel to find the alarm.
            PendingIntent pending = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, getPendingFlags());
            if (alarmsCancel != null) {
                alarmsCancel.cancel(pending);
            }
        }
    }

    /**
     * get pending intent flags based on api version
     */
    private static int getPendingFlags() {
        // FLAG_UPDATE_CURRENT lets a re-set alarm replace the extras of an existing matching
        // PendingIntent; FLAG_IMMUTABLE is added from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
