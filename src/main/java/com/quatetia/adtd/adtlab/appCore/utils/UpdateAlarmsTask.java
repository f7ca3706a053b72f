/*
 * Runs on an AsyncTask background thread and calls the detail alarm helper and then the note alarm
 * helper, both with the application context.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmNoteHelper;

/*
* Sets the alarms again for all active details and notes.
* */
public class UpdateAlarmsTask extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        AlarmDetailHelper.setAllAlarmsForActiveDetail(AppDTLab.Companion.getContext());
        AlarmNoteHelper.setAllAlarmsForActiveNotes(AppDTLab.Companion.getContext());
        // Logged at error level, presumably so it shows under the default log filter.
        Log.e("UpdateAlarmsTask", "ALARMS UPDATED !!!!!!!!!!!!!!!!!!!!!!!!!!!");
        return null;
    }
}
