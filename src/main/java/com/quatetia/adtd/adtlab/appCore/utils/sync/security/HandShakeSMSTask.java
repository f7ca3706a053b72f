/*
 * Builds a semicolon-separated handshake text from the last detail id and two checkbox states, off
 * the main thread. doInBackground reads the last detail id from DetailsDataSource and formats it
 * with generateTextSMS. It then hands the text to sendSyncSMS, which looks up the paired device
 * phone from shared preferences, encodes the text with Coder and logs the encoded length.
 */
package com.quatetia.adtd.adtlab.appCore.utils.sync.security;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.handlers.SendingSMS_Handler;
import com.quatetia.adtd.adtlab.appCore.utils.Coder;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class HandShakeSMSTask extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "SendConfirmSMSTask";

    boolean chBoxIsMainDeviceIsChecked;
    boolean chBoxSMSSyncIsChecked;

    public HandShakeSMSTask(boolean chBoxIsMainDeviceIsChecked, boolean chBoxSMSSyncIsChecked) {
        this.chBoxIsMainDeviceIsChecked = chBoxIsMainDeviceIsChecked;
        this.chBoxSMSSyncIsChecked = chBoxSMSSyncIsChecked;

        Log.d(TAG, "SendConfirmSMSTask");
    }

    @Override
    protected Void doInBackground(Void[] objects) {
        String lastDetailId = DetailsDataSource.getInstance().getLastDetailId();
        Log.d(TAG, "lastDetailId = "+lastDetailId);

        String infoMessage = generateTextSMS(lastDetailId);
        sendSyncSMS(infoMessage);

        return null;
    }

    @Override
    protected void onPostExecute(Void str) {
        super.onPostExecute(str);
    }

    private String generateTextSMS(String lastDetailId) {
        // Layout is dtLab;3;lastDetailId;flag1;flag2, with each flag written as 1 or 0; id 42 with
        // only the first checkbox checked gives dtLab;3;42;1;0.
        return "dtLab;3;" +
                lastDetailId + ";" +
                getIntFromBoolean(chBoxIsMainDeviceIsChecked) + ";" +
                getIntFromBoolean(chBoxSMSSyncIsChecked);
    }

    public void sendSyncSMS(String infoMessage) {
        Context mContext = AppDTLab.Companion.getContext();
        String phoneNumber = SharedPreferenceHelper.getPairedDevicePhone(AppDTLab.Companion.getContext());
        new SendingSMS_Handler(mContext);
        // Any exception from encoding is printed and swallowed, so the task still completes
        // normally.
        try {
            Log.d(TAG, "Send sms with temp detail to: "+phoneNumber);
            Log.d(TAG, "Text in SMS: "+infoMessage);
            String encodingMsg = Coder.encode(infoMessage);
            Log.d(TAG, "Length SMS: "+encodingMsg.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getIntFromBoolean(boolean bool) {
        return (bool) ? 1 : 0;
    }
}
