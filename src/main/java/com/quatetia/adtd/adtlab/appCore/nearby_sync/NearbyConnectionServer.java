/*
 * Advertises this device under the service id and handles the side of the connection that the
 * client connects to. Advertising starts as soon as the object is built. When a peer connects,
 * advertising and discovery stop and a SyncElement carrying the app version string is sent as the
 * first payload. A disconnect resets sessionId, marks data for a full update and advertises again.
 * If advertising fails with a Bluetooth error twice in close succession, the adapter is switched
 * off and advertising restarts only when a broadcast with BROADCAST_ACTION_BLUETOOTH_ENABLED
 * arrives.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.receivers.BluetoothStateChangedReceiver;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class NearbyConnectionServer extends NearbyConnection {

    /**
     * The intent action that wakes bluetoothEnabledReceiver, which restarts advertising.
     */
    public static final String BROADCAST_ACTION_BLUETOOTH_ENABLED = "com.quatetia.adtd.adtlab.appCore.nearby_sync."
            + "Bluetooth_enabled";
    private static final String TAG = "NearbyConnectionServer";
    /**
     * Time in milliseconds of the last STATUS_BLUETOOTH_ERROR failure. 0 means none has been seen
     * yet.
     */
    private long lastFailedAdvertisingTime = 0;

    /**
     * Registered by reEnableBluetooth, with needAction set to ACTION_ENABLED just before
     * registration.
     */
    private final BluetoothStateChangedReceiver bluetoothDisabledReceiver = new BluetoothStateChangedReceiver();
    /**
     * One-shot: it unregisters itself before restarting advertising, so a later broadcast does not
     * start a second advertise.
     */
    private BroadcastReceiver bluetoothEnabledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.unregisterReceiver(this);
            startAdvertising();
        }
    };

    public NearbyConnectionServer() {
        // Construction alone starts advertising, so no further call is needed to make the server
        // reachable.
        startAdvertising();
    }


    /**
     * Begin advertising for Nearby connections.
     */
    void startAdvertising() {
        Log.d(TAG, "startAdvertising()");
        Util.newActionLog("Nearby Start Advertising", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnectionServer startAdvertising()", -1, sessionId);
        // Set before the result is known and cleared in the failure listener.
        mIsAdvertising = true;
        final String localEndpointName = getName();

        Log.d(TAG, "localEndpointName =" + localEndpointName + " ServiceId =" + getServiceId());

        mConnectionsClient
                .startAdvertising(
                        localEndpointName,
                        getServiceId(),
                        mConnectionLifecycleCallback,
                        new AdvertisingOptions.Builder().setStrategy(getStrategy()).build())
                .addOnSuccessListener(
                        (Void unusedResult) -> {
                            Log.d(TAG, "Now advertising endpoint " + localEndpointName);
                            onAdvertisingStarted();

                        })
                .addOnFailureListener(
                        (Exception e) -> {
                            mIsAdvertising = false;
                            Log.d(TAG, "startAdvertising() failed." + String.valueOf(e));
                            // Failures are classified by searching the exception message for the
                            // status codes.
                            if (e.getMessage().contains("8001: STATUS_ALREADY_ADVERTISING")) {
                                stopAdvertising();
                            } else if (e.getMessage().contains("8007: STATUS_BLUETOOTH_ERROR")) {
                                long currentTime = System.currentTimeMillis();
                                if (lastFailedAdvertisingTime == 0) {
                                    lastFailedAdvertisingTime = currentTime;
                                } else {
                                    // Two Bluetooth errors within two seconds: restart the adapter
                                    if (TimeUnit.MILLISECONDS.toSeconds(currentTime) - TimeUnit.MILLISECONDS.toSeconds(lastFailedAdvertisingTime) < 2) {
                                        reEnableBluetooth();
                                        return;
                                    }
                                    lastFailedAdvertisingTime = currentTime;
                                }
                            }
                            // Every failure except the adapter restart path, including
                            // STATUS_ALREADY_ADVERTISING after stopAdvertising, still reaches
                            // onAdvertisingFailed.
                            onAdvertisingFailed(e);

                        });
    }


    /**
     * Stops all currently advertising.
     */
    @Override
    public void stopAdvertising() {
        Util.newActionLog("Nearby Stop Advertising", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnectionServer stopAdvertising()", -1, sessionId);
        Log.d(TAG, "STOP ADVERTISING");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.STOP_ADVERTISING));
        mIsAdvertising = false;
        mConnectionsClient.stopAdvertising();
    }

    /**
     * @return {@code true} if currently advertising.
     */
    @Override
    public boolean isAdvertising() {
        return mIsAdvertising;
    }

    @Override
    protected void onEndpointConnected(Endpoint endpoint) {
        Util.newActionLog("Nearby On Endpoint Connected", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnectionServer onEndpointConnected(); " + String.format("DEVICE CONNECTED To Endpoint(endpoint = %s)", endpoint), -1, sessionId);
        Log.d(TAG, "onEndpointConnected");
        // Once a peer is connected, the device stops being discoverable and stops searching.
        stopAdvertising();
        stopDiscovering();
        boolean mainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
        // Stays 0 on a device that is not the main device. Here it is only written to the action
        // log.
        int nextDetailId = 0;
        if (mainDevice) {
            nextDetailId = SyncHelper.getLastDetailIdForSync() + 1;
        }
        // The handshake payload. The client treats the first payload it receives as this message
        // and compares its message with the same literal.
        Payload payload = Payload.fromBytes(
                ParcelableUtil.toByteArray(new SyncElement(-1, ConstantsValues.APP_VERSION_NAME, null, "4.2.3")));
        Log.d(TAG, "Send APP_VERSION_NAME =" + "4.2.3");
        Util.newActionLog("Nearby Send Payload With next id", nextDetailId, "isMainDevice = " + mainDevice + " code in NearbyConnectionServer onEndpointConnected(); ", -1, sessionId);
        send(payload);
    }

    @Override
    protected void onEndpointDisconnected(Endpoint endpoint) {
        Util.newActionLog("Nearby Disconnected from endpoint", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnectionServer onEndpointDisconnected(); " + String.format("DEVICE DISCONNECTED From Endpoint(endpoint = %s)", endpoint), -1, sessionId);
        // The session id resets to 0 before advertising restarts, so the next connection is not
        // logged under the old session.
        sessionId = 0;
        Log.e(TAG, "isMainDevice = " + isMainDevice + "onEndpointDisconnected Server");
        playSignalEndSync();
        AppDTLab.Companion.getDataChanges().setFullUpdate(true);
        startAdvertising();
    }

    @Override
    public void stopDiscovering() {
        // Discovery is owned by the NearbySync singleton, so stopping is delegated to it, and only
        // when it reports that sync is running.
        NearbySync nearbySync = NearbySync.getInstance();
        if (nearbySync.isNearbySyncRunning()) {
            nearbySync.stopDiscovering();
        }
    }

    private void reEnableBluetooth() {
        Util.newActionLog("Nearby Bluetooth Reenable", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnectionServer reEnableBluetooth()", -1, sessionId);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothDisabledReceiver.needAction = BluetoothStateChangedReceiver.ACTION_ENABLED;
        AppDTLab.Companion.getContext().registerReceiver(bluetoothDisabledReceiver, filter);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled()) {
            adapter.disable();
        }

        // Advertising is not restarted here. It resumes only when a broadcast with
        // BROADCAST_ACTION_BLUETOOTH_ENABLED reaches bluetoothEnabledReceiver.
        IntentFilter filterAdvertising = new IntentFilter(BROADCAST_ACTION_BLUETOOTH_ENABLED);
        AppDTLab.Companion.getContext().registerReceiver(bluetoothEnabledReceiver, filterAdvertising);
    }
}
