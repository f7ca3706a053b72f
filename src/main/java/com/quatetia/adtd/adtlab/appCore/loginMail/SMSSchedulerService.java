/*
 * Job that, when the scheduler starts it, posts the job parameters to a handler, which shows a
 * short toast and then reports the job finished without asking for a reschedule. Starting and
 * stopping share the handler and its message code 1.
 */
package com.quatetia.adtd.adtlab.appCore.loginMail;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class SMSSchedulerService extends JobService {

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread creating the
     * service, and the callback runs there.
     */
    private Handler mJobHandler = new Handler(message -> {
        Toast.makeText( getApplicationContext(),"JobService task running", Toast.LENGTH_SHORT)
                .show();
        jobFinished( (JobParameters) message.obj, false);
        return true;
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        // Returning true tells the scheduler the work continues after this method, so jobFinished
        // must be called later; the handler does that with the params carried in message.obj.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Drops a start message not yet handled; returning false asks the scheduler not to retry
        // the stopped job.
        mJobHandler.removeMessages(1);
        return false;
    }
}
