/*
 * Runs UpdateAlarmsTask as a scheduled job and reports the job finished, with no reschedule, once
 * the task's onPostExecute runs.
 */
package com.quatetia.adtd.adtlab.appCore.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.quatetia.adtd.adtlab.appCore.utils.UpdateAlarmsTask;

public class UpdateAlarmsService extends JobService {


    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        new UpdateAlarmsTask() {
            @Override
            protected void onPostExecute(Void result) {
                jobFinished(jobParameters, false);
            }
        }.execute();

        // the task runs asynchronously and calls jobFinished when done
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false tells the scheduler not to retry the job if it is stopped before
        // jobFinished is called.
        return false;
    }
}
