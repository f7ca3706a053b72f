/*
 * Runs one sync session over Google Nearby Connections from a single shared instance: a caller
 * sets the type with withTypeSync, then calls startSync, and the public callbacks
 * onServerConnected and onConfirmMessageReceive move the session forward. A session sends a
 * handshake number, the whole database file, or a queue of pending changes from listSyncEls one at
 * a time, the head leaving once the peer confirms its type. Files go as a "payloadId:path" message
 * first, and the held file payload goes after that message is confirmed. A 7 second timer started
 * after a delivery signal, reverse proposal or successful send ends the session through onDestroy
 * unless an answer cancels it.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NotesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ActionLog;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * All session state lives in fields of the one shared instance, so a single session is tracked at
 * a time, and isNearbySyncRunning is the guard that startSync checks.
 */
public class NearbySync {
    public static final String TAG = "NearbySync";
    /**
     * Bytes payload of the last handshake sent, kept so that the handshake confirmation can pass
     * it to NearbySyncHelper.handleHandShake.
     */
    private Payload handShakePayload;
    private boolean isNearbySyncRunning;
    private boolean isConnectionRequestSent;
    /**
     * Read from preferences once, when the shared instance is built on the first getInstance call,
     * so a later change to the preference is not seen through this field;
     * sendSignalAllElementsDelivered reads the preference again instead.
     */
    private boolean isMainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
    /**
     * Set to a new random value in 0..9999 by each startSync and stamped on every action log of
     * the session.
     */
    private int sessionId;
    /**
     * Chooses the branch taken in onServerConnected and which file is sent on a file-name
     * confirmation; it is reset to TYPE_SYNC_CACHE after the delivered signal and in
     * finishConnection.
     */
    private int typeSync;
    private NearbyConnection nearbyConnection;
    /**
     * Send queue whose element at index 0 is the one in flight; it stays at the head until
     * upgradeData or removeSyncedElement drops it.
     */
    private List<SyncElement> listSyncEls = new ArrayList<>();
    /**
     * File payloads are created together with their file-name messages and are sent only when the
     * peer confirms that message; mediaPayload is cleared after an image or record is confirmed.
     */
    private Payload mediaPayload;
    private Payload dbPayload;
    private Timer mTimer;
    /**
     * Set to true by cancelDeliveringTimer and reset to false by each new timer; the timer task
     * calls onDestroy only while it is still false.
     */
    private boolean isAnswerAfterDeliveringReceived = false;

    private NearbySync() {
    }

    /**
     * Holder class: the JVM initializes it on first access from getInstance, which makes the
     * single instance lazy and created once without explicit locking.
     */
    private static class Loader {
        static final NearbySync INSTANCE = new NearbySync();
    }

    /**
     * Acts only in the client role and only while discovery is on; stopping discovery also clears
     * the running flag, so startSync can be called again.
     */
    public void stopDiscovering() {
        if (nearbyConnection instanceof NearbyConnectionClient && nearbyConnection.isDiscovering()) {
            nearbyConnection.stopDiscovering();
            setNearbySyncRunning(false);
        }
    }

    public static NearbySync getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * Returns false while a session is running. Otherwise it gets a new session id, sets the
     * running flag and creates a client connection bound to this instance. Because withTypeSync
     * ignores changes during a session, the type must be set before this call.
     */
    public boolean startSync() {
        if (isNearbySyncRunning()) {
            Log.e(TAG, "NearbySyncRunning NOW!!!!!!!!!!!");
            return false;
        } else {
            initSession();
            nearbyConnection = new NearbyConnectionClient(this);
            return true;
        }
    }

    private void initSession() {
        setSessionId(generateSessionId());
        setNearbySyncRunning(true);
    }


    /**
     * Fluent setter that is ignored while a session runs, so the type can't change mid-session;
     * setTypeSync has no such guard and is used internally to reset the type.
     */
    public NearbySync withTypeSync(int typeSync) {
        if (!isNearbySyncRunning()) {
            this.typeSync = typeSync;
        }
        return this;
    }

    public boolean isNearbySyncRunning() {
        return isNearbySyncRunning;
    }

    private void setNearbySyncRunning(boolean nearbySyncRunning) {
        if (!nearbySyncRunning) Log.e(TAG, "SET NEARBY SYNC RUNNING FALSE!!!!!!!!!!!!!!1");
        isNearbySyncRunning = nearbySyncRunning;
    }

    public boolean isConnectionRequestSent() {
        return isConnectionRequestSent;
    }

    public void setConnectionRequestSent(boolean connectionRequestSent) {
        isConnectionRequestSent = connectionRequestSent;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isMainDevice() {
        return isMainDevice;
    }

    public void setNearbyConnection(NearbyConnection nearbyConnection) {
        this.nearbyConnection = nearbyConnection;
    }

    public NearbyConnection getNearbyConnection() {
        return this.nearbyConnection;
    }

    public int getTypeSync() {
        return typeSync;
    }

    public void setTypeSync(int typeSync) {
        this.typeSync = typeSync;
    }

    /**
     * Runs once a connection is made. With nearby sync enabled in preferences, a full-database
     * type sends the file name; any other type loads the queue and sends its head, or ends the
     * session through onDestroy when nothing is pending. With it disabled, only a full-database or
     * handshake-proposal type sends anything.
     */
    public void onServerConnected() {
        Util.newActionLog("SERVER CONNECTED", -1, "isMainDevice = " + isMainDevice + " typeSync = " + typeSync,
                -1, sessionId);
        boolean isNearbySyncEnabled = isNearbySyncEnabled();
        Log.e("Nearby", "onServerConnected(): isNearbySyncEnabled =" + isNearbySyncEnabled + "isMainDevice = " + isMainDevice + " typeSync = " + ActionLog.getTypeString(typeSync));
        if (isNearbySyncEnabled) {
            Log.e("Nearby", "TYPE_SYNC_CACHE After connected loading sync elements and send next sessionId = " + sessionId);
            Util.newActionLog("After connected loading sync elements and send next", -1, "isMainDevice = " + isMainDevice,
                    -1, sessionId);

            if (typeSync == ConstantsValues.TYPE_SYNC_FULL_DB) {
                sendDBFileName();
            } else {
                // The queue is rebuilt from scratch before hasNext, since hasNext only checks the
                // size of the in-memory list.
                loadNeedSyncEls();
                if (hasNext()) {
                    EventBus.getDefault().post(new SyncEvent(ConstantsValues.SYNC_ELEMENT_LOADED));
                    sendNextElement();
                } else {
                    onDestroy();
                }
            }
        }
        // Without nearby sync enabled, the database file or the handshake is sent here.
        if (typeSync == ConstantsValues.TYPE_SYNC_FULL_DB && !isNearbySyncEnabled) {
            sendDBFileName();
        } else if (typeSync == ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL && !isNearbySyncEnabled) {
            sendHandShake();
        }
    }

    /**
     * Sends the random handshake number as a SyncElement of the current type, with index 0 and no
     * detail, and stores the payload for the handshake confirmation branch.
     */
    private void sendHandShake() {
        Log.e(TAG, "sendHandShake():");
        String handShakeMessage = getHandShakeMessage();
        SyncElement syncElement = new SyncElement(0, typeSync, null, handShakeMessage);
        handShakePayload = Payload.fromBytes(ParcelableUtil.toByteArray(syncElement));
        // The long payload id is narrowed with Util.longToInt so that it fits the action log's int
        // field.
        int payloadId = Util.longToInt(handShakePayload.getId());
        Util.newActionLog("Send Handshake", payloadId, "isMainDevice = " + isMainDevice + " Send HandShake Payload"
                , -1, sessionId);
        nearbyConnection.send(handShakePayload);
    }

    /**
     * First step of a full-database transfer. Pending sync rows and flags are cleared, a file
     * payload for ADTDLocal.db is prepared and kept in dbPayload, and only a "payloadId:dbPath"
     * message is sent now. The file itself follows from onConfirmMessageReceive once this
     * TYPE_SYNC_FILE_NAME message is confirmed.
     */
    private void sendDBFileName() {
        Log.e(TAG, "sendDBFileName():");
        try {
            // Runs before the database payload is opened, so the local database that is sent no
            // longer holds need-sync rows or needSync flags.
            clearNeedSyncElements();
            File file = AppDTLab.Companion.getContext().getDatabasePath("ADTDLocal.db");
            // Payload.fromFile throws FileNotFoundException when the file can't be opened, and the
            // catch below then ends the session.
            dbPayload = Payload.fromFile(file);
            Log.e(TAG, "PAYLOAD ID =" + dbPayload.getId() + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            // Prefixing the file payload's id ties the path to the file payload sent later; an id
            // of 123 gives "123:" followed by the path.
            String dBPath = dbPayload.getId() + ":" + NearbySyncHelper.getDbPath();
            SyncElement fileNameElement = new SyncElement(1, ConstantsValues.TYPE_SYNC_FILE_NAME, null, dBPath);
            Payload fileNamePayload = Payload.fromBytes(ParcelableUtil.toByteArray(fileNameElement));
            Log.e(TAG, "SEND DB NAME fileNamePayload ID =" + fileNamePayload.getId());
            int fileNamePayloadId = Util.longToInt(fileNamePayload.getId());
            Util.newActionLog("Send File Name", fileNamePayloadId, "isMainDevice = " + isMainDevice +
                    " Send DB File Name", -1, sessionId);
            nearbyConnection.send(fileNamePayload);
            Log.e(TAG, "SEND FileName PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        } catch (FileNotFoundException e) {
            onDestroy();
            e.printStackTrace();
        } catch (NullPointerException e) {
            onDestroy();
            e.printStackTrace();
        }

    }

    /**
     * Sends the queue head without removing it; the queue must not be empty, because get(0) throws
     * otherwise. Images and records send a file-name message instead, while the file waits in
     * mediaPayload until that message is confirmed.
     */
    private void sendNextElement() {
        SyncElement syncElement = listSyncEls.get(0);
        Payload payload;
        int syncType = syncElement.syncType;
        Log.d(TAG, "sendNextElement = " + syncElement);
        if (syncType == ConstantsValues.TYPE_SYNC_IMAGE || syncType == ConstantsValues.TYPE_SYNC_RECORD) {
            payload = getFileNamePayload(syncElement);
            // A file that can't be opened is dropped from both the database and the queue, and the
            // sequence goes on with the next element, so a single absent file doesn't stall the
            // session.
            if (payload == null) {
                Log.d(TAG, "File not found = " + syncElement);
                removeSyncedElement(syncElement);
                sendNextOrFinish();
                return;
            }
        } else {
            payload = Payload.fromBytes(ParcelableUtil.toByteArray(syncElement));
            int payloadId = Util.longToInt(payload.getId());

            Util.newActionLog("Send Element", payloadId, "isMainDevice = " + isMainDevice
                    + " TYPE SYNC = " + ActionLog.getTypeString(syncElement.syncType), -1, sessionId);
        }
        Log.e(TAG, "SEND PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
        nearbyConnection.send(payload);
    }

    /**
     * Tells the peer that the queue is empty. A main device adds the next detail id to use, so a
     * last sync id of 41 sends "42"; other devices send "0". The method also cancels any scheduled
     * sync job, starts the answer timer and resets the type to TYPE_SYNC_CACHE.
     */
    private void sendSignalAllElementsDelivered() {
        Log.e(TAG, "sendSignalAllElementsDelivered:");
        ScheduleNearbySyncUtil.cancelScheduledJob();
        // This local shadows the field and reads the preference fresh, while the field still holds
        // the value from when the instance was built.
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
        int lastOrderId = isMainDevice ? SyncHelper.getLastDetailIdForSync() + 1 : 0;
        SyncElement syncElement = new SyncElement(-1, ConstantsValues.All_ELEMENTS_DELIVERED, null, String.valueOf(lastOrderId));
        Util.newActionLog("Send Signal All Elements Delivered", -1, "isMainDevice = " + isMainDevice +
                " nextDetailId" + lastOrderId, -1, sessionId);
        Payload messagePayload = Payload.fromBytes(ParcelableUtil.toByteArray(syncElement));
        nearbyConnection.send(messagePayload);
        startDeliveringTimerTask();
        setTypeSync(ConstantsValues.TYPE_SYNC_CACHE);
    }

    /**
     * Asks the peer to reverse direction; when the peer confirms TYPE_SYNC_REVERSE,
     * onConfirmMessageReceive reruns onServerConnected on this device. The answer timer ends the
     * session if nothing comes back.
     */
    public void sendReverseSyncProposal() {
        SyncElement syncElement = new SyncElement(-1, ConstantsValues.TYPE_SYNC_REVERSE, null, "Reverse Sync Proposal");
        Util.newActionLog("Send Signal Reverse Sync", -1, "isMainDevice = " + isMainDevice, -1, sessionId);
        Payload messagePayload = Payload.fromBytes(ParcelableUtil.toByteArray(syncElement));
        nearbyConnection.send(messagePayload);
        startDeliveringTimerTask();
    }

    /**
     * Continues after an element leaves the queue. With elements left, it sends the head. When the
     * queue is empty, it first turns orders still flagged for sync into edit rows, asks
     * NeedSyncChecker whether work is pending and reloads. If nothing is pending or the reload is
     * empty, it sends the all-delivered signal and clears the show-sync-message preference.
     */
    private void sendNextOrFinish() {
        Log.d(TAG, "unnamedMethod listSyncEls.size() =" + getNeedSyncElementCount());
        Log.d(TAG, "unnamedMethod START");
        if (getNeedSyncElementCount() == 0) {
            // Runs before hasMore and the reload, so that orders still flagged needSync become
            // edit rows that the reload can pick up.
            updateConflictingOrders();
            if (hasMore()) {
                loadNeedSyncEls();
                if (hasNext()) {
                    sendNextElement();
                } else {
                    sendSignalAllElementsDelivered();
                    SharedPreferenceHelper.setNeedShowSyncMessage(AppDTLab.Companion.getContext(), false);
                }
            } else {
                sendSignalAllElementsDelivered();
                SharedPreferenceHelper.setNeedShowSyncMessage(AppDTLab.Companion.getContext(), false);
            }
        } else {
            sendNextElement();
        }
    }

    /**
     * Asks NeedSyncChecker rather than the queue, so the answer reflects stored pending work and
     * not what is loaded in memory.
     */
    private boolean hasMore() {
        return NeedSyncChecker.needSync();
    }


    /**
     * Dispatches on the type that the peer confirms. A handshake or full-database confirmation
     * sends the all-delivered signal; a file-name confirmation sends the held file payload; a
     * reverse confirmation restarts the sending side. Any other type is matched against the queue
     * head by upgradeData before the next element goes out.
     */
    public void onConfirmMessageReceive(SyncElement syncElement) {
        Log.d(TAG, "onConfirmMessageReceive");
        Util.newActionLog("On Confirm Message Received", -1, "isMainDevice = " + isMainDevice +
                " onConfirmMessageReceive(). ConfirmSyncType = " + ActionLog.getTypeString(syncElement.confirmSyncType), -1, sessionId);
        switch (syncElement.confirmSyncType) {
            case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                sendSignalAllElementsDelivered();
                NearbySyncHelper.handleHandShake(handShakePayload);
                EventBus.getDefault().post(new SyncEvent(ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED));
                break;
            case ConstantsValues.TYPE_SYNC_FULL_DB:
                EventBus.getDefault().post(new SyncEvent(ConstantsValues.DB_DELIVERED));
                sendSignalAllElementsDelivered();
                break;
            case ConstantsValues.TYPE_SYNC_FILE_NAME:
                // The file sent depends on the session type: the database prepared by
                // sendDBFileName, or the image or record prepared by getFileNamePayload.
                if (typeSync == ConstantsValues.TYPE_SYNC_FULL_DB) {
                    nearbyConnection.send(dbPayload);
                } else {
                    nearbyConnection.send(mediaPayload);
                }
                break;
            case ConstantsValues.TYPE_SYNC_REVERSE:
                onServerConnected();
                break;
            default:
                // upgradeData throws IllegalStateException when the confirmed type differs from
                // the head's type, so on a mismatch neither the event nor the next send happens.
                upgradeData(syncElement);
                EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
                sendNextOrFinish();
        }
    }

    /**
     * Runs when sending failed. The UI is told that no paired device was found, the
     * show-sync-message preference is set, a later sync is scheduled only if changes are still
     * pending, and the connection is torn down.
     */
    public void jobAfterFailedSending() {
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.PAIRED_DEVICE_NOT_FOUND));
        Util.newActionLog("Job After Failed sending", -1, "isMainDevice = " + isMainDevice +
                " code in NearbySyncTask jobAfterFailedSending()", -1, sessionId);
        Log.e(TAG, "JobAfterFailedSending !!!!!!!!!!!!!!!!!!!!!!!! sessionId = " + sessionId);
        SharedPreferenceHelper.setNeedShowSyncMessage(AppDTLab.Companion.getContext(), true);
        if (NeedSyncChecker.needSync()) {
            ScheduleNearbySyncUtil.scheduleSync();
        }
        finishConnection();
    }

    /**
     * A successful send starts the answer timer, and if no answer cancels it within 7 seconds the
     * session ends.
     */
    public void jobAfterSuccessSending() {
        startDeliveringTimerTask();
    }

    /**
     * nextInt(9000) yields 0..8999, so after adding 999 the message is a number from 999 to 9998.
     */
    private String getHandShakeMessage() {
        Random rand = new SecureRandom();
        return String.valueOf(rand.nextInt(9000) + 999);//In certain range
    }

    /**
     * Tears the session down in a fixed order. It stops the answer timer so the pending task can't
     * fire, posts the all-delivered event, drops every endpoint, and resets the type and running
     * flag. It then broadcasts the NearbyActiveService action with
     * NEARBY_ADVERTISING_NEED_RECREATE as the action extra.
     */
    private void finishConnection() {
        Log.e(TAG, "finishConnection:");
        cancelDeliveringTimer();
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.All_ELEMENTS_DELIVERED));
        Util.newActionLog("Finish Connection", -1, "isMainDevice = " + isMainDevice
                + " code in NearbySyncTask finishConnection()", -1, sessionId);
        nearbyConnection.disconnectFromAllEndpoints();
        nearbyConnection.stopAllEndpoints();
        setTypeSync(ConstantsValues.TYPE_SYNC_CACHE);
        Log.e(TAG, "finishConnection send NEARBY_ADVERTISING_NEED_RECREATE");
        // Clearing the flag lets startSync begin a new session.
        setNearbySyncRunning(false);
        Intent intentStartService = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        intentStartService.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        AppDTLab.Companion.getContext().sendBroadcast(intentStartService);

    }

    /**
     * Ends the session from any state: it plays the end signal when a connection exists, stops the
     * timer, runs finishConnection and marks the app data for a full update. The timer task also
     * calls it when no answer arrives, and in that case it runs on the Timer's background thread.
     */
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (nearbyConnection != null) {
            nearbyConnection.playSignalEndSync();
        }
        cancelDeliveringTimer();
        Util.newActionLog("OnDestroy Nearby Sync Task", -1, "isMainDevice = " + isMainDevice +
                " code in NearbySyncTask onDestroy()", -1, sessionId);
        finishConnection();
        AppDTLab.Companion.getDataChanges().setFullUpdate(true);
    }

    /**
     * Rebuilds the queue from scratch. On a non-main device, active orders awaiting confirmation
     * come first as TYPE_SYNC_CREATE_DETAIL elements; need-sync rows follow, after rows for absent
     * media files are deleted. Each element's index is the queue size at the moment it is added,
     * so two orders and three rows get indexes 0 to 4.
     */
    private void loadNeedSyncEls() {
        Log.e(TAG, "loadNeedSyncEls:");
        listSyncEls.clear();
        List<Detail> listNeedSyncDetails = new ArrayList<>();
        Log.d(TAG, "NeedSyncChecker.needSync() =" + NeedSyncChecker.needSync());
        if (!isMainDevice) {
            Log.e(TAG, "!isMainDevice");
            listNeedSyncDetails.addAll(TempDetailsForConfirmingDataSource.getInstance().getActiveOrders());
        } else {
            Log.e(TAG, "!isMainDevice");
        }
        if (!listNeedSyncDetails.isEmpty()) {
            for (Detail detail : listNeedSyncDetails) {
                Log.d(TAG, "listNeedSyncDetails detail =" + detail);
                // message holds the order's temporary id, which upgradeData later uses to delete
                // the temporary copy.
                listSyncEls.add(new SyncElement(getNeedSyncElementCount(), ConstantsValues.TYPE_SYNC_CREATE_DETAIL, detail, detail._id));
            }
        }
        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
        List<NeedSyncElement> listNeedSyncEls = needSyncElsDataSource.getNeedSyncElsForNearbySync();
        Log.d(TAG, "loadNeedSyncEls listNeedSyncDetails.size() =" + listNeedSyncDetails.size() + " listNeedSyncEls.size() =" + listNeedSyncEls.size());
        if (!listSyncEls.isEmpty()) {
            StringBuilder logMessage = new StringBuilder("Size orders = " + getNeedSyncElementCount() + " Orders: ");
            for (SyncElement syncElement : listSyncEls) {
                Log.d(TAG, "loadNeedSyncEls =" + syncElement);
                try {
                    // If building this entry throws NullPointerException, the catch writes the
                    // element's string form instead.
                    logMessage.append(syncElement.detail != null ? syncElement.detail._id : syncElement.toString()).append(" - ").append(syncElement.detail != null ? syncElement.detail.typeDetail : "").append(";");
                } catch (NullPointerException e) {
                    logMessage.append(syncElement.toString()).append(";\n");
                }
            }
            Log.e(TAG, "logMessage");
            Util.newActionLog("Loaded orders for sync", -1, "isMainDevice = " + isMainDevice + " " + logMessage, -1, sessionId);
        }

        if (!listNeedSyncEls.isEmpty()) {
            // When any rows were deleted, the list is fetched again, so the queue holds no element
            // for a removed row.
            boolean needReloadNeedSyncEls = clearNotExistedElements(needSyncElsDataSource, listNeedSyncEls);
            if (needReloadNeedSyncEls) {
                listNeedSyncEls = needSyncElsDataSource.getNeedSyncElsForNearbySync();
            }
            fillListSyncElements(listNeedSyncEls);
        }


    }

    /**
     * Turns each need-sync row into a SyncElement with the same type and message and attaches the
     * entity looked up by need_id for detail, catalogue, price and technician types. The row's own
     * _id goes into needSyncElementId, so removeSyncedElement can delete that row once the peer
     * confirms.
     */
    private void fillListSyncElements(List<NeedSyncElement> listNeedSyncEls) {
        StringBuilder logMessage = new StringBuilder("Size Need Sync Elements = " + listNeedSyncEls.size() + " Need Sync Elements : ");
        for (NeedSyncElement needSyncElement : listNeedSyncEls) {
            // This local shadows the typeSync field; only the row's type is used inside the loop.
            int typeSync = needSyncElement.type;
            SyncElement syncElement = new SyncElement(getNeedSyncElementCount(), typeSync, null, needSyncElement.message);
            switch (typeSync) {
                case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                    syncElement.detail = DetailsDataSource.getInstance().getDetailById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                    syncElement.typeProsthesis = TypesProsthesisDataSource.getInstance().getTypeProsthesisById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_CAD_CAM:
                case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                    syncElement.cadCam = CAD_CAMsDataSource.getInstance().getCAD_CAMById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_CAST:
                case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                    syncElement.cast = CastsDataSource.getInstance().getCastById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_DOCTOR:
                case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                    syncElement.doctor = DoctorsDataSource.getInstance().getDoctorById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                    syncElement.elementProsthesis = ElementsProsthesisDataSource.getInstance().getElementProsthesisById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_PRICE:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                    syncElement.price = PricesDataSource.getInstance().getPriceById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                    syncElement.priceForTechnician = PricesForTechniciansDataSource.getInstance().getPriceById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                    syncElement.riseElement = RiseElementsDataSource.getInstance().getRiseElementById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                    syncElement.technician = TechniciansDataSource.getInstance().getTechnicianById(String.valueOf(needSyncElement.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_CREATE_NOTE:
                case ConstantsValues.TYPE_SYNC_EDIT_NOTE:
                    // For notes the lookup key is message parsed as a long, not need_id;
                    // Long.valueOf throws NumberFormatException if message isn't numeric.
                    syncElement.note = NotesDataSource.getInstance().getNote(Long.valueOf(syncElement.message));
                    break;
                case ConstantsValues.TYPE_SYNC_DELETE_NOTE:
                    // For a note deletion no lookup is made; a new Note that carries only the
                    // creation date parsed from message is attached.
                    Note tempNote = new Note();
                    tempNote.setDateCreated(Long.valueOf(syncElement.message));
                    syncElement.note = tempNote;
                    break;
                default:
                    break;
            }
            syncElement.needSyncElementId = String.valueOf(needSyncElement._id);
            listSyncEls.add(syncElement);
            logMessage.append(ActionLog.getTypeString(typeSync)).append(" - ").append(needSyncElement.need_id).append(";");
            Log.d(TAG, "syncElement =" + syncElement);
        }
        Util.newActionLog("Loaded elements for sync", -1, "isMainDevice = " + isMainDevice + " " + logMessage.toString(), -1, sessionId);
    }

    /**
     * For one order id, each file in the order's image directory and then in its record directory
     * becomes a new need-sync row in create mode, with need_id parsed from id and message set to
     * the absolute path, plus a queue element that points at that row. It returns a summary such
     * as "image: <path>;record: <path>;". id must be a decimal integer, since Integer.parseInt
     * throws otherwise.
     */
    private String addMediaNeedSyncEls(String id) {
        Log.e(TAG, "addMediaNeedSyncEls detailId = " + id + "; NeedSyncElementCount =" + getNeedSyncElementCount());
        StringBuilder mediaInfoMessage = new StringBuilder();

        File imagesDirectory = new File(FileManager.FILES_DIRECTORY("order" + id));
        Log.d(TAG, "Images Folder: " + imagesDirectory.getAbsolutePath());
        for (File file : imagesDirectory.listFiles()) {
            NeedSyncElement needSyncElement = new NeedSyncElement(-1, ConstantsValues.TYPE_SYNC_IMAGE, ConstantsValues.MODE_SYNC_CREATE, Integer.parseInt(id), file.getAbsolutePath(), System.currentTimeMillis());
            // The element keeps the id of the stored row so that the row can be deleted after
            // confirmation.
            NeedSyncElement createdElement = NeedSyncElsDataSource.getInstance().createNeedSyncElement(needSyncElement);
            SyncElement syncElement = new SyncElement(getNeedSyncElementCount(), needSyncElement.type, null, needSyncElement.message);
            syncElement.needSyncElementId = String.valueOf(createdElement._id);
            listSyncEls.add(syncElement);
            mediaInfoMessage.append("image: ").append(file.getAbsolutePath()).append(";");

        }
        File recordsDirectory = new File(FileManager.FILES_DIRECTORY("order_record" + id));
        Log.d(TAG, "Records Folder: " + recordsDirectory.getAbsolutePath());

        for (File file : recordsDirectory.listFiles()) {
            NeedSyncElement needSyncElement = new NeedSyncElement(-1, ConstantsValues.TYPE_SYNC_RECORD, ConstantsValues.MODE_SYNC_CREATE, Integer.parseInt(id), file.getAbsolutePath(), System.currentTimeMillis());
            needSyncElement = NeedSyncElsDataSource.getInstance().createNeedSyncElement(needSyncElement);
            SyncElement syncElement = new SyncElement(getNeedSyncElementCount(), needSyncElement.type, null, needSyncElement.message);
            syncElement.needSyncElementId = String.valueOf(needSyncElement._id);
            listSyncEls.add(syncElement);
            mediaInfoMessage.append("record: ").append(file.getAbsolutePath()).append(";");

        }
        Log.e(TAG, "getNeedSyncElementCount =" + getNeedSyncElementCount());
        return mediaInfoMessage.toString();
    }

    /**
     * Checks image and record rows only. The stored path is rebased on the external storage root
     * from the character before "DTLab": for "/storage/emulated/0/DTLab/a.jpg", indexOf gives 20,
     * index is 19 and the kept tail is "/DTLab/a.jpg". Without "DTLab", indexOf is -1, index is -2
     * and file stays null. Rows whose file is null, absent or a directory are deleted, and true
     * tells the caller to reload.
     */
    private boolean clearNotExistedElements(NeedSyncElsDataSource needSyncElsDataSource, List<NeedSyncElement> listNeedSyncEls) {
        boolean needReloadNeedSyncEls = false;
        for (NeedSyncElement needSyncElement : listNeedSyncEls) {
            if ((needSyncElement.type == ConstantsValues.TYPE_SYNC_IMAGE) || (needSyncElement.type == ConstantsValues.TYPE_SYNC_RECORD)) {
                File file = null;
                String filePath = needSyncElement.message;
                int index = filePath.indexOf("DTLab") - 1;
                Log.e(TAG, "index = " + index + " syncElement = " + needSyncElement);
                if (index != -2) {
                    filePath = filePath.substring(index);
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + filePath;

                    file = new File(filePath);
                }
                if (file == null || !(file.exists()) || file.isDirectory()) {
                    Log.e(TAG, "FILE DOES NOT EXIST");
                    if (file != null) {
                        // When a directory sits at that path, it is removed recursively together
                        // with the row.
                        CopyFilesHelper.deleteRecursive(file);
                    }
                    needSyncElsDataSource.deleteNeedSyncElementById(needSyncElement);
                    needReloadNeedSyncEls = true;
                }
            }
        }
        return needReloadNeedSyncEls;
    }

    /**
     * Clears all pending sync state before a full-database send. Every need-sync row is deleted;
     * on a non-main device each active order awaiting confirmation is written into details with
     * needSync 0; and every order still flagged needSync is updated to 0.
     */
    private void clearNeedSyncElements() {
        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
        needSyncElsDataSource.deleteNeedSyncElements();
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        List<Detail> listNeedSyncDetails = new ArrayList<>();
        if (!isMainDevice) {
            listNeedSyncDetails.addAll(TempDetailsForConfirmingDataSource.getInstance().getActiveOrders());
        }
        for (Detail detail : listNeedSyncDetails) {
            Log.d(TAG, "listNeedSyncDetails detail =" + detail);
            detail.needSync = 0;
            detailsDataSource.createOrder(detail);
        }
        List<Detail> detailList = detailsDataSource.getNeedSyncOrders();
        Log.e(TAG, "NEED SYNC COUNT = " + detailList.size());
        for (Detail detail : detailList) {
            Log.d(TAG, "listNeedSyncDetails detail =" + detail);
            detail.needSync = 0;
            detailsDataSource.updateDetail(detail);
        }
    }


    /**
     * Applies the local follow-up for the confirmed head element and removes it from the queue.
     * The head's type must equal the confirmed type, or IllegalStateException is thrown before
     * anything changes. Types outside the switch are left at the head.
     */
    private void upgradeData(SyncElement syncElementConfirmReceived) {
        Log.d(TAG, "upgradeData START");
        SyncElement syncElement = listSyncEls.get(0);
        int syncType = syncElement.syncType;
        Log.d(TAG, "syncType =" + syncType);
        if (syncType != syncElementConfirmReceived.confirmSyncType) {
            throw new IllegalStateException("No such Sync Type confirm received! ConfirmSyncType: " + syncElementConfirmReceived.confirmSyncType + ", when syncType: " + syncType);
        } else {
            String comment = "Type sync - ";
            switch (syncType) {
                case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                    comment += "Create Order; ";
                    Detail createdDetail = syncElement.detail;
                    // On a non-main device the order sits in the temporary table. It is recreated
                    // as a real detail under the id from the confirmation message, and the
                    // temporary copy is deleted by its old id held in message. Only the list entry
                    // is removed here; no need-sync row is deleted.
                    if (!isMainDevice) {
                        Detail temp = TempDetailsForConfirmingDataSource.getInstance().getDetailById(createdDetail._id);
                        temp._id = syncElementConfirmReceived.message;
                        temp.combinedDetailId = temp._id;
                        Log.e(TAG, "Created Detail After Sync " + temp);
                        temp.needSync = 0;
                        SyncHelper.createDetail(temp);
                        SyncHelper.deleteTempDetail(syncElement.message);
                        listSyncEls.remove(syncElement);
                        comment += "New OrderId  = " + temp._id + " ";
                    } else {
                        removeSyncedElement(syncElement);
                        SyncHelper.markOrderAsSynced(createdDetail);
                    }
                    break;
                case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                    comment += "Edit Order; ";
                    Detail updatedDetail = syncElement.detail;
                    Log.e(TAG, "Updated Detail After Sync " + updatedDetail);
                    updatedDetail.needSync = 0;
                    // The order is marked as synced and its type reset to DEFAULT_DETAIL before it
                    // is saved.
                    updatedDetail.typeDetail = ConstantsValues.DEFAULT_DETAIL;
                    Log.e(TAG, "updated Detail After Sync " + updatedDetail);
                    UpdateDetailHelper.updateDetail(updatedDetail);
                    removeSyncedElement(syncElement);
                    break;
                case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                case ConstantsValues.TYPE_SYNC_PAYMENT:
                case ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT:
                case ConstantsValues.TYPE_SYNC_COMBINE:
                case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
                case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_CAD_CAM:
                case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                case ConstantsValues.TYPE_SYNC_CAST:
                case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                case ConstantsValues.TYPE_SYNC_DOCTOR:
                case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_PRICE:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
                case ConstantsValues.TYPE_SYNC_DECOMPOSE:
                case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN:
                case ConstantsValues.TYPE_SYNC_DELETE_NOTE:
                    // For this group comment is replaced rather than appended; these types need
                    // nothing beyond deleting their need-sync row.
                    comment = "Type sync -  " + syncType;
                    Util.newActionLog("Delete Need Sync Element", -1, "isMainDevice = " + isMainDevice +
                            " " + comment + " typeSync = " + ActionLog.getTypeString(syncType), -1, sessionId);
                    removeSyncedElement(syncElement);
                    break;
                case ConstantsValues.TYPE_SYNC_IMAGE:
                case ConstantsValues.TYPE_SYNC_RECORD:
                    comment += " File";
                    Util.newActionLog("Delete Need Sync Element", -1, "isMainDevice = " + isMainDevice +
                            " " + comment + " typeSync = " + ActionLog.getTypeString(syncType), -1, sessionId);
                    // The file has been confirmed, so the held payload is released before the next
                    // file-name message sets a new one.
                    mediaPayload = null;
                    removeSyncedElement(syncElement);
                    break;
                case ConstantsValues.TYPE_SYNC_CREATE_NOTE:
                case ConstantsValues.TYPE_SYNC_EDIT_NOTE:
                    Note note = syncElement.note;
                    NotesDataSource.getInstance().markNoteAsSynced(note);
                    Log.e(TAG, "Created Note After Sync " + note);
                    removeSyncedElement(syncElement);
                    comment += "Create note ";
                    break;
                default:
                    break;
            }
            Util.newActionLog("Upgrade data method started", -1,
                    "isMainDevice = " + isMainDevice + " " + comment + " typeSync = " + ActionLog.getTypeString(syncType), -1, sessionId);
        }
    }

    /**
     * Deletes the element's need-sync row by needSyncElementId, then removes the element from the
     * queue with List.remove(Object).
     */
    private void removeSyncedElement(SyncElement syncElement) {
        Log.d(TAG, "removeSyncedElement():");
        SyncHelper.deleteNeedSyncElement(syncElement.needSyncElementId);
        listSyncEls.remove(syncElement);
    }

    /**
     * Opens the file named by message as a file payload, stores it in mediaPayload and returns a
     * TYPE_SYNC_FILE_NAME bytes payload holding "payloadId:path". It returns null when the file
     * can't be opened, and sendNextElement treats that as an absent file. The file-name element is
     * not queued; the media element stays at the head.
     */
    private Payload getFileNamePayload(SyncElement syncElement) {
        Log.d(TAG, "getFileNamePayload():");
        String imagePath = syncElement.message;
        // getPath takes the path part of the parsed Uri, which for a plain path is the path
        // itself.
        Uri uri = Uri.parse(imagePath);
        Payload fileNamePayload;
        try {
            mediaPayload = Payload.fromFile(new File(uri.getPath()));
            Log.e(TAG, "MEDIA PAYLOAD ID =" + mediaPayload.getId() + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        } catch (Exception e) {
            return null;
        }
        String fileName = mediaPayload.getId() + ":" + uri.getPath();
        SyncElement fileNameElement = new SyncElement(getNeedSyncElementCount(), ConstantsValues.TYPE_SYNC_FILE_NAME, null, fileName);
        Log.e(TAG, "Before add FileNameElement listSyncEls.size() = " + getNeedSyncElementCount());
        Log.e(TAG, "After add FileNameElement listSyncEls.size() = " + getNeedSyncElementCount());
        for (SyncElement sync : listSyncEls) {
            Log.e(TAG, "SyncEls.size() = " + sync);
        }
        fileNamePayload = Payload.fromBytes(ParcelableUtil.toByteArray(fileNameElement));
        Log.e(TAG, "SEND FILE NAME fileNamePayload ID =" + fileNamePayload.getId());
        int fileNamePayloadId = Util.longToInt(fileNamePayload.getId());
        Util.newActionLog("Send File Name", fileNamePayloadId, "isMainDevice = " + isMainDevice +
                " path" + uri.toString(), -1, sessionId);
        return fileNamePayload;
    }


    /**
     * Gives up on a discovery still in progress: it stops discovery, cancels the connection's own
     * timer, runs the failure job and returns true. When discovery isn't running, it does nothing
     * and returns false.
     */
    public boolean tryLater() {
        Log.e(TAG, "tryLater:");
        if (nearbyConnection.isDiscovering()) {
            Util.newActionLog("Try Later Nearby Sync Task", -1, "isMainDevice = " + isMainDevice +
                    " code in NearbySyncTask tryLater()", -1, sessionId);
            nearbyConnection.stopDiscovering();
            if (nearbyConnection.mTimer != null) {
                nearbyConnection.mTimer.cancel();
            }
            jobAfterFailedSending();
            return true;
        }
        return false;
    }

    /**
     * Looks only at the in-memory queue, unlike hasMore.
     */
    private boolean hasNext() {
        return getNeedSyncElementCount() > 0;
    }

    public int getNeedSyncElementCount() {
        return listSyncEls.size();
    }

    /**
     * Random id from 0 to 9999, used here to label action logs; ids can repeat between sessions.
     */
    private int generateSessionId() {
        Random rand = new Random();
        return rand.nextInt(10000);
    }

    private boolean isNearbySyncEnabled() {
        return SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
    }

    // Ends the sync if no answer arrives within the timeout after delivering
    private void startDeliveringTimerTask() {
        Log.e(TAG, "startDeliveredTimerTask");
        // A cancelled Timer can't schedule again, so the old one is cancelled and a fresh Timer is
        // made on each call.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Reset for every new timer, so that an answer flag left over from an earlier wait doesn't
        // suppress this timeout.
        isAnswerAfterDeliveringReceived = false;
        mTimer = new Timer();
        TimerTask deliveredTaskByTimer = new TimerTask() {
            @Override
            public void run() {
                Log.e(TAG, "DeliveredTimerTask  run()!!!!!!!!!!!!!!!!!!!!!!!!");
                if (!isAnswerAfterDeliveringReceived) {
                    // Runs on the Timer's background thread, not on the thread that started the
                    // timer.
                    onDestroy();
                }
            }
        };
        // One-shot delay of 7000 ms; there is no repeat.
        mTimer.schedule(deliveredTaskByTimer, 7000L);
    }

    /**
     * Setting the flag before cancelling also stops a task that has started but not yet read the
     * flag from calling onDestroy.
     */
    public void cancelDeliveringTimer() {
        Log.e(TAG, "cancelDeliveringTimer");
        isAnswerAfterDeliveringReceived = true;
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Acts only when the need-sync table is empty: each order still flagged needSync gets a
     * TYPE_SYNC_EDIT_DETAIL row in edit mode, with need_id and message taken from its id.
     * Integer.valueOf requires that id to be numeric.
     */
    private void updateConflictingOrders() {
        if (NeedSyncElsDataSource.getInstance().getNeedSyncElsCount() == 0) {
            ArrayList<Detail> detailList = DetailsDataSource.getInstance().getNeedSyncOrders();
            Log.e(TAG, "NEED SYNC ORDERS COUNT = " + detailList.size());
            for (Detail detail : detailList) {
                Log.d(TAG, "listNeedSyncDetails detail =" + detail);
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_EDIT_DETAIL, ConstantsValues.MODE_SYNC_EDIT,
                        Integer.valueOf(detail._id), detail._id);
            }
        }
    }
}
