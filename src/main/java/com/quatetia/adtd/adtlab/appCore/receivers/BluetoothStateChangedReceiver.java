/*
 * Watches Bluetooth adapter state broadcasts. On STATE_OFF it turns the adapter back on, and on
 * STATE_ON it broadcasts a Bluetooth-enabled action carrying the BLUETOOTH_ENABLED code.
 * needAction picks which of these two states also unregisters the receiver: the default
 * ACTION_DISABLED unregisters on STATE_OFF, and ACTION_ENABLED unregisters on STATE_ON. The two
 * transitional states are only logged.
 */
package com.quatetia.adtd.adtlab.appCore.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;

public class BluetoothStateChangedReceiver extends BroadcastReceiver {
    public static final int ACTION_ENABLED = 100;
    public static final int ACTION_DISABLED = 101;
    private static final String TAG = "BluetoothReceiver";

    /**
     * Public so the registering code can choose it before registering. A value other than the two
     * constants means the receiver never unregisters itself.
     */
    public int needAction = ACTION_DISABLED;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_OFF");
                    // The re-enable below still runs after unregistering, because the unregister
                    // guards only this single statement.
                    if (needAction == ACTION_DISABLED)
                        context.unregisterReceiver(this);

                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // enable() is asynchronous; its TURNING_ON and ON broadcasts reach this
                    // receiver only if it is still registered.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Log.e(TAG, "BluetoothStateChangedReceiver mBluetoothAdapter.enable()");
                        mBluetoothAdapter.enable();
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_TURNING_OFF");
                    break;
                case BluetoothAdapter.STATE_ON:
                    if (needAction == ACTION_ENABLED)
                        context.unregisterReceiver(this);

                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_ON");

                    // The receiving side tells this event apart by the nsd_service_action extra.
                    Intent broadcastIntent = new Intent("com.quatetia.adtd.adtlab.appCore.nearby_sync.Bluetooth_enabled");
                    broadcastIntent.putExtra("nsd_service_action", ConstantsValues.BLUETOOTH_ENABLED);
                    context.sendBroadcast(broadcastIntent);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e(TAG, "BluetoothStateChangedReceiver onReceive STATE_TURNING_ON");
                    break;
            }
        }
    }
}
