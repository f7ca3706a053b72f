/*
 * Decodes payloads received over a Nearby Connections link, applies them to the local database and
 * preferences, and answers most of them with a confirmation message. A byte payload is unpacked
 * into a SyncElement, and its syncType picks one branch of the switch in the byte-array
 * handleData. Most branches pass the carried model or message string to a domain helper or to
 * SyncHelper, then call sendConfirmation. State shared between calls lives in the passed
 * NearbyConnection (isNearbySyncEnabled, filePayloadFilenames, nearbySync) and in
 * SharedPreferenceHelper. Incoming confirmations go back to the connection, and the end-of-batch
 * message decides whether a server starts a reverse sync or resets to advertising.
 */
package com.quatetia.adtd.adtlab.appCore.nearby_sync;

import com.google.android.gms.nearby.connection.Payload;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.ChangeLoginHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.ChangePasswordHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.CombineDetailsHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.MultTechPaymentHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.PaymentHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncChangePriceHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.SyncDeleteOrdersHelper;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.UpdateDetailHelper;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ActionLog;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.ParcelableUtil;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class NearbySyncHelper {
    public static final String TAG = "Nearby";


    /**
     * Public entry point for a handshake payload. Only BYTES payloads are decoded; any other
     * payload type is ignored without a reply.
     */
    public static void handleHandShake(Payload payload) {
        if (payload.getType() == Payload.Type.BYTES) {
            byte[] receivedBytes = payload
                    .asBytes();
            SyncElement syncElement = ParcelableUtil.toParcelable(receivedBytes, SyncElement.CREATOR);
            handleHandShake(syncElement);
        }
    }

    /**
     * Builds the local server name from a string resource, ConstantsValues.getLocalServerName()
     * and the numeric id sent in message, stores it, then turns Nearby sync on in preferences. For
     * example, message "3" gives a name ending in "3". Integer.valueOf throws if message is null
     * or not a decimal integer, so the sender must put a plain number there.
     */
    private static void handleHandShake(SyncElement syncElement) {
        int serverId = Integer.valueOf(syncElement.message);
        String serverName = AppDTLab.Companion.getContext().getString(R.string.nearby_service_id)
                + ConstantsValues.getLocalServerName()
                + serverId;
        SharedPreferenceHelper.setLocalServerName(AppDTLab.Companion.getContext(), serverName);
        SharedPreferenceHelper.setNearbySyncEnabled(true);
    }

    /**
     * Dispatches on payload type: bytes go to the SyncElement switch and files go to the File
     * overload. Other payload types, such as STREAM, match no case and are dropped.
     */
    static void handleData(Payload payload, NearbyConnection nearbyConnection) {
        Log.d(TAG, "handleData(payload)");

        switch (payload.getType()) {
            case Payload.Type.BYTES:
                byte[] receivedBytes = payload.asBytes();
                handleData(receivedBytes, nearbyConnection);
                break;
            case Payload.Type.FILE:
                Payload.File file = payload
                        .asFile();
                try {
                    // This dereferences asParcelFileDescriptor(). If that returns null, the
                    // NullPointerException is caught and printed, and the file step is skipped.
                    file.asParcelFileDescriptor().getFileDescriptor();
                    handleData(file.asJavaFile());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private static void handleData(byte[] receivedBytes, NearbyConnection nearbyConnection) {
        SyncElement receivedObject = ParcelableUtil.toParcelable(receivedBytes, SyncElement.CREATOR);
        int syncType = receivedObject.syncType;
        // Every decoded message is written to the action log before dispatch, with -1 in the
        // numeric slots. A syncType that matches no case below still leaves this trace, but it
        // gets no confirmation.
        Util.newActionLog("Nearby HANDLE DATA", -1, "message = "
                + receivedObject.message + " TYPE SYNC = " + ActionLog.getTypeString(syncType), -1, -1);

        Log.e(TAG, "handleData(): message = "
                + receivedObject.message
                + " TYPE SYNC = "
                + ActionLog.getTypeString(syncType));
        // message serves two roles. It is the whole payload for the string-based cases (password,
        // login, price change, combine, decompose, delete, payment). For entity cases whose object
        // arrives without an _id, it is the id used for a local lookup.
        String response = receivedObject.message;
        switch (syncType) {
            // new detail
            case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                Detail createdDetail = receivedObject.detail;
                if (createdDetail != null) {

                    Log.d(TAG, "Read from the stream: Created Detail = " + createdDetail);
                    // The confirmation carries the _id of the detail as stored. On the main device
                    // this can be the id of an existing local order or of a newly created one
                    // rather than the sender's. Unlike the edit case, a null detail gets no reply
                    // here.
                    sendConfirmation(nearbyConnection, syncType, handleDetail(createdDetail)._id);

                } else {
                    Log.d(TAG, "DETAIL The nulls! The nulls!");
                }
                break;
            // updated detail
            case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                Detail updatedDetail = receivedObject.detail;
                // The reply stays "-1" when no detail arrived or updateDetail returned null after
                // an error; otherwise it is the stored detail's _id.
                String message = "-1";
                if (updatedDetail != null) {
                    // The incoming copy is marked as already synced (needSync 0) and given the
                    // default detail type before it is merged. updateDetail may set needSync back
                    // to 1 when the local payment state has to be pushed back.
                    updatedDetail.needSync = 0;
                    updatedDetail.typeDetail = ConstantsValues.DEFAULT_DETAIL;
                    Log.d(TAG, "Read from the stream: Updated Detail = " + updatedDetail.toString());
                    Detail updatedDetailResult = updateDetail(updatedDetail);
                    if (updatedDetailResult != null) {
                        message = updatedDetailResult._id;
                    }
                    sendConfirmation(nearbyConnection, syncType, message);
                } else {
                    sendConfirmation(nearbyConnection, syncType, message);
                    Log.d(TAG, "DETAIL The nulls! The nulls!");
                }
                break;
            // handshake
            case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                // Each string-based case follows the same rule: a non-null message is passed to
                // its helper and answered with "0"; a null message is answered with "1" and the
                // helper is not called.
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    handleHandShake(receivedObject);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                }
                break;
            // password change
            case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    ChangePasswordHelper.syncChangePassword(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");

                }
                break;

            // login change
            case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    ChangeLoginHelper.changeLogin(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                }
                break;

            // price change
            case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    SyncChangePriceHelper.syncChangePrice(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");

                }
                break;

            // combined details
            case ConstantsValues.TYPE_SYNC_COMBINE:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    CombineDetailsHelper.syncCombine(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                }
                break;

            // decomposed details
            case ConstantsValues.TYPE_SYNC_DECOMPOSE:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    CombineDetailsHelper.syncDecompose(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                }
                break;

            // deleted orders
            case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    SyncDeleteOrdersHelper.syncDelete(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                }
                break;

            // payment
            case ConstantsValues.TYPE_SYNC_PAYMENT:
                if (response != null) {
                    Log.d(TAG, "Read from the stream: message =" + response);
                    PaymentHelper.payment(response);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                }
                break;

            // payment for several technicians
            case ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT:
                // This case has no null check: the message goes straight to MultTechPaymentHelper,
                // and "0" is sent whenever payment returns normally.
                MultTechPaymentHelper.payment(response);
                sendConfirmation(nearbyConnection, syncType, "0");
                break;

            // rise element
            case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
            // Add/edit and delete share one branch, and syncType tells SyncHelper which action to
            // take. When the received element has no _id, it is replaced by the local row found by
            // the id in message, so a delete may carry only an id. The same fallback is used for
            // prices, technician prices, prosthesis elements and prosthesis types.
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                RiseElement riseElement = receivedObject.riseElement;
                if (riseElement != null) {
                    Log.d(TAG, "Read from the stream: RiseElementSync =" + riseElement);
                    if (riseElement._id == null) {
                        riseElement = RiseElementsDataSource.getInstance()
                                .getRiseElementById(receivedObject.message);
                    }
                    new SyncHelper().handleRiseElement(riseElement, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "RiseElementSync The nulls! The nulls!");
                }
                break;

            // note
            case ConstantsValues.TYPE_SYNC_CREATE_NOTE:
            // Notes, and below them CAD/CAM, cast, technician and doctor elements, are passed to
            // SyncHelper exactly as received, with no id lookup.
            case ConstantsValues.TYPE_SYNC_EDIT_NOTE:
            case ConstantsValues.TYPE_SYNC_DELETE_NOTE:
                Note note = receivedObject.note;

                if (note != null) {
                    Log.d(TAG, "Read from the stream: Note =" + note);
                    new SyncHelper().handleNote(note, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "Note The nulls! The nulls!");
                }
                break;

            // price
            case ConstantsValues.TYPE_SYNC_PRICE:
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                Price price = receivedObject.price;
                if (price != null) {
                    Log.d(TAG, "Read from the stream: Price =" + price);
                    if (price._id == null) {
                        price = PricesDataSource.getInstance().getPriceById(receivedObject.message);
                    }
                    new SyncHelper().handlePrice(price, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "Price The nulls! The nulls!");
                }
                break;
            // price for technician
            case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                PriceForTechnician priceForTechnician = receivedObject.priceForTechnician;
                if (priceForTechnician != null) {
                    // Here the lookup runs before the log line, so the log shows the reloaded
                    // object rather than the received one.
                    if (priceForTechnician._id == null) {
                        priceForTechnician = PricesForTechniciansDataSource.getInstance()
                                .getPriceById(receivedObject.message);
                    }
                    Log.d(TAG, "Read from the stream: Price =" + priceForTechnician);
                    new SyncHelper().handlePriceForTechnician(priceForTechnician, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "Price The nulls! The nulls!");
                }
                break;

            // element prosthesis
            case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                Log.d(TAG, "Read from the stream: syncElement =" + receivedObject);
                ElementProsthesis elementProsthesis = receivedObject.elementProsthesis;
                if (elementProsthesis != null) {
                    Log.d(TAG, "Read from the stream: ElementProsthesis =" + elementProsthesis);
                    if (elementProsthesis._id == null) {
                        elementProsthesis = ElementsProsthesisDataSource.getInstance()
                                .getElementProsthesisById(receivedObject.message);
                    }
                    new SyncHelper().handleElementProsthesis(elementProsthesis, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "ElementProsthesis The nulls! The nulls!");
                }
                break;

            // CAD/CAM
            case ConstantsValues.TYPE_SYNC_CAD_CAM:
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                CAD_CAM cadCam = receivedObject.cadCam;
                if (cadCam != null) {
                    Log.d(TAG, "Read from the stream: CAD_CAM =" + cadCam);
                    new SyncHelper().handleCadCam(cadCam, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "CAD_CAM The nulls! The nulls!");
                }
                break;

            // cast
            case ConstantsValues.TYPE_SYNC_CAST:
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                Cast cast = receivedObject.cast;
                if (cast != null) {
                    Log.d(TAG, "Read from the stream: Cast =" + cast);
                    new SyncHelper().handleCast(cast, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "Cast The nulls! The nulls!");
                }
                break;

            // technician
            case ConstantsValues.TYPE_SYNC_TECHNICIAN:
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                Technician technician = receivedObject.technician;
                if (technician != null) {
                    Log.d(TAG, "Read from the stream: Technician =" + technician);
                    new SyncHelper().handleTechnician(technician, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "Technician The nulls! The nulls!");
                }
                break;

            // doctor
            case ConstantsValues.TYPE_SYNC_DOCTOR:
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                Doctor doctor = receivedObject.doctor;
                Log.d(TAG, "Read from the stream: syncElement =" + receivedObject);
                if (doctor != null) {
                    Log.d(TAG, "Read from the stream: Doctor =" + doctor);
                    new SyncHelper().handleDoctor(doctor, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "Doctor The nulls! The nulls!");
                }
                break;

            // type prosthesis
            case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                TypeProsthesis typeProsthesis = receivedObject.typeProsthesis;
                if (typeProsthesis != null) {
                    Log.d(TAG, "Read from the stream: TypeProsthesis =" + typeProsthesis);
                    if (typeProsthesis._id == null) {
                        typeProsthesis = TypesProsthesisDataSource.getInstance().
                                getTypeProsthesisById(receivedObject.message);
                    }
                    new SyncHelper().handleTypeProsthesis(typeProsthesis, syncType);
                    sendConfirmation(nearbyConnection, syncType, "0");
                } else {
                    sendConfirmation(nearbyConnection, syncType, "1");
                    Log.d(TAG, "TypeProsthesis The nulls! The nulls!");
                }
                break;

            // all elements delivered
            case ConstantsValues.All_ELEMENTS_DELIVERED:
                Log.e(TAG, "All_ELEMENTS_DELIVERED message Received");
                if (nearbyConnection.isNearbySyncEnabled) {
                    if (nearbyConnection instanceof NearbyConnectionClient) {
                        nearbyConnection.playSignalEndSync();
                        ((NearbyConnectionClient) nearbyConnection).onDestroy();
                    } else if (nearbyConnection instanceof NearbyConnectionServer) {
                        // Local changes are still pending, so the server becomes the sender. The
                        // NearbySync singleton is switched to reverse mode only when it is not
                        // already running, is linked to this connection in both directions, and
                        // sends the proposal.
                        if (NeedSyncChecker.needSync()) {

                            NearbySync nearbySync = NearbySync.getInstance();
                            if (!nearbySync.isNearbySyncRunning()) {
                                nearbySync.withTypeSync(ConstantsValues.TYPE_SYNC_REVERSE);
                                nearbyConnection.nearbySync = nearbySync;
                                nearbySync.setNearbyConnection(nearbyConnection);

                                nearbySync.sendReverseSyncProposal();
                            }
                        } else {
                            // Nothing is left to send. The scheduled job is cancelled, endpoints
                            // are dropped and stopped, and advertising restarts last so the server
                            // can be found by the next client only after the old session is
                            // cleared.
                            Log.e(TAG, "Cancel Connection");
                            ScheduleNearbySyncUtil.cancelScheduledJob();
                            nearbyConnection.playSignalEndSync();
                            nearbyConnection.disconnectFromAllEndpoints();
                            nearbyConnection.stopAllEndpoints();
                            ((NearbyConnectionServer) nearbyConnection).startAdvertising();
                        }
                    }
                } else {
                    nearbyConnection.isNearbySyncEnabled = true;
                    EventBus.getDefault().post(new SyncEvent(ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED));
                }
                break;

            // reverse sync proposal
            case ConstantsValues.TYPE_SYNC_REVERSE:
                Log.d(TAG, "Reverse Message =" + receivedObject.message);
                // A reverse proposal is only logged and acknowledged with "0"; the reverse pass
                // itself is driven by the server's NearbySync.
                sendConfirmation(nearbyConnection, syncType, "0");
                break;
            // confirmation
            case ConstantsValues.TYPE_SYNC_CONFIRM_MESSAGE:
                Log.d(TAG, "Confirm Message =" + receivedObject.message);
                // Confirmations are not confirmed back, which prevents an endless exchange of
                // replies. The whole element is passed on so the connection can read
                // confirmSyncType and the returned message.
                nearbyConnection.onConfirmMessageReceive(receivedObject);
                break;
            // file payload name
            case ConstantsValues.TYPE_SYNC_FILE_NAME:
                // The message has the form "payloadId:filename" and announces the name of a file
                // payload arriving separately under that id.
                String payloadFilenameMessage = receivedObject.message;
                Log.d(TAG, "payloadFilenameMessage =" + payloadFilenameMessage);
                addPayloadFilename(nearbyConnection, payloadFilenameMessage);
                sendConfirmation(nearbyConnection, syncType, "0");
                break;
        }
    }

    private static void handleData(File value) {
    }

    /**
     * Returns "Received_ADTDLocal.db_" followed by the current time as
     * year_month_day__hour_minute_second. The time uses the default locale and time zone, so two
     * calls within the same second give the same name.
     */
    public static String getDbPath() {
        return "Received_ADTDLocal.db_"
                + new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date());
    }

    /**
     * Stores a created detail as already synced. On the main device an order is matched by
     * dateCreated: if one exists, the incoming data overwrites it under the local _id; otherwise
     * createOrderSync inserts it and its returned object replaces the parameter. Other devices
     * insert the detail as received, keeping the sender's _id. getDetailByCreatingDate must return
     * an object with a null _id, not null, when nothing matches, or the check below throws.
     */
    private static Detail handleDetail(Detail detail) {
        Log.e(TAG, "handleDetail... ");
        detail.needSync = 0;
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        if (SharedPreferenceHelper.isMainDevice(AppDTLab.Companion.getContext())) {

            Detail existedDetail = detailsDataSource.getDetailByCreatingDate(detail.dateCreated);

            if (existedDetail._id != null) {
                Log.e(TAG, "handleDetail... order Existed " + existedDetail);
                Log.e(TAG, "handleDetail... order Received " + detail);
                detail._id = existedDetail._id;

                detailsDataSource.insertDetailSync(detail);
            } else {
                detail = detailsDataSource.createOrderSync(detail);
            }
        } else {
            detailsDataSource.insertDetailSync(detail);
        }
        return detail;
    }

    /**
     * Merges an edited detail into the local database and returns the stored result, or null if
     * any step throws. If the id is unknown locally, the detail is inserted as new. Otherwise full
     * payment and paid status are sticky: once either side has them, the merged detail keeps them.
     * If only the local copy had them, the detail is queued to sync back to the other device.
     */
    public static Detail updateDetail(Detail detail) {
        Log.e(TAG, "updateDetail... ");
        try {

            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            Detail dbDetail = detailsDataSource.getDetailById(detail._id);
            if (dbDetail._id == null) {
                // A missing local combined detail, including a combinedDetailId that matches no
                // row, makes the detail point to itself as its own combined id before it is
                // inserted.
                Detail combinedDetail = detailsDataSource.getDetailById(String.valueOf(detail.combinedDetailId));
                if (combinedDetail._id == null) {
                    detail.combinedDetailId = detail._id;
                }
                detailsDataSource.insertDetailSync(detail);
                return detail;
            } else {
                boolean needUpdateCourier = false;

                // Worked example: local fullPayment 1 and incoming 0. The outer test passes, the
                // inner test sees local 1 and a difference and sets needUpdateCourier, and the
                // incoming value is raised to 1. With incoming 1 and local 0, the value stays 1
                // and nothing is queued.
                if (detail.fullPayment == 1 || dbDetail.fullPayment == 1) {
                    if (dbDetail.fullPayment == 1
                            && detail.fullPayment != dbDetail.fullPayment) {
                        needUpdateCourier = true;
                    }
                    detail.fullPayment = 1;
                }

                if (detail.isStatusPayed()
                        || dbDetail.isStatusPayed()) {
                    // Since dbDetail is paid here, the inequality holds only when the incoming
                    // detail is not paid, which is the same one-sided case as for fullPayment.
                    if (dbDetail.isStatusPayed()
                            && detail.isStatusPayed()
                            != dbDetail.isStatusPayed()) {
                        needUpdateCourier = true;
                    }
                    detail.setStatus(Detail.STATUS_PAYED);
                }

                if (needUpdateCourier) {
                    // An edit is queued for this detail so the other device receives the payment
                    // state it lacks, and needSync is set on the copy that UpdateDetailHelper
                    // stores. Integer.valueOf needs a numeric _id; any other value throws and is
                    // caught below, so the method returns null.
                    SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_EDIT_DETAIL, ConstantsValues.MODE_SYNC_EDIT,
                            Integer.valueOf(detail._id), detail._id);
                    AppDTLab.Companion.setHaveSyncPossibility(true);
                    detail.needSync = 1;

                }
                return UpdateDetailHelper.updateDetail(detail);
            }
        } catch (Exception e) {
            Log.e(TAG, "updateDetail Error" + e);
        }
        return null;
    }

    /**
     * Splits at the first colon only. For example, "42:scan:1.stl" gives id 42 and name
     * "scan:1.stl". A message without a colon makes substring(0, -1) throw, and a non-numeric id
     * makes Long.valueOf throw. Both exceptions reach the caller uncaught.
     */
    private static void addPayloadFilename(NearbyConnection nearbyConnection, String payloadFilenameMessage) {
        int colonIndex = payloadFilenameMessage.indexOf(':');
        Long payloadId = Long.valueOf
                (payloadFilenameMessage.substring(0, colonIndex));
        String filename = payloadFilenameMessage.substring(colonIndex + 1);
        nearbyConnection.filePayloadFilenames.put(payloadId, filename);
        Log.d(TAG, "NEARBY_ADDED_PAYLOAD_FILENAME payloadId = " + payloadId + " filename = " + filename);
        Log.d(TAG, "nearbyConnection.filePayloadFilenames.put(payloadId, filename); SIZE ="
                + nearbyConnection.filePayloadFilenames.size());
    }

    /**
     * Every reply is a TYPE_SYNC_CONFIRM_MESSAGE element carrying the string result.
     * confirmSyncType echoes the type being answered so the other side can match the reply to what
     * it sent.
     */
    public static void sendConfirmation(NearbyConnection nearbyConnection, int syncType, String message) {
        SyncElement data = new SyncElement(0, ConstantsValues.TYPE_SYNC_CONFIRM_MESSAGE, null, message);
        data.confirmSyncType = syncType;
        Log.d(TAG, "SendConfirmation: SyncElement = " + data);
        nearbyConnection.send(Payload.fromBytes(ParcelableUtil.toByteArray(data)));
    }

}
