/*
 * Runs one outgoing nearby sync session as an ordered queue of sync elements, sending one payload
 * at a time over the nearby connection. onServerConnected reads the peer's id message and sends a
 * first "basic" payload chosen by typeSync. Each send result comes back through onSentSuccess or
 * onSentFailure. The first success loads the queue from pending orders and pending-sync rows. Each
 * later success applies the local effects of the delivered element through upgradeData, advances
 * the shared cursor curElement and sends the next element, and an all-delivered signal goes out
 * once the cursor passes the end, while a failure tears down the connection and closes the
 * activity.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.models.ActionLog;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.NeedSyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnection;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.CopyFilesHelper;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the handshake, full-database, retry and result-screen hooks, which are empty
 * here.
 */
public abstract class NearbySyncTask {
    private static final int NO_NEED_SYNC = -1;
    public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.appCore.wifi_sinch.wifi_tasks.NearbySyncTask";
    public static final String TAG = "NearbySyncTask";
    public ADTD_Activity activity;
    public NearbyConnection nearbyConnection;
    /**
     * Kind of session requested by the caller; onServerConnected branches on it to pick the first
     * payload.
     */
    public int typeSync;
    public Context context;
    /**
     * Decides how new orders are numbered and stored; see loadNeedSyncEls, upgradeData,
     * getMessageBytes(String) and parseId.
     */
    public boolean isMainDevice;
    /**
     * Random tag passed to the action logs of this session so they can be grouped.
     */
    public int sessionId;
    /**
     * True until the first successful send; that first payload is the basic element, and its
     * success loads the queue instead of advancing it.
     */
    protected boolean isBasicElement = true;
    /**
     * Read once at construction; when false, onServerConnected sends no detail or cache payload.
     */
    protected boolean isWifiSyncEnabled;
    protected SyncHelper syncHelper = new SyncHelper();
    /**
     * Set by tryLater when the user abandons a session that is still discovering.
     */
    public boolean taskCanceled;
    /**
     * Queue for this session; sendNextElement and addMediaNeedSyncEls can grow it while it is
     * being walked.
     */
    private List<SyncElement> listSyncEls = new ArrayList<>();
    /**
     * Index of the element awaiting delivery; only jobAfterSuccessSending and upgradeData advance
     * it.
     */
    private int curElement = 0;
    /**
     * Next detail id to give a new order; on the non-main device parseId seeds it from the peer
     * and loadNeedSyncEls and onServerConnected consume it.
     */
    protected int receivedDetId = 0;

    /**
     * Reads both preferences through the application context; context itself stays null when
     * activity is null.
     */
    public NearbySyncTask(ADTD_Activity activity, Handler mHandler, int typeSync) {
        this.activity = activity;
        this.typeSync = typeSync;
        this.isWifiSyncEnabled= SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
        this.isMainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
        Log.e(TAG,"IS_MAIN_DEVICE = " + isMainDevice + "++++++++++++++++++++++++++++++++++++++++");
        this.sessionId = getSessionId();
        Util.newActionLog("NearbySyncTask started",
                -1, "isMainDevice = " + isMainDevice + " typeSync = " + getNearbySyncTypeString(), -1, sessionId);
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }

    /**
     * Same as the first constructor, but the given context replaces the activity's one and
     * isMainDevice is read again through it.
     */
    public NearbySyncTask(Context context, ADTD_Activity activity, Handler mHandler, int typeSync) {
        this(activity, mHandler, typeSync);
        this.context = context;
        this.isMainDevice = SharedPreferenceHelper.isMainDevice(context);
    }

    /**
     * Handles a confirmed send. The first success posts a delivery event, loads the queue and
     * starts sending from cursor 0. Later successes apply the delivered element and send the next
     * one; if the cursor is already past the end, nothing more happens.
     */
    public void jobAfterSuccessSending() {
        Log.d(TAG, "jobAfterSuccessSending");
        if (isBasicElement) {
            Util.newActionLog("Basic Element Delivered",
                    -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask jobAfterSuccessSending()", -1, sessionId);
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
            loadNeedSyncEls();
            // Cleared after loading so later successes take the else branch and this path loads
            // the queue only once.
            isBasicElement = false;
            sendNextOrFinish();
        } else {
            Util.newActionLog("Job After Success sending",
                    -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask jobAfterSuccessSending()", -1, sessionId);
            if (hasNext()) {
                // a file name element (44) is followed by the file itself, skip over it
                if (getSyncElement().syncType == ConstantsValues.TYPE_SYNC_FILE_NAME) curElement++;
                EventBus.getDefault().post(new SyncEvent(ConstantsValues.ELEMENT_DELIVERED));
                // upgradeData works on the element at the cursor and then moves it on. Example:
                // queue [edit, image] with cursor 1; sendNextElement inserted a file-name element
                // at 1, giving [edit, fileName, image]; on success the cursor skips to 2,
                // upgradeData handles the image and moves to 3, and sendNextOrFinish sees 3 ==
                // size and finishes.
                upgradeData();
                sendNextOrFinish();
            }
        }
    }

    /**
     * Sets the preference that a sync message must be shown; only a completed queue in
     * sendNextOrFinish clears it. Then closes all endpoints and finishes the activity without the
     * result hook.
     */
    public void jobAfterFailedSending(boolean unnamedResult) {
        Util.newActionLog("Job After Failed sending",
                -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask jobAfterFailedSending()", -1, sessionId);
        Log.e(TAG,"JobAfterFailedSending !!!!!!!!!!!!!!!!!!!!!!!!1111");
        SharedPreferenceHelper.setNeedShowSyncMessage(context, true);
        finishConnection();
        finishActivityFailed();
    }

    /**
     * Drops every endpoint, then broadcasts to the nearby service action asking it to recreate
     * advertising.
     */
    void finishConnection() {
        Util.newActionLog("Finish Connection",
                -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask finishConnection()", -1, sessionId);
        nearbyConnection.disconnectFromAllEndpoints();
        nearbyConnection.stopAllEndpoints();
        Log.e(TAG,"finishConnection send NEARBY_ADVERTISING_NEED_RECREATE");
        Intent i = new Intent("com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService");
        i.putExtra("nearby_service_action", ConstantsValues.NEARBY_ADVERTISING_NEED_RECREATE);
        AppDTLab.Companion.getContext().sendBroadcast(i);
    }

    /**
     * Runs the showResultActivity hook before closing dialogs and the activity; with no activity
     * only the hook runs.
     */
    private void finishActivity() {
        Log.e(TAG,"finishActivity()");
        showResultActivity();
        if (activity != null) {
            activity.cancelDialogs();
            activity.finish();
        }
    }

    /**
     * Closes the activity without the result hook and without cancelling dialogs.
     */
    protected void finishActivityFailed() {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Final teardown: removes the GSM pending-sync rows, closes the connection, shows the result
     * and finishes the activity, then flags app data for a full refresh.
     */
    public void onDestroy() {
        Util.newActionLog("OnDestroy Nearby Sync Task",
                -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask onDestroy()", -1, sessionId);
        removeGSMNeedSyncEls();
        finishConnection();
        finishActivity();
        AppDTLab.Companion.getDataChanges().setFullUpdate(true);
    }

    /**
     * The user can abandon a session only while it is still discovering a peer: discovery and its
     * timer stop and the failure path runs. Otherwise it only shows a "sync in progress" toast.
     */
    public void tryLater() {
        if (nearbyConnection.isDiscovering()) {
            taskCanceled = true;
            Util.newActionLog("Try Later Nearby Sync Task",
                    -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask tryLater()", -1,sessionId);
            nearbyConnection.stopDiscovering();
            if (nearbyConnection.mTimer != null) {
                nearbyConnection.mTimer.cancel();
            }
            jobAfterFailedSending(false);
        } else {
            if (activity != null) activity.makeToast(AppDTLab.Companion.getContext().getString(R.string.sync_in_progress));
        }
    }

    /**
     * Requires curElement < size; List.get throws IndexOutOfBoundsException otherwise.
     */
    private SyncElement getSyncElement() {
        return listSyncEls.get(curElement);
    }

    /**
     * True while the cursor points inside the queue.
     */
    private boolean hasNext() {
        return getNeedSyncElementCount() > curElement;
    }

    public int getNeedSyncElementCount() {
        return listSyncEls.size();
    }

    /**
     * Builds the queue: order elements first, then pending-sync rows. On the non-main device,
     * orders awaiting confirmation are queued ahead of the pending orders from the details table.
     */
    private void loadNeedSyncEls() {
        Util.newActionLog("Loading Need Sync Elements",
                -1, "isMainDevice = " + isMainDevice + " code in NearbySyncTask loadNeedSyncEls()", -1, sessionId);
        List<Detail> listNeedSyncDetails = new ArrayList<>();
        if (!isMainDevice) {
            listNeedSyncDetails.addAll(TempDetailsForConfirmingDataSource.getInstance().getActiveOrders());
        }
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        Log.e(TAG,"detailsDataSource.getNeedSyncOrdersCount() =" + detailsDataSource.getNeedSyncOrdersCount());
        listNeedSyncDetails.addAll(detailsDataSource.getNeedSyncOrders());
        NeedSyncElsDataSource needSyncElsDataSource = NeedSyncElsDataSource.getInstance();
        List<NeedSyncElement> listNeedSyncEls = needSyncElsDataSource.getNeedSyncElsForNearbySync();
        Log.d(TAG, "loadNeedSyncEls listNeedSyncDetails.size() =" + listNeedSyncDetails.size() + " listNeedSyncEls.size() =" + listNeedSyncEls.size());
        Log.d(TAG, "loadNeedSyncEls listSyncEls.size() =" + listSyncEls.size());
        if (!listNeedSyncDetails.isEmpty()) {
            for (Detail detail : listNeedSyncDetails) {
                Log.d(TAG, "listNeedSyncDetails detail =" + detail);
                Log.d(TAG, detail+"");
                int syncType;
                String detailId = "";
                // An order whose videos field holds the literal "videos" is sent as a new order;
                // anything else is sent as an edit.
                if (!detail.videos.equals("videos")) {
                    syncType = ConstantsValues.TYPE_SYNC_EDIT_DETAIL;
                } else {
                    syncType = ConstantsValues.TYPE_SYNC_CREATE_DETAIL;
                    // The non-main device renumbers each new order from receivedDetId and keeps
                    // the old id in the element's message, which upgradeData later uses to copy
                    // files and delete the temp record. Example: receivedDetId 57 and two new
                    // orders give ids "57" and "58" and leave 59; an uncombined order also gets
                    // its new id as combinedDetailId.
                    if (!isMainDevice) {
                        detailId = detail._id;
                        if (detail.isCombined == 0) detail.combinedDetailId = String.valueOf(receivedDetId);
                        detail._id = String.valueOf(receivedDetId++);
                    }
                }
                // The element's index is its position at the moment it is added.
                listSyncEls.add(new SyncElement(listSyncEls.size(), syncType, detail, detailId));
            }
        }
        Log.d(TAG, "loadNeedSyncEls listSyncEls.size() =" + listSyncEls.size());
        // Builds the action log line only; an element without a detail is logged through its
        // toString.
        if (!listSyncEls.isEmpty()) {
            StringBuilder orders = new StringBuilder("Size orders = " + listSyncEls.size() +" Orders: ");
            for (SyncElement syncEl : listSyncEls) {
                Log.d(TAG, "loadNeedSyncEls =" +  syncEl);
                try {
                    orders.append(syncEl.detail != null ? syncEl.detail._id : syncEl.toString()).append(" - ")
                            .append(syncEl.detail != null ? syncEl.detail.typeDetail : "").append(";");
                } catch(NullPointerException e) {
                    orders.append(syncEl.toString()).append(";\n");
                }
            }
            Util.newActionLog("Loaded orders for sync",
                    -1, "isMainDevice = " + isMainDevice + " " + orders, -1, sessionId);
        }
        // If any file row was dropped, the rows are read again so the removed ones are not queued.
        if (!listNeedSyncEls.isEmpty()) {
            fillListSyncElements(clearNotExistedElements(needSyncElsDataSource, listNeedSyncEls) ? needSyncElsDataSource.getNeedSyncElsForNearbySync() : listNeedSyncEls);
        }
    }

    /**
     * Deletes image and record rows whose file is missing or is a directory, and reports whether
     * any was deleted. The stored path is cut to start one character before the searched folder
     * name and re-rooted under external storage, e.g. "/a/b/X/f.jpg" with folder X becomes
     * "<external>/X/f.jpg".
     */
    private boolean clearNotExistedElements(NeedSyncElsDataSource dataSource, List<NeedSyncElement> listNeedSyncEls) {
        boolean isDeleted = false;
        for (NeedSyncElement needSyncElement : listNeedSyncEls) {
            if ((needSyncElement.type == ConstantsValues.TYPE_SYNC_IMAGE) || (needSyncElement.type == ConstantsValues.TYPE_SYNC_RECORD)) {
                String filePath = needSyncElement.message;
                filePath = filePath.substring(filePath.indexOf("DTLab") - 1);
                String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + filePath;
                File file = new File(fullPath);
                if (!file.exists() || file.isDirectory()) {
                    Log.e(TAG, "FILE DOES NOT EXIST");
                    CopyFilesHelper.deleteRecursive(file);
                    dataSource.deleteNeedSyncElementById(needSyncElement);
                    isDeleted = true;
                }
            }
        }
        return isDeleted;
    }

    /**
     * Appends one element per pending-sync row, carrying its message and row id so upgradeData can
     * delete the row after delivery. For entity types and their deletes, the current entity is
     * loaded by need_id and attached; other types carry only the message. Posts
     * SYNC_ELEMENT_LOADED when done.
     */
    private void fillListSyncElements(List<NeedSyncElement> listNeedSyncEls) {
        // The count in this header is the queue size before the rows are added, which is the
        // number of order elements.
        StringBuilder needSyncEls = new StringBuilder("Size Need Sync Elements = " + listSyncEls.size() + " Need Sync Elements : ");
        for(NeedSyncElement needSyncEl : listNeedSyncEls) {
            int typeSync = needSyncEl.type;
            SyncElement syncEl = new SyncElement(listSyncEls.size(), typeSync, null, needSyncEl.message);
            syncEl.needSyncElementId = String.valueOf(needSyncEl._id);
            needSyncEls.append(ActionLog.getTypeString(typeSync)).append(" - ").append(needSyncEl.need_id).append(";");
            switch(typeSync) {
                case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                    syncEl.typeProsthesis = TypesProsthesisDataSource.getInstance().getTypeProsthesisById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_CAD_CAM:
                case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                    syncEl.cadCam = CAD_CAMsDataSource.getInstance().getCAD_CAMById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_CAST:
                case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                    syncEl.cast = CastsDataSource.getInstance().getCastById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_DOCTOR:
                case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                    syncEl.doctor = DoctorsDataSource.getInstance().getDoctorById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                    syncEl.elementProsthesis = ElementsProsthesisDataSource.getInstance().getElementProsthesisById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_PRICE:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                    syncEl.price = PricesDataSource.getInstance().getPriceById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                    syncEl.priceForTechnician = PricesForTechniciansDataSource.getInstance().getPriceById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                    syncEl.riseElement = RiseElementsDataSource.getInstance().getRiseElementById(String.valueOf(needSyncEl.need_id));
                    break;
                case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                    syncEl.technician = TechniciansDataSource.getInstance().getTechnicianById(String.valueOf(needSyncEl.need_id));
                    break;
            }
            listSyncEls.add(syncEl);
            Log.d(TAG, "syncElement =" +  syncEl);
        }
        Util.newActionLog("Loaded elements for sync",
                -1, "isMainDevice = " + isMainDevice + " " + needSyncEls.toString(), -1, sessionId);
        EventBus.getDefault().post(new SyncEvent(ConstantsValues.SYNC_ELEMENT_LOADED));
    }


    /**
     * Sends the element at the cursor. When the queue is exhausted, including when it is empty, it
     * posts the all-delivered event, sends the closing signal to the peer and clears the
     * sync-message flag.
     */
    private void sendNextOrFinish() {
        Log.d(TAG, "listSyncEls.size() =" + listSyncEls.size() + " curElement =" + curElement);
        Log.d(TAG, "unnamedMethod START");
        if ((listSyncEls.size() > curElement) && (listSyncEls.size() != 0)) {
            sendNextElement();
        } else {
            Log.d(TAG, "listSyncEls.size() <= curElement");
            EventBus.getDefault().post(new SyncEvent(ConstantsValues.All_ELEMENTS_DELIVERED));
            sendSignalAllElementsDelivered();
            SharedPreferenceHelper.setNeedShowSyncMessage(context, false);
        }
    }

    /**
     * Sends the element at the cursor. A file element becomes two payloads: a file-name element
     * inserted at the cursor, then the file itself. The original element shifts one place right,
     * and jobAfterSuccessSending allows for that shift.
     */
    private void sendNextElement() {
        SyncElement syncEl = listSyncEls.get(curElement);
        int typeSync = syncEl.syncType;
        Log.d(TAG, "sendNextElement =" + syncEl);
        Payload syncPayload;
        // images (35) and records (36) are sent as a file name element followed by the file payload
        if ((typeSync == ConstantsValues.TYPE_SYNC_IMAGE) || (typeSync == ConstantsValues.TYPE_SYNC_RECORD)) {
            // The message holds the file path, parsed as a URI.
            String filePath = syncEl.message;
            Uri uri = Uri.parse(filePath);
            try {
                File file = new File(uri.getPath());
                syncPayload = Payload.fromFile(file);
                Log.e(TAG, "PAYLOAD ID =" + syncPayload.getId() + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            } catch (FileNotFoundException e) {
                // If the file cannot be opened or the URI has no path, a TYPE_SYNC_NONE
                // placeholder is sent instead, and the queue and cursor stay unchanged.
                syncPayload = Payload.fromBytes(ParcelableUtil.toByteArray(new SyncElement(-1, ConstantsValues.TYPE_SYNC_NONE, null, null)));
                e.printStackTrace();
                Log.e(TAG, "SEND PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
                nearbyConnection.send(syncPayload);
                return;
            } catch (NullPointerException e) {
                syncPayload = Payload.fromBytes(ParcelableUtil.toByteArray(new SyncElement(-1, ConstantsValues.TYPE_SYNC_NONE, null, null)));
                e.printStackTrace();
                Log.e(TAG, "SEND PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
                nearbyConnection.send(syncPayload);
                return;
            }
            // Pairs the id of the file payload with its path, e.g. id 9001 and path /x/y.jpg give
            // "9001:/x/y.jpg".
            String fileNameMessage = syncPayload.getId() + ":" + uri.getPath();
            SyncElement fileNameSyncEl = new SyncElement(listSyncEls.size(), ConstantsValues.TYPE_SYNC_FILE_NAME, null, fileNameMessage);
            Log.e(TAG, "listSyncEls.size() = "+ listSyncEls.size() + " curElement =" + curElement);
            // Inserting at the cursor instead of appending keeps the file-name element directly
            // before its file in the queue.
            listSyncEls.add(curElement, fileNameSyncEl);
            Log.e(TAG, "listSyncEls.size() = "+ listSyncEls.size() + " curElement =" + curElement);
            for (SyncElement el : listSyncEls) {
                Log.e(TAG, "SyncEls.size() = " + el);
            }
            Payload fileNamePayload = Payload.fromBytes(ParcelableUtil.toByteArray(fileNameSyncEl));
            Log.e(TAG, "SEND FILE NAME fileNamePayload ID =" + fileNamePayload.getId());
            Util.newActionLog("Send File Name", Util.longToInt(fileNamePayload.getId()),
                    "isMainDevice = " + isMainDevice + " path" + uri.toString(), -1, sessionId);
            nearbyConnection.send(fileNamePayload);
        } else {
            syncPayload = Payload.fromBytes(ParcelableUtil.toByteArray(syncEl));
            Util.newActionLog("Send Element",Util.longToInt(syncPayload.getId()),
                    "isMainDevice = " + isMainDevice + " TYPE SYNC = " + ActionLog.getTypeString(syncEl.syncType), -1, sessionId);
        }
        Log.e(TAG, "SEND PAYLOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!111");
        // For files this follows the name payload; for other types it is the only send.
        nearbyConnection.send(syncPayload);
    }

    /**
     * Tells the peer the queue is done. The role is read again from preferences, not from the
     * field. The main device sends the next free detail id, e.g. last id 120 gives "121"; the
     * other device sends "0".
     */
    void sendSignalAllElementsDelivered() {
        boolean isMainDevice = SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext());
        int nextDetailId = 0;
        if (isMainDevice) {
            int lastDetailId = SyncHelper.getLastDetailIdForSync();
            nextDetailId = ++lastDetailId;
        }
        SyncElement syncEl = new SyncElement(-1, ConstantsValues.All_ELEMENTS_DELIVERED, null, String.valueOf(nextDetailId));
        Util.newActionLog("Send Signal All Elements Delivered",
                -1, "isMainDevice = " + isMainDevice + " nextDetailId" + nextDetailId, -1, sessionId);
        Payload payload = Payload.fromBytes(ParcelableUtil.toByteArray(syncEl));
        nearbyConnection.send(payload);
    }

    /**
     * Applies the local effects of the element at the cursor after its delivery, then advances the
     * cursor by one for every type, including types with no case.
     */
    private void upgradeData() {
        Log.d(TAG, "upgradeData START");
        SyncElement syncElement = getSyncElement();
        int syncType = syncElement.syncType;
        Log.d(TAG, "syncType =" + syncType);
        String comment = "Type sync - ";
        switch (syncType) {
            // New order: its image and record files are queued behind the current end. Then either
            // its needSync flag is cleared (main device), or it is stored under its new id and the
            // temp copy keyed by the old id in message is deleted (other device).
            case ConstantsValues.TYPE_SYNC_CREATE_DETAIL: {
                Detail detail = syncElement.detail;
                if (!isMainDevice) {
                    // Files are copied from the temp id to the new id before addMediaNeedSyncEls
                    // lists the new id's folders.
                    Util.copyTempOrderFiles(syncElement.message, detail._id);
                }
                String result = addMediaNeedSyncEls(detail._id);
                comment += "Create Order; " + result;
                if (isMainDevice) {
                    detail.needSync = 0;
                    SyncHelper.updateDetail(detail);
                } else {
                    SyncHelper.createDetail(detail);
                    SyncHelper.deleteTempDetail(syncElement.message);
                }
                break;
            }
            case ConstantsValues.TYPE_SYNC_EDIT_DETAIL: {
                // Edited order: its media are queued too, and it is saved with needSync cleared
                // and typeDetail reset to the default.
                Detail detail = syncElement.detail;
                addMediaNeedSyncEls(detail._id);
                detail.needSync = 0;
                detail.typeDetail = ConstantsValues.DEFAULT_DETAIL;
                UpdateDetailHelper.updateDetail(detail);
                comment += "Edit Order; ";
                break;
            }
            // File names and files have nothing to store; they only advance the cursor.
            case ConstantsValues.TYPE_SYNC_FILE_NAME: {
                Log.d(TAG, "TYPE_SYNC_FILE_NAME");
                comment += " File Name";
                break;
            }
            case ConstantsValues.TYPE_SYNC_IMAGE:
            case ConstantsValues.TYPE_SYNC_RECORD: {
                comment += " File";
                break;
            }
            // Row-backed types: the pending-sync row behind this element is deleted once it is
            // delivered.
            case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
            case ConstantsValues.TYPE_SYNC_PAYMENT:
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
            case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN: {
                comment += " " + syncType;
                Util.newActionLog("Delete Need Sync Element",
                        -1, "isMainDevice = " + isMainDevice + " "
                                + comment+" typeSync = " + ActionLog.getTypeString(syncType), -1, sessionId);
                SyncHelper.deleteNeedSyncElement(getSyncElement().needSyncElementId);
                break;
            }
        }
        Util.newActionLog("Upgrade data method started",
                -1, "isMainDevice = " + isMainDevice + " "
                        + comment+" typeSync = " + ActionLog.getTypeString(syncType), -1, sessionId);
        curElement++;
        Log.d(TAG, "curElement =" + curElement);
    }

    /**
     * Payload for the basic edit send, built from the element at the cursor. Images and records
     * are read as bytes from the path, re-rooted as in clearNotExistedElements; any other type is
     * the parcelled element.
     */
    public byte[] getMessageBytes() {
        SyncElement syncEl = listSyncEls.get(curElement);
        int syncType = syncEl.syncType;
        byte[] bytes;
        switch (syncType) {
            case ConstantsValues.TYPE_SYNC_IMAGE: {
                String filepath = getSyncElement().message;
                filepath = filepath.substring(filepath.indexOf("DTLab") - 1);
                bytes = Util.getBytesFromBitmap(filepath);
                break;
            }
            case ConstantsValues.TYPE_SYNC_RECORD: {
                String filepath = getSyncElement().message;
                filepath = filepath.substring(filepath.indexOf("DTLab") - 1);
                bytes = Util.getBytesFromRecord(filepath);
                break;
            }
            default: {
                bytes = ParcelableUtil.toByteArray(syncEl);
                break;
            }
        }
        return bytes;
    }

    /**
     * Payload for the basic create send, built by SyncHelper with the id to use: the order's own
     * id on the main device, otherwise the current receivedDetId.
     */
    public byte[]getMessageBytes(String id) {
        SyncElement receiverSyncEl = getSyncElement();
        if (isMainDevice) {
            receivedDetId = Integer.valueOf(receiverSyncEl.detail._id);
        }
        return SyncHelper.getCreateDetailMessageBytes(receiverSyncEl, String.valueOf(receivedDetId));
    }

    /**
     * Values 0-9999 can repeat between sessions; the id only groups action logs.
     */
    private int getSessionId() {
        return new Random().nextInt(10000);
    }

    public void cancelDialogs() {
        if (activity != null) activity.cancelDialogs();
    }

    /**
     * Queues every file in the order's image folder and record folder behind the current end of
     * the queue, and returns a log line listing them. Record files also get a pending-sync row
     * whose id goes on the element; image elements are queued without a row id. detailId must
     * parse as an int, and both folders are expected to exist, since File.listFiles returns null
     * for a missing directory.
     */
    protected String addMediaNeedSyncEls(String detailId) {
        StringBuilder operations = new StringBuilder();
        File images = new File(FileManager.FILES_DIRECTORY("order" + detailId));
        Log.d("my_logs", "File -  saved" + images.getAbsolutePath());
        for (File file : images.listFiles()) {
            NeedSyncElement needSyncEl = new NeedSyncElement(-1,
                    ConstantsValues.TYPE_SYNC_IMAGE, ConstantsValues.MODE_SYNC_CREATE, Integer.parseInt(detailId), file.getAbsolutePath(), System.currentTimeMillis());
            SyncElement syncEl = new SyncElement(listSyncEls.size(), needSyncEl.type, null, needSyncEl.message);
            listSyncEls.add(syncEl);
            operations.append("image: ").append(file.getAbsolutePath()).append(";");
        }
        File record = new File(FileManager.FILES_DIRECTORY("order_record" + detailId));
        Log.d("my_logs", "File -  saved" + record.getAbsolutePath());
        for (File file : record.listFiles()) {
            NeedSyncElement needSyncEl = new NeedSyncElement(-1,
                    ConstantsValues.TYPE_SYNC_RECORD, ConstantsValues.MODE_SYNC_CREATE, Integer.parseInt(detailId), file.getAbsolutePath(), System.currentTimeMillis());
            needSyncEl = NeedSyncElsDataSource.getInstance().createNeedSyncElement(needSyncEl);
            SyncElement syncEl = new SyncElement(listSyncEls.size(), needSyncEl.type, null, needSyncEl.message);
            syncEl.needSyncElementId = String.valueOf(needSyncEl._id);
            listSyncEls.add(syncEl);
            operations.append("record: ").append(file.getAbsolutePath()).append(";");
        }
        Log.e(TAG,"getNeedSyncElementCount =" + getNeedSyncElementCount());
        return operations.toString();
    }

    /**
     * Readable name of typeSync for the start log; other values log as "Type Unspecified".
     */
    private String getNearbySyncTypeString() {
        switch(typeSync) {
            case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                return "TYPE_SYNC_HANDSHAKE_PROPOSAL";
            case ConstantsValues.TYPE_SYNC_FULL_DB:
                return "TYPE_SYNC_FULL_DB";
            case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                return "TYPE_SYNC_CREATE_DETAIL";
            case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                return "TYPE_SYNC_EDIT_DETAIL";
            case ConstantsValues.TYPE_SYNC_CACHE:
                return "TYPE_SYNC_CACHE";
        }
        return "Type Unspecified";
    }

    /**
     * Empty hook for subclasses.
     */
    public void tryAgain() {}

    /**
     * Empty here; finishActivity calls it before closing the activity.
     */
    protected void showResultActivity() {}

    /**
     * Empty hook; onServerConnected calls it for a handshake proposal when nearby sync is off.
     */
    protected void sendHandShake() {}

    /**
     * Empty hook; onServerConnected calls it for a full-database session.
     */
    protected void sendDB() {}

    /**
     * Deletes the pending-sync rows the data source selects for GSM sync; runs in onDestroy.
     */
    private void removeGSMNeedSyncEls() {
        NeedSyncElsDataSource.getInstance().deleteNeedSyncElsForGSMSync();
    }

    /**
     * Connection callback for a delivered payload; it drives the whole queue forward.
     */
    public void onSentSuccess() {
        Log.e(TAG, "onSentSuccess()");
        jobAfterSuccessSending();
    }

    /**
     * Connection callback for a failed payload; it ends the session.
     */
    public void onSentFailure() {
        jobAfterFailedSending(false);
    }

    /**
     * First step after the peer connects: reads its id message, then sends the basic payload for
     * typeSync when nearby sync is on. A cache session has no basic payload: the queue is loaded
     * at once and its first element sent, or the task ends if the queue is empty.
     */
    public void onServerConnected(byte[] receivedBytes) {
        if (activity != null) activity.changeProgressDialogMessage();
        parseId(receivedBytes);
        Util.newActionLog("SERVER CONNECTED",
                -1, "isMainDevice = " + isMainDevice + " receivedDetId = " + receivedDetId, -1, sessionId);
        Log.e("Nearby","onServerConnected receivedDetId =" + receivedDetId);
        Log.e("Nearby","onServerConnected isNearbySyncEnabled =" + isWifiSyncEnabled);
        if (isWifiSyncEnabled) {
            switch (typeSync) {
                case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                    Log.e("Nearby","TYPE_SYNC_CREATE_DETAIL nearbyConnection.send(detail)");
                    Payload payload = Payload.fromBytes(getMessageBytes(String.valueOf(receivedDetId)));
                    Util.newActionLog("Send Payload Create Order After Connect",Util.longToInt(payload.getId()),
                            "isMainDevice = " + isMainDevice + " id = " + receivedDetId, -1, sessionId);
                    nearbyConnection.send(payload);
                    Log.e("Nearby","BEFORE receivedDetId =" + receivedDetId);
                    // Moves past the id just used for the sent order, so numbering in
                    // loadNeedSyncEls continues after it.
                    receivedDetId++;
                    Log.e("Nearby","AFTER receivedDetId =" + receivedDetId);
                    break;
                case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                    Log.e("Nearby","TYPE_SYNC_EDIT_DETAIL nearbyConnection.send(detail)");
                    payload = Payload.fromBytes(getMessageBytes());
                    Util.newActionLog("Send Payload Edit Order After Connect",Util.longToInt(payload.getId()),
                            "isMainDevice = " + isMainDevice, -1, sessionId);
                    nearbyConnection.send(payload);
                    break;
                case ConstantsValues.TYPE_SYNC_CACHE:
                    Log.e("Nearby","TYPE_SYNC_CACHE");
                    Util.newActionLog("After connected loading sync elements and send next",
                            -1, "isMainDevice = " + isMainDevice + " id = " + receivedDetId, -1, sessionId);
                    loadNeedSyncEls();
                    isBasicElement = false;
                    if (hasNext()) {
                        sendNextElement();
                    } else {
                        onDestroy();
                    }
                    break;
            }
        }
        // A full-database session calls sendDB whether or not nearby sync is enabled; the
        // handshake is sent only when it is off.
        if (typeSync == ConstantsValues.TYPE_SYNC_FULL_DB) {
            sendDB();
        } else if ((typeSync == ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL) && !isWifiSyncEnabled) {
            sendHandShake();
        }
    }

    /**
     * Expects a parcelled SyncElement whose message is an integer; Integer.valueOf throws
     * otherwise. Only the non-main device uses the value: the first id seeds receivedDetId, and
     * each later call adds one instead of using the received value, e.g. 57 and then any id gives
     * 57, then 58.
     */
    private void parseId(byte[] receivedBytes) {
        SyncElement syncElement = ParcelableUtil.toParcelable(receivedBytes, SyncElement.CREATOR);
        Log.e(TAG, "handleData syncType =" + syncElement.syncType);
        int detId = Integer.valueOf(syncElement.message);
        if (!isMainDevice) {
            if (receivedDetId == 0) receivedDetId = detId;
            else receivedDetId++;
        }
    }
}
