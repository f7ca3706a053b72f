/*
 * Schedules and cancels one AlarmManager broadcast per Note, due exactly at its attached date and
 * aimed at AlarmNotesReceiver, with the note id, title, text and technician name as extras.
 * doAlarm re-arms a single note, while setAllAlarmsForActiveNotes and deleteAllAlarms sweep the
 * notes NotesDataSource returns for dates after now. The note id is parsed as the request code.
 * Because the receiver class differs from the detail alarms, an equal id there does not collide.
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
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.receivers.AlarmNotesReceiver;

import java.util.List;

/**
 * Utils for exploring data base models in alarm manager
 */
public class AlarmNoteHelper extends AlarmHelper {

    private static final String TAG = "AlarmNoteHelper";

    public static void doAlarm(Note note) {
        Log.e(TAG, "doAlarm AAAAAA LLLLLLLLLL AAAAAAAAAAA RRRRRRRRRR MMMMMMMMMMMM");
        String technician = getTechnician(note.getTechnicianId());
        // Unlike detail alarms there is no lead time: the alarm fires at getDateAttached itself.
        long alarmTime = note.getDateAttached();
        // The existing alarm is cancelled and then set again, so an edited note replaces its
        // alarm. Past or disabled notes are left with no alarm.
        cancelAlarm(AppDTLab.Companion.getContext(), note.getId(), note.getTitle(), note.getContent(), technician);
        if (note.isNeedAlarm() && alarmTime > System.currentTimeMillis()) {
            setAlarm(AppDTLab.Companion.getContext(), note.getId(), note.getTitle(), note.getContent(), technician, alarmTime);
        } else {
            Log.e(TAG, "No need Alarm");
        }
    }

    public static void deleteAlarm(Note note) {
        String technician = getTechnician(note.getTechnicianId());
        cancelAlarm(AppDTLab.Companion.getContext(), note.getId(), note.getTitle(), note.getContent(), technician);
    }

    public static void setAllAlarmsForActiveNotes(Context context) {
        Log.d("my_logs", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!! setAllAlarmsForActiveNotes");
        // Each returned note is scheduled without checking isNeedAlarm or the time again, so which
        // notes get alarms rests on getNotesAfterDate.
        List<Note> notes = NotesDataSource.getInstance().getNotesAfterDate(System.currentTimeMillis());
        for (Note note : notes) {
            String technician = getTechnician(note.getTechnicianId());
            setAlarm(context, note.getId(), note.getTitle(), note.getContent(), technician, note.getDateAttached());
        }
    }

    public static void deleteAllAlarms(Context context) {
        List<Note> notes = NotesDataSource.getInstance().getNotesAfterDate(System.currentTimeMillis());
        for (Note note : notes) {
            String technician = getTechnician(note.getTechnicianId());
            cancelAlarm(context, note.getId(), note.getTitle(), note.getContent(), technician);
        }
    }

    private static void setAlarm(Context context, String id, String title, String text, String technician, long alarmMillis) {
        Log.e(TAG, "setAlarm: ");
        Intent intent = new Intent(context, AlarmNotesReceiver.class);
        ComponentName receiver = new ComponentName(context, AlarmNotesReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("technician", technician);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        // date_attached is sent only here; cancelAlarm leaves it out and still matches, because
        // extras are ignored when PendingIntents are compared.
        intent.putExtra("date_attached", alarmMillis);
        makeAlarm(context, intent, receiver, id, alarmMillis);
    }

    private static void cancelAlarm(Context context, String id, String title, String text, String technician) {
        Log.e(TAG, "cancelAlarm Note");
        // A null id gives no key and so nothing to cancel; otherwise id must parse as an int, as
        // in makeAlarm.
        if (id != null) {
            AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, AlarmNotesReceiver.class);
            intent.putExtra("id", id);
            intent.putExtra("technician", technician);
            intent.putExtra("title", title);
            intent.putExtra("text", text);
            // Built with the same receiver class and request code as setAlarm, so cancel finds the
            // registered alarm.
            PendingIntent mAlarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(id), intent, getPendingFlags());
            if (mAlarmManager != null) {
                mAlarmManager.cancel(mAlarmIntent);
            }
        }
    }

    /**
     * get pending intent flags based on api version
     */
    private static int getPendingFlags() {
        // Same flags as in AlarmHelper; that copy is private, so this class keeps its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
