/*
 * A job run checks NeedSyncChecker, broadcasts a sync request only if a sync is needed, clears the
 * stored scheduled job id, and finishes immediately without rescheduling.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NearbySyncSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (NeedSyncChecker.needSync()) {
            Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
            sendBroadcast(intent);
        }

        // Resets the saved job id, so it no longer points at this finished job.
        SharedPreferenceHelper.setScheduledSyncJobId(0);
        jobFinished(jobParameters, false);
        // The work is synchronous, so jobFinished reports completion without a retry and false
        // tells the scheduler nothing continues in the background.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
