/*
 * Keeps a single persisted JobScheduler job that starts NearbySyncSchedulerService, and records
 * its id in preferences so the job can be cancelled later. Both methods do nothing below Android
 * N. scheduleSync cancels first, so two calls in a row leave only one pending job.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.service.NearbySyncSchedulerService;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class ScheduleNearbySyncUtil {
    public static final String TAG = "ScheduleNearbySyncUtil";

    public static void scheduleSync() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG, "scheduleSync: ");

            cancelScheduledJob();
            JobScheduler jobScheduler = (JobScheduler) AppDTLab.Companion.getContext()
                    .getApplicationContext()
                    .getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(AppDTLab.Companion.getContext(), NearbySyncSchedulerService.class);

            // Job id 1 runs no sooner than TEN_MINUTES and at most two seconds later; JobInfo
            // times are in milliseconds. setPersisted keeps the job across reboots.
            int resultCode = jobScheduler.schedule(
                    new JobInfo.Builder(1, componentName)
                            .setMinimumLatency(ConstantsValues.TEN_MINUTES)
                            .setOverrideDeadline((ConstantsValues.TEN_MINUTES) + (2 * 1000))
                            .setPersisted(true)
                            .build());

            // schedule() returns RESULT_SUCCESS, which is 1 and matches the job id above, or
            // RESULT_FAILURE, which is 0 and is read later as nothing scheduled.
            SharedPreferenceHelper.setScheduledSyncJobId(resultCode);
        }

    }

    public static void cancelScheduledJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.e(TAG, "cancelScheduledJob: ");

            int scheduledId = SharedPreferenceHelper.getScheduledSyncJobId();
            // A stored 0 means no job to cancel. The id is reset afterwards so a repeated cancel
            // does nothing.
            if (scheduledId != 0) {
                JobScheduler jobScheduler = (JobScheduler) AppDTLab.Companion.getContext()
                        .getApplicationContext()
                        .getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancel(scheduledId);
                SharedPreferenceHelper.setScheduledSyncJobId(0);
            }
        }
    }
}
