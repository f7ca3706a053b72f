/*
 * Runs ChangeLoginHelper.gsmChangeLogin on the given SMS body on a background thread. Afterward,
 * if the task was built with a broadcast PendingResult, it finishes that result on the main thread
 * so the receiver's asynchronous broadcast can complete.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync.security;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.ChangeLoginHelper;

public class ChangeLoginTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "PaymentSMSTask";

    private BroadcastReceiver.PendingResult pendingResult;

    private String smsBody;

    public ChangeLoginTask (String smsBody) {
        this.smsBody = smsBody;

        Log.d(TAG, "ChangePasswordTask");
    }

    /**
     * The pendingResult must be finished once, and onPostExecute does so after the helper returns.
     */
    public ChangeLoginTask (BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;

        Log.d(TAG, "ChangePasswordTask");
    }


    @Override
    protected Void doInBackground(Void... voids) {
        ChangeLoginHelper.gsmChangeLogin(smsBody);
        return null;

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Null when the one-argument constructor was used, so there is nothing to finish.
        if (pendingResult != null)
            pendingResult.finish();
    }
}
