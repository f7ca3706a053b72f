/*
 * Main-looper Handler that turns SMS send result codes in message.what into long toasts. For
 * CAN_NOT_SEND_SMS, FAILED_TO_SEND_SMS and RESULT_ERROR_NULL_PDU it also sets the preference to
 * show a sync message. Binding to the main looper keeps the toasts on the UI thread whichever
 * thread sends the message. Codes not listed are ignored.
 */
package com.quatetia.adtd.adtlab.appCore.handlers;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

public class SendingSMS_Handler extends Handler {
    Context context;

    public SendingSMS_Handler(Context context) {
        // Main looper, so handleMessage always runs on the UI thread.
        super(Looper.getMainLooper());
        this.context = context;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Case labels must be distinct compile-time constants. The ConstantsValues codes therefore
        // cannot equal each other or any of the platform codes used here.
        switch (message.what) {
            case Activity.RESULT_OK:
                // This is the only branch that toasts through the application context. The other
                // branches use the stored context.
                Toast.makeText(context.getApplicationContext(), R.string.wait_synch, Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                Toast.makeText(context, R.string.synchronization_failure, Toast.LENGTH_LONG).show();
                break;

            case ConstantsValues.CAN_NOT_SEND_SMS:
                SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                Toast.makeText(context, "Cannot send SMS", Toast.LENGTH_LONG).show();
                break;
            case ConstantsValues.FAILED_TO_SEND_SMS:
                SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                Toast.makeText(context, "Failed to send SMS", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                Toast.makeText(context, "No service", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
                Toast.makeText(context, "Null PDU", Toast.LENGTH_LONG).show();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                Toast.makeText(context, "Radio off", Toast.LENGTH_LONG).show();
                break;
        }
    }
}
