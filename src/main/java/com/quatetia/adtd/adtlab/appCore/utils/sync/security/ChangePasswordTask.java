/*
 * Passes the SMS body to ChangePasswordHelper.gsmSyncChangePassword on a background thread.
 * Afterward, if the task was constructed with a broadcast PendingResult, it finishes that result
 * on the main thread so the receiver's asynchronous broadcast completes.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync.security;

import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.activity.details.detail_utils.ChangePasswordHelper;

public class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "PaymentSMSTask";

    private BroadcastReceiver.PendingResult pendingResult;
    private String technicianId;
    private String password;

    private String smsBody;

    public ChangePasswordTask (String smsBody) {
        this.smsBody = smsBody;

        Log.d(TAG, "ChangePasswordTask");
    }

    /**
     * The given pendingResult is finished once in onPostExecute, after the helper call returns.
     */
    public ChangePasswordTask (BroadcastReceiver.PendingResult pendingResult, String smsBody) {
        this.pendingResult = pendingResult;
        this.smsBody = smsBody;

        Log.d(TAG, "ChangePasswordTask");
    }


    @Override
    protected Void doInBackground(Void... voids) {
        ChangePasswordHelper.gsmSyncChangePassword(smsBody);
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
