/*
 * Finds a peer that is advertising the same service id, connects to it, and checks that the first
 * payload from the peer names the expected app version. Discovery starts as soon as the object is
 * built. When discovery starts, a timer begins. If no endpoint turns up in time, the timer
 * switches Bluetooth off once and reschedules itself; the next time it fires, it reports failure
 * through nearbySync. Finding an endpoint cancels the timer, stops discovery and sends a
 * connection request. A failed request is retried once by discovering again. After the version
 * handshake, later payloads go to the inherited onReceive, and a disconnect tears down the whole
 * NearbySync.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.receivers.BluetoothStateChangedReceiver;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class NearbyConnectionClient extends NearbyConnection {

    public static final String TAG = "NearbyConnectionClient";
    /**
     * Set before the payload is parsed, so only the first payload after connecting takes the
     * handshake path. If that payload is not an APP_VERSION_NAME element, it is dropped and every
     * later payload goes to super.onReceive.
     */
    private boolean isAppVersionNameReceived = false;
    /**
     * Becomes true after the first timer expiry. After that, the next expiry gives up instead of
     * toggling Bluetooth again, and later calls to startDiscoveryTimerTask use the 5000 ms delay.
     */
    private boolean isBluetoothReenabled = false;
    /**
     * Nothing in this class sets it back to false, so each client instance retries a failed
     * connection request only once.
     */
    private boolean attemptConnectionAlreadyTried = false;

    public NearbyConnectionClient(NearbySync nearbySync) {
        super(nearbySync);
        Log.d(TAG, "NEARBY_CONNECTION_CLIENT_CREATED");
        Util.newActionLog("Nearby connection Client Created", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient constructor", -1, nearbySync.getSessionId());
        // The constructor starts discovery itself, so a client begins searching as soon as it is
        // created.
        startDiscovering();
    }

    private void startDiscovering() {
        Log.d(TAG, "startDiscovering()");
        Util.newActionLog("Nearby Start Discovering", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient startDiscovering()", -1, nearbySync.getSessionId());
        mIsDiscovering = true;
        // Clears endpoints from an earlier round, such as the retry started from
        // onConnectionFailed, so only endpoints found in this round are kept.
        mDiscoveredEndpoints.clear();

        mConnectionsClient.startDiscovery(
                getServiceId(),
                new EndpointDiscoveryCallback() {
                    @Override
                    public void onEndpointFound(String endpointId, DiscoveredEndpointInfo info) {
                        Util.newActionLog("Nearby Endpoint Found", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient onEndpointFound()", -1, nearbySync.getSessionId());
                        Log.e(
                                TAG,
                                String.format(
                                        "onEndpointFound(endpointId=%s, serviceId=%s, endpointName=%s)",
                                        endpointId, info.getServiceId(), info.getEndpointName()));

                        // Endpoints advertising any other service id are logged and otherwise
                        // ignored.
                        if (getServiceId().equals(info.getServiceId())) {
                            Endpoint endpoint = new Endpoint(endpointId, info.getEndpointName());
                            mDiscoveredEndpoints.put(endpointId, endpoint);
                            onEndpointDiscovered(endpoint);
                        }
                    }

                    @Override
                    public void onEndpointLost(String endpointId) {
                        Util.newActionLog("Nearby Endpoint LOST", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient onEndpointLost()", -1, nearbySync.getSessionId());
                        Log.e(TAG, String.format("onEndpointLost(endpointId = %s)", endpointId));
                    }
                },
                new DiscoveryOptions.Builder().setStrategy(getStrategy()).build())
                .addOnSuccessListener((Void unusedResult) -> onDiscoveryStarted())
                .addOnFailureListener((Exception e) -> {
                    // Cleared before onDiscoveryFailed runs, so its call to stopDiscovering skips
                    // the timer cancel but still posts DISCOVERY_STOPPED and calls stopDiscovery.
                    mIsDiscovering = false;
                    Log.d(TAG, "startDiscovering() failed." + String.valueOf(e));
                    onDiscoveryFailed();
                });
    }

    /**
     * Stops discovery.
     */
    @Override
    public void stopDiscovering() {
        Util.newActionLog("Nearby Stop Discovering", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient stopDiscovering()()", -1, nearbySync.getSessionId());
        Log.d(TAG, "stopDiscovering()");
        // Only the timer cancel and the flag reset depend on mIsDiscovering. The event post and
        // the stopDiscovery call run on every call, so repeated calls post repeated
        // DISCOVERY_STOPPED events.
        if (mIsDiscovering) {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mIsDiscovering = false;
        }
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_STOPPED));
        mConnectionsClient.stopDiscovery();
    }

    /**
     * @return {@code true} if currently discovering.
     */
    @Override
    public boolean isDiscovering() {
        return mIsDiscovering;
    }

    /**
     * Called when discovery starts successfully.
     */
    @Override
    protected void onDiscoveryStarted() {
        Util.newActionLog("Nearby Discovery Started", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient onDiscoveryStarted()()", -1, nearbySync.getSessionId());
        if (nearbySync != null) {
            Log.d(TAG, "onDiscoveryStarted():");
            // The timer is armed only after discovery is confirmed to be running, so the timeout
            // counts from a working discovery.
            startDiscoveryTimerTask();
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_STARTED));
        } else {
            stopDiscovering();
        }
    }

    /**
     * Called when discovery fails to start.
     */
    @Override
    protected void onDiscoveryFailed() {
        Log.d(TAG, "onDiscoveryFailed():");
        Util.newActionLog("Nearby Discovery FAILED", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient onDiscoveryFailed()()", -1, nearbySync.getSessionId());
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_FAILED));
        stopDiscovering();
        // Escalates the failure with a broadcast on this action string, carrying
        // NEARBY_ADVERTISING_NEED_RECREATE in the nearby_service_action extra, for whichever
        // receiver is registered for that action.
        Intent intent = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        intent.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        AppDTLab.Companion.getContext().sendBroadcast(intent);
    }

    /**
     * Called when a endpoint is discovered.
     */
    private void onEndpointDiscovered(Endpoint endpoint) {
        // Once we've found a Endpoint, we can stop the discovery process and connect to it.
        Log.e(TAG, "onEndpointDiscovered:");
        // Cancelling here keeps the timer from switching Bluetooth off or reporting failure after
        // an endpoint has already been found.
        if (mTimer != null) {
            Log.e(TAG, "onEndpointDiscovered: cancel timer");
            mTimer.cancel();
        }
        Util.newActionLog("Nearby On Endpoint Discovered", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient onEndpointDiscovered()", -1, nearbySync.getSessionId());
        // Discovery stops before the request is sent, so the first matching endpoint is the one
        // used.
        stopDiscovering();
        connectToEndpoint(endpoint);
    }

    /**
     * Sends a connection request to the endpoint.
     */
    private void connectToEndpoint(final Endpoint endpoint) {
        // Set before the request goes out and cleared again in the failure listener, so nearbySync
        // sees a pending request only while one may still succeed.
        nearbySync.setConnectionRequestSent(true);
        Util.newActionLog("Nearby Connection Request Sent", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient connectToEndpoint()", -1, nearbySync.getSessionId());
        Log.d(TAG, "Sending a connection request to endpoint " + endpoint + "SessionId = " + nearbySync.getSessionId());
        // Mark ourselves as connecting
        mIsConnecting = true;
        // Ask to connect
        mConnectionsClient
                .requestConnection(getName(), endpoint.getId(), mConnectionLifecycleCallback)
                .addOnFailureListener(
                        (Exception e) -> {
                            nearbySync.setConnectionRequestSent(false);
                            Log.d(TAG, "requestConnection() failed." + String.valueOf(e));
                            mIsConnecting = false;
                            onConnectionFailed(endpoint);
                        });
    }

    @Override
    protected void onEndpointConnected(Endpoint endpoint) {
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DEVICE_CONNECTED));
    }

    @Override
    protected void onEndpointDisconnected(Endpoint endpoint) {
        Log.e(TAG, "onEndpointDisconnected: ");
        // A disconnect tears down the whole NearbySync through onDestroy instead of starting a new
        // discovery.
        onDestroy();
    }

    public void onDestroy() {
        if (nearbySync != null) {
            nearbySync.onDestroy();
        }
    }

    /**
     * Called if we're unable to connect for some reason.
     */
    @Override
    protected void onConnectionFailed(Endpoint endpoint) {
        Log.e(TAG, "onConnectionFailed:");
        Util.newActionLog("Nearby Connection Failed", -1, "isMainDevice = " + nearbySync.isMainDevice() + " code in NearbyConnectionClient connectToEndpoint() FAILED; attemptConnectionAlreadyTried = " + attemptConnectionAlreadyTried, -1, nearbySync.getSessionId());
        // The first failure drops all endpoints and discovers again. The second posts
        // CONNECTION_FAILED and runs jobAfterFailedSending. For example, if request one fails, the
        // flag becomes true and a rediscovery starts; if the request to the endpoint found next
        // also fails, this branch is taken.
        if (attemptConnectionAlreadyTried) {
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.CONNECTION_FAILED));
            nearbySync.jobAfterFailedSending();
        } else {
            attemptConnectionAlreadyTried = true;
            disconnectFromAllEndpoints();
            stopAllEndpoints();
            startDiscovering();
        }
    }

    @Override
    protected void onReceive(Endpoint endpoint, Payload payload) {
        Log.d(TAG, "NearbyConnectionClient onReceive");
        if (!isAppVersionNameReceived) {
            isAppVersionNameReceived = true;
            // The raw payload bytes are rebuilt into a SyncElement with its CREATOR.
            SyncElement syncElement = ParcelableUtil.toParcelable(payload.asBytes(), SyncElement.CREATOR);
            if (syncElement.syncType == ConstantsValues.APP_VERSION_NAME) {
                // An exact string match against the literal that NearbyConnectionServer sends in
                // its handshake. Any other version runs the failure job and broadcasts
                // app_version_mismatch.
                if ("4.2.3".equals(syncElement.message)) {
                    nearbySync.onServerConnected();
                } else {
                    nearbySync.jobAfterFailedSending();
                    notifyAppVersionsMismatch();
                }
            }
        } else {
            super.onReceive(endpoint, payload);
        }
    }

    /**
     * Watchdog for discovery, first armed by onDiscoveryStarted. The first expiry registers a
     * BluetoothStateChangedReceiver, switches the adapter off if it is on, and re-arms the timer.
     * The next expiry stops discovery, posts DISCOVERY_FAILED and runs jobAfterFailedSending.
     */
    public void startDiscoveryTimerTask() {
        Log.e(TAG, "startDiscoveryTimerTask:");
        Util.newActionLog("Nearby Start Discovery Timer Task", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnectionClient startDiscoveryTimerTask()", -1, sessionId);
        // Cancelling the previous Timer keeps at most one pending task. When this is called from
        // inside run(), the running task still finishes.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            // Each TimerTask builds its own receiver, which is registered only if that task takes
            // the reEnableBluetooth path.
            private final BroadcastReceiver mReceiver = new BluetoothStateChangedReceiver();

            @Override
            public void run() {
                Log.e(TAG, "timerTask  run()!!!!!!!!!!!!!!!!!!!!!!!!");
                if (isBluetoothReenabled) {
                    stopTimer();
                } else {
                    reEnableBluetooth();
                    isBluetoothReenabled = true;
                }
            }

            private void stopTimer() {
                if (isDiscovering()) {
                    stopDiscovering();
                }
                EventBus.getDefault().post(new SyncEvent(ConstantsValues.DISCOVERY_FAILED));
                nearbySync.jobAfterFailedSending();
            }

            private void reEnableBluetooth() {
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                AppDTLab.Companion.getContext().registerReceiver(mReceiver, filter);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The adapter is only switched off here. The registered receiver gets the
                // ACTION_STATE_CHANGED broadcasts that follow.
                if (adapter.isEnabled()) {
                    adapter.disable();
                }
                // The timer is re-armed before run() sets isBluetoothReenabled, so this new task
                // still gets the 10000 ms delay. When it fires, the flag is true and it gives up.
                startDiscoveryTimerTask();
            }
        };
        // 10000 ms before the first expiry. Once isBluetoothReenabled is true, later calls use
        // 5000 ms.
        long delay = 10000;
        if (isBluetoothReenabled) {
            delay = 5000;
        }
        // Timer.schedule throws IllegalStateException if the timer is already cancelled. That
        // exception is only printed here, so no timeout is armed in that case.
        try {
            mTimer.schedule(timerTask, delay);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send broadcast about app version mismatch
     */
    private void notifyAppVersionsMismatch() {
        Intent intent = new Intent("app_version_mismatch");
        AppDTLab.Companion.getContext().sendBroadcast(intent);
    }
}
