/*
 * Wraps the Nearby Connections client and keeps the state for peer-to-peer sync between devices.
 * Every initiated connection is accepted and placed in a pending map; a successful result moves it
 * to the established map, where every outgoing payload is sent. Received payloads are held until
 * their transfer update reports SUCCESS, and only then handled. Sent payloads are tracked by id
 * until delivery, and the optional NearbySync is told once none remain outstanding. Subclasses
 * start advertising or discovery and override the empty hooks, and they share the endpoint maps,
 * flags and session id defined here.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.Manifest;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import androidx.collection.SimpleArrayMap;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.connection.ConnectionInfo;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionResolution;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.Strategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses reach the connection flags and endpoint maps directly through package-private or
 * protected access.
 */
public abstract class NearbyConnection {

    public static final String TAG = "NearbyConnection";
    protected static final int REQUEST_CODE_REQUIRED_PERMISSIONS = 1;
    /**
     * Returned unchanged by getRequiredPermissions; subclasses can override that method to ask for
     * a different set.
     */
    protected static final String[] REQUIRED_PERMISSIONS =
            new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
    /**
     * Every caller gets this star topology through getStrategy.
     */
    private static final Strategy STRATEGY = Strategy.P2P_STAR;
    public Timer mTimer;
    /**
     * Starts as UNKNOWN; nothing in this class assigns it afterwards.
     */
    protected State mState = State.UNKNOWN;

    // Our handle to Nearby Connections
    ConnectionsClient mConnectionsClient;
    NearbySync nearbySync;
    protected boolean isNearbySyncEnabled;
    boolean isMainDevice = false;
    /**
     * Tags every action log. It is copied from NearbySync when one is given. Without one it is
     * drawn at random on each connection and reset to 0 on disconnect.
     */
    int sessionId = 0;
    /**
     * Starts at -1 so the first playSignalEndSync call with any non-negative session id plays the
     * sound.
     */
    private int prevSessionId = -1;
    /**
     * Callbacks for connections to other devices.
     */
    final ConnectionLifecycleCallback mConnectionLifecycleCallback =
            new ConnectionLifecycleCallback() {
                @Override
                public void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo) {
                    Util.newActionLog("Nearby On Connection Initiated", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection onConnectionInitiated()", -1, sessionId);
                    // A connection has now been initiated, so NearbySync's request-sent flag is
                    // cleared.
                    if (nearbySync != null) {
                        nearbySync.setConnectionRequestSent(false);
                    }
                    Log.d(
                            TAG,
                            String.format(
                                    "onConnectionInitiated(endpointId=%s, endpointName=%s)",
                                    endpointId, connectionInfo.getEndpointName()));
                    Endpoint endpoint = new Endpoint(endpointId, connectionInfo.getEndpointName());
                    // onConnectionResult finds the endpoint again by id in this map, so it must be
                    // stored before accepting.
                    mPendingConnections.put(endpointId, endpoint);
                    NearbyConnection.this.onConnectionInitiated(endpoint);
                }

                @Override
                public void onConnectionResult(String endpointId, ConnectionResolution result) {
                    Log.d(TAG, String.format("onConnectionResponse(endpointId=%s, result=%s)", endpointId, result));
                    Util.newActionLog("Nearby On Connection Result", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection onConnectionResult()", -1, sessionId);
                    // No longer connecting
                    mIsConnecting = false;

                    // On failure the endpoint is not promoted, and NearbySync runs its
                    // failed-sending job instead.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(
                                TAG,
                                String.format(
                                        "Connection failed. Received status %s.", NearbyConnection.toString(result.getStatus())));
                        if (nearbySync != null)
                            nearbySync.jobAfterFailedSending();
                        return;
                    }
                    // Moves the endpoint from pending to established in one step.
                    connectedToEndpoint(mPendingConnections.remove(endpointId));
                }

                @Override
                public void onDisconnected(String endpointId) {
                    Log.e(TAG, "ConnectionLifecycleCallback onDisconnected:");
                    // Disconnects for ids that were never established, or were already removed by
                    // disconnect, are ignored, so no hook runs for them.
                    if (!mEstablishedConnections.containsKey(endpointId)) {
                        Log.d(TAG, "Unexpected disconnection from endpoint " + endpointId);
                        return;
                    }
                    disconnectedFromEndpoint(mEstablishedConnections.get(endpointId));
                }
            };
    /**
     * Endpoints that have initiated a connection but have no result yet, keyed by endpoint id.
     */
    private final Map<String, Endpoint> mPendingConnections = new HashMap<>();
    /**
     * Endpoints with a successful connection result. Payloads are sent to all of these.
     */
    private final Map<String, Endpoint> mEstablishedConnections = new HashMap<>();
    final Map<String, Endpoint> mDiscoveredEndpoints = new HashMap<>();
    boolean mIsAdvertising = false;
    /**
     * Payloads the library has accepted for sending, keyed by payload id. Entries are added in the
     * send success listener and removed by a SUCCESS or FAILURE transfer update.
     */
    public final SimpleArrayMap<Long, Payload> sentPayloads = new SimpleArrayMap<>();
    /**
     * Payloads announced by onReceive that are still waiting for their SUCCESS transfer update.
     */
    private final SimpleArrayMap<Long, Payload> incomingPayloads = new SimpleArrayMap<>();
    /**
     * Maps a file payload id to the target filename that handleReceivedPayload writes the file to.
     * The entry is removed when it is read.
     */
    final SimpleArrayMap<Long, String> filePayloadFilenames = new SimpleArrayMap<>();
    /**
     * True if we are asking a discovered device to connect to us.
     */
    boolean mIsConnecting = false;
    /**
     * True if we are discovering.
     */
    boolean mIsDiscovering = false;
    /**
     * Callbacks for payloads (bytes of data) sent from another device to us
     */
    private final PayloadCallback mPayloadCallback =
            new PayloadCallback() {
                @Override
                public void onPayloadReceived(String endpointId, Payload payload) {
                    Log.d(TAG, "PAYLOAD RECEIVED PAYLOAD ID = " + payload.getId());
                    Log.d(TAG, String.format("onPayloadReceived(endpointId=%s, payload=%s)", endpointId, payload));
                    Util.newActionLog("Nearby Payload RECEIVED", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection onPayloadReceived()", -1, sessionId);
                    // The endpoint argument is null if the sender is not in the established map.
                    NearbyConnection.this.onReceive(mEstablishedConnections.get(endpointId), payload);
                }

                @Override
                public void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update) {
                    Long payloadId = update.getPayloadId();
                    Log.d(TAG, "TRANSFER UPDATE PAYLOAD ID = " + payloadId);
                    if (update.getStatus() == PayloadTransferUpdate.Status.IN_PROGRESS) {
                        Log.d(TAG, "STATUS.IN_PROGRESS =" + payloadId);
                    }

                    if (update.getStatus() == PayloadTransferUpdate.Status.SUCCESS) {
                        Log.d(TAG, "STATUS.SUCCESS =" + payloadId);
                        // Removing the entry makes each incoming payload handled at most once,
                        // even if SUCCESS is reported again.
                        Payload payload = incomingPayloads.remove(payloadId);
                        if (payload != null) {
                            Log.d(TAG, "payload =" + payload);
                            NearbyConnection.this.handleReceivedPayload(payload);
                        } else {
                            Log.d(TAG, "payload = null");
                        }
                        Log.d(TAG, "sentPayloads.remove SIZE =" + sentPayloads.size());
                        // The same update id is checked against sent payloads too, so one callback
                        // serves both directions.
                        Payload sentPayload = sentPayloads.remove(payloadId);
                        Log.d(TAG, "AFTER sentPayloads.remove SIZE =" + sentPayloads.size());
                        if (sentPayload != null) {
                            Log.d(TAG, "SEND PAYLOAD != null");
                            // For example, if three payloads are sent, the map holds 3. The first
                            // two SUCCESS updates leave 2 and then 1. Only the third empties it
                            // and triggers handleSentPayload.
                            if (sentPayloads.size() == 0) { // only after all sent payloads are delivered
                                Util.newActionLog("Nearby Payload Sent SUCCESS TRANSFER UPDATE", Util.longToInt(sentPayload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection onPayloadTransferUpdate()", -1, sessionId);
                                NearbyConnection.this.handleSentPayload();
                            }
                        }
                    } else if (update.getStatus() == PayloadTransferUpdate.Status.FAILURE) {
                        Log.d(TAG, "STATUS.FAILURE =" + payloadId);
                        // A failed outgoing payload is resent with the same Payload object to
                        // every currently established endpoint. It is re-added to the map when the
                        // library accepts it again.
                        Payload payload = sentPayloads.remove(payloadId);
                        if (payload != null) {
                            Log.d(TAG, "SEND PAYLOAD AGAIN");
                            send(payload);
                        }
                    }
                }
            };
    /**
     * A five-digit random name such as "04719", made once per instance.
     */
    private String mName = generateRandomName();

    /**
     * Reads the main-device and sync-enabled preferences and gets the client from the application
     * context, so that context must already be available.
     */
    NearbyConnection() {
        this.isMainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
        this.isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
        this.mConnectionsClient = Nearby.getConnectionsClient(AppDTLab.Companion.getContext());
    }

    NearbyConnection(NearbySync nearbySync) {
        // Chains to the default constructor first, so the preferences and client are loaded before
        // the NearbySync fields are set.
        this();
        this.nearbySync = nearbySync;
        this.sessionId = nearbySync.getSessionId();
    }

    void onAdvertisingStarted() {
        // Reports the start on the local EventBus and also as a broadcast carrying the action code
        // under "nearby_service_action".
        Util.newActionLog("Nearby Advertising Started", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection onAdvertisingStarted()", -1, sessionId);
        Log.d(TAG, "ADVERTISING successfully STARTED");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.NEARBY_ADVERTISING_STARTED)); // local bus event
        Intent intentAdv = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        intentAdv.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_STARTED);
        AppDTLab.Companion.getContext().sendBroadcast(intentAdv);
    }

    void onAdvertisingFailed(Exception e) {
        Util.newActionLog("Nearby Advertising Failed", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection onAdvertisingFailed()", -1, sessionId);
        Log.d(TAG, "ADVERTISING FAILED");
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.NEARBY_ADVERTISING_FAILED));// local bus event
        Log.e(TAG, "e.getLocalizedMessage() =" + e.getLocalizedMessage() + " e.getMessage() =" + e.getMessage());
        // Records that a sync is needed once advertising restarts, then broadcasts a recreate
        // request instead of a plain failure code.
        SharedPreferenceHelper.setNeedSyncAfterStartAdvertising(AppDTLab.Companion.getContext(), true);
        Intent intentAdv = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        intentAdv.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        AppDTLab.Companion.getContext().sendBroadcast(intentAdv);
    }

    private void onConnectionInitiated(Endpoint endpoint) {
        // Accept the connection to the remote endpoint.
        acceptConnection(endpoint);
    }

    private void acceptConnection(Endpoint endpoint) {
        Util.newActionLog("Nearby Accept Connection", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection acceptConnection()", -1, sessionId);
        // Registering mPayloadCallback here is what routes every payload from this endpoint
        // through the receive and transfer-update logic above.
        mConnectionsClient
                .acceptConnection(endpoint.getId(), mPayloadCallback)
                .addOnFailureListener(
                        e -> {
                            Util.newActionLog("Nearby Accept Connection FAILED", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection acceptConnection() FAILED", -1, sessionId);
                            Log.d(TAG, "acceptConnection() failed." + e);
                            if (nearbySync != null)
                                nearbySync.jobAfterFailedSending();
                        });
    }

    private void rejectConnection(Endpoint endpoint) {
        mConnectionsClient
                .rejectConnection(endpoint.getId())
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.d(TAG, "rejectConnection() failed." + e);
                            }
                        });
    }

    public boolean isDiscovering() {
        return mIsDiscovering;
    }

    /**
     * The endpoint leaves the established map at once. A later disconnect callback for it would
     * then be ignored, and onEndpointDisconnected would not run.
     */
    protected void disconnect(Endpoint endpoint) {
        mConnectionsClient.disconnectFromEndpoint(endpoint.getId());
        mEstablishedConnections.remove(endpoint.getId());
    }

    /**
     * The whole map is cleared after the loop, because removing entries while iterating over its
     * values would break the iteration.
     */
    public void disconnectFromAllEndpoints() {
        Log.e(TAG, "disconnectFromAllEndpoints()");
        for (Endpoint endpoint : mEstablishedConnections.values()) {
            mConnectionsClient.disconnectFromEndpoint(endpoint.getId());
        }
        mEstablishedConnections.clear();
    }

    /**
     * Resets and clears all state in Nearby Connections.
     */
    public void stopAllEndpoints() {
        // Resets the connection flags and endpoint maps, but leaves the sent, incoming and
        // filename payload maps untouched.
        Log.d(TAG, "stopAllEndpoints");
        if (mConnectionsClient != null)
            mConnectionsClient.stopAllEndpoints();
        mIsAdvertising = false;
        mIsDiscovering = false;
        mIsConnecting = false;
        mDiscoveredEndpoints.clear();
        mPendingConnections.clear();
        mEstablishedConnections.clear();
    }

    protected final boolean isConnecting() {
        return mIsConnecting;
    }

    private void connectedToEndpoint(Endpoint endpoint) {
        // Without a NearbySync, each connection gets its own random session id.
        if (nearbySync == null) {
            sessionId = getSessionId();
        }
        Log.d(TAG, String.format("DEVICE CONNECTED To Endpoint(endpoint = %s)", endpoint));
        Util.newActionLog("Nearby Connected to endpoint", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection connectedToEndpoint(); " + String.format("DEVICE CONNECTED To Endpoint(endpoint = %s)", endpoint), -1, sessionId);
        // Stored before the hook, so onEndpointConnected can already send to the endpoint or list
        // it among connected endpoints.
        mEstablishedConnections.put(endpoint.getId(), endpoint);
        onEndpointConnected(endpoint);
    }

    private void disconnectedFromEndpoint(Endpoint endpoint) {
        Log.e(TAG, String.format("DEVICE DISCONNECTED From Endpoint(endpoint = %s)", endpoint));
        Util.newActionLog("Nearby Disconnected from endpoint", -1, "isMainDevice = " + isMainDevice + " code in NearbyConnection disconnectedFromEndpoint(); " + String.format("DEVICE DISCONNECTED From Endpoint(endpoint = %s)", endpoint), -1, sessionId);
        // Removed before the hook, so onEndpointDisconnected no longer sees it among connected
        // endpoints.
        mEstablishedConnections.remove(endpoint.getId());
        onEndpointDisconnected(endpoint);
        if (nearbySync == null) {
            // Back to 0, the value used when no session is active.
            sessionId = 0;
        }
    }

    protected void onConnectionFailed(Endpoint endpoint) {
        // Publishes a CONNECTION_FAILED sync event on the local EventBus.
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.CONNECTION_FAILED));
    }

    protected Set<Endpoint> getDiscoveredEndpoints() {
        // Returns a copy, so callers cannot change the map and may iterate while connections
        // change.
        return new HashSet<>(mDiscoveredEndpoints.values());
    }

    protected Set<Endpoint> getConnectedEndpoints() {
        return new HashSet<>(mEstablishedConnections.values());
    }

    /**
     * Called when our Discovery request fails. Does nothing by default; override to supply
     * failure logic.
     */
    protected void onDiscoveryFailed() {
    }

    public boolean isAdvertising() {
        return mIsAdvertising;
    }

    public void send(Payload payload) {
        // Broadcasts to the ids established at the time of the call.
        send(payload, mEstablishedConnections.keySet());
    }

    private void send(Payload payload, Set<String> endpoints) {
        Log.e(TAG, "SEND PAYLOAD =" + payload.getId() + " type =" + payload.getType());
        mConnectionsClient
                .sendPayload(new ArrayList<>(endpoints), payload)
                .addOnFailureListener(
                        e -> {
                            Util.newActionLog("Nearby Payload Sent FAILURE", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection send() FAILURE; ", -1, sessionId);
                            Log.d(TAG, "sendPayload() failed." + e);
                            EventBus.getDefault().post(new SyncEvent(ConstantsValues.SENT_FAILURE));
                            if (nearbySync != null)
                                nearbySync.jobAfterFailedSending();
                        }).addOnSuccessListener(v -> {
                    Log.e(TAG, "SENT SUCCESS PAYLOAD ID = " + payload.getId());
                    Util.newActionLog("Nearby Payload Sent SUCCESS", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection send() SUCCESS; ", -1, sessionId);
                    // A payload is tracked only after the library accepts it. Payloads that fail
                    // here never enter sentPayloads and are not retried by the transfer-update
                    // path.
                    sentPayloads.put(payload.getId(), payload);
                });
    }

    /**
     * Subclasses that override this must still store the payload, or its SUCCESS update finds
     * nothing and it is never handled.
     */
    protected void onReceive(Endpoint endpoint, Payload payload) {
        Log.e(TAG, "RECEIVE incomingPayloads.PUT ID =" + payload.getId());
        Util.newActionLog("Nearby Payload RECEIVED", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection onReceive()", -1, sessionId);
        incomingPayloads.put(payload.getId(), payload);
    }

    private void handleReceivedPayload(Payload payload) {
        Log.d(TAG, "handleReceivedPayload");
        // DATA_RECEIVED is posted and the delivery timer is cancelled before the type is checked,
        // so this happens for every payload type.
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.DATA_RECEIVED));
        if (nearbySync != null)
            nearbySync.cancelDeliveringTimer();
        if (payload.getType() == Payload.Type.FILE) {
            Log.d(TAG, "onPayloadTransferUpdate FILE !!!!!!!!!!!!!!!!!");
            // Looks up and consumes the filename that was registered for this payload id.
            final String newFilename = filePayloadFilenames.remove(payload.getId());
            Log.d(TAG, "newFilename =" + newFilename);
            File sentFile = payload.asFile().asJavaFile();
            try {
                Log.e(TAG, "RECEIVED FILE PATH =" + newFilename);
                // A name containing the database marker is placed under the database directory.
                // Any other name is used as a full path.
                if (newFilename.contains("Received_ADTDLocal.db")) { // RECEIVED DB
                    Util.newActionLog("Nearby DB RECEIVED", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection handleReceivedPayload()", -1, sessionId);
                    Log.e(TAG, "RECEIVED DB PATH =" + newFilename);
                    Log.e(TAG, "LOCAL DB PATH =" + FilePaths.TEMP_DB_NAME);
                    File file = new File(FilePaths.DB_DIRECTORY + File.separator + newFilename);
                    new CopyFilesHelper().copyDirectory(sentFile, file);
                    SyncEvent syncEvent = new SyncEvent(ConstantsValues.DB_RECEIVED);
                    syncEvent.setMessage(newFilename);
                    EventBus.getDefault().post(syncEvent);
                    // Confirms a full-database sync with the value "0".
                    NearbySyncHelper.sendConfirmation(this, ConstantsValues.TYPE_SYNC_FULL_DB, "0");
                } else { // RECEIVED FILE
                    Util.newActionLog("Nearby FILE RECEIVED", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection handleReceivedPayload()", -1, sessionId);
                    File file = new File(newFilename);
                    new CopyFilesHelper().copyDirectory(sentFile, file);
                    // Names containing ".3gp" are confirmed as recordings, and all other files as
                    // images.
                    if (newFilename.contains(".3gp"))
                        NearbySyncHelper.sendConfirmation(this, ConstantsValues.TYPE_SYNC_RECORD, "0");
                    else
                        NearbySyncHelper.sendConfirmation(this, ConstantsValues.TYPE_SYNC_IMAGE, "0");
                }
            } catch (IOException e) {
                // If copying fails, no confirmation is sent for the file.
                e.printStackTrace();
            }
        } else if (payload.getType() == Payload.Type.BYTES) {
            Util.newActionLog("Nearby DATA RECEIVED", Util.longToInt(payload.getId()), "isMainDevice = " + isMainDevice + " code in NearbyConnection handleReceivedPayload()", -1, sessionId);
            // Byte payloads are parsed by NearbySyncHelper, which receives this connection so it
            // can reply.
            NearbySyncHelper.handleData(payload, this);
        }
    }

    private void handleSentPayload() {
        Log.d(TAG, "handleSentPayload");
        // Runs only once every tracked outgoing payload has reported SUCCESS.
        if (nearbySync != null) {
            Log.d(TAG, "nearbySyncTask != null");
            nearbySync.jobAfterSuccessSending();
        }
    }

    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    protected String getName() {
        return mName;
    }

    String getServiceId() {
        // This service id lets us find other nearby devices that are interested in the same thing.
        return isNearbySyncEnabled ? SharedPreferenceHelper.getLocalServerName(AppDTLab.Companion.getContext()) :
                AppDTLab.Companion.getContext().getString(R.string.nearby_service_id) + ConstantsValues.getLocalServerName();
    }

    private static String generateRandomName() {
        Random random = new Random();
        StringBuilder digits = new StringBuilder();
        // Five iterations of one digit from 0 to 9 each, keeping any leading zeros.
        for (int i = 0; i < 5; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    Strategy getStrategy() {
        return STRATEGY;
    }

    /**
     * Transforms a {@link Status} into a English-readable message for logging.
     */
    private static String toString(Status status) {
        // Formats the result as "[code]message". When the status has no message, the library's
        // name for the code is used in its place.
        return String.format(
                Locale.US,
                "[%d]%s",
                status.getStatusCode(),
                status.getStatusMessage() != null
                        ? status.getStatusMessage()
                        : ConnectionsStatusCodes.getStatusCodeString(status.getStatusCode()));
    }

    /**
     * Hook with no default behaviour; subclasses override it.
     */
    protected void onDiscoveryStarted() {
    }

    protected void onEndpointDisconnected(Endpoint endpoint) {
    }

    protected void onEndpointConnected(Endpoint endpoint) {
    }

    public void stopAdvertising() {
    }

    public void stopDiscovering() {
    }

    /**
     * Passes delivery confirmations to NearbySync when one is present. Otherwise it posts
     * ELEMENT_DELIVERED, so UI listeners still learn of the delivery.
     */
    public void onConfirmMessageReceive(SyncElement syncElement) {
        if (nearbySync != null) {
            Log.d(TAG, "nearbySyncTask != null");
            nearbySync.onConfirmMessageReceive(syncElement);
        } else {
            Log.e(TAG, "nearbySyncTask == NULL NULL ");
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
        }
    }

    public void playSignalEndSync() {
        Log.e(TAG, "PLAY SOUND SIGNAL END CONNECTION");
        // Plays at most once per session id. With sessionId 4821, the first call plays and stores
        // 4821; later calls are skipped until the id changes.
        if (sessionId != prevSessionId) {
            prevSessionId = sessionId;
            MediaPlayer mediaPlayer = MediaPlayer.create(AppDTLab.Companion.getContext(), R.raw.nearby_sync_beep);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
            // The player releases itself when playback ends, so no reference needs to be kept.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
        }
    }

    private int getSessionId() {
        // Returns a value from 0 to 9999. A result of 0 equals the reset value used after a
        // disconnect.
        return new Random().nextInt(10000);
    }

    public enum State {
        UNKNOWN,
        SEARCHING,
        CONNECTED
    }

    /**
     * Identity is the endpoint id alone, matching how the connection maps key their entries.
     */
    protected static class Endpoint {
        private final String id;
        private final String name;

        Endpoint(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj != null) {
                if (obj instanceof Endpoint) {
                    Endpoint endpoint = (Endpoint) obj;
                    // The name is ignored, which keeps this consistent with hashCode using only
                    // the id.
                    return id.equals(endpoint.id);
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }

        @Override
        public String toString() {
            return String.format("Endpoint{id=%s, name=%s}", id, name);
        }
    }

}
