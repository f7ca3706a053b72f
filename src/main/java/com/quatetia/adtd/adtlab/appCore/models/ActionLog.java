/*
 * Holds one log record: an id, a type string, the id of the element it concerns, a message, a
 * millisecond timestamp, an isAdminAction int and a sync session id, next to a large set of fixed
 * label strings. Records pass between Android components as Parcels, with writeToParcel and
 * readFromParcel keeping one field order. compareTo sorts records by timestamp alone. toString
 * renders the timestamp as a readable date for logging, and getTypeString turns an integer sync
 * type code from ConstantsValues into its constant's name for display.
 */
package com.quatetia.adtd.adtlab.appCore.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatetia.adtd.adtlab.appCore.ConstantsValues;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ActionLog implements Parcelable, Comparable<ActionLog> {

    /**
     * Fixed label strings; nothing in this class reads them. String.equals is case-sensitive, so
     * code comparing against them must match the exact text, casing and spacing included.
     */
    public static final String ACTION_LOGIN = "Login";

    public static final String ACTION_EMAIL_CHANGED = "Email changed";
    public static final String ACTION_PASSWORD_CHANGED = "Password changed";

    /**
     * Order labels mix past-tense forms such as "Added order" with noun phrases such as "Order in
     * debt" or "Print orders", so no single prefix covers the group.
     */
    public static final String ACTION_ADD_ORDER = "Added order";
    public static final String ACTION_EDIT_ORDER = "Edited order";
    /**
     * Related labels differ in case, "Edited TEMP order" here against "Added temp order" below, so
     * a case-sensitive search for one spelling will not find the other.
     */
    public static final String ACTION_EDIT_TEMP_ORDER = "Edited TEMP order";
    public static final String ACTION_DELETE_ORDER = "Deleted order";
    public static final String ACTION_ADD_TEMP_ORDER = "Added temp order";
    public static final String ACTION_ORDER_FULL_PAID = "Order full paid";
    public static final String ACTION_ORDER_IN_DEBT = "Order in debt";
    public static final String ACTION_ORDER_PREPAID_EXPENSE = "Order prepaid expense";
    public static final String ACTION_ORDERS_COMBINE = "Combine orders";
    public static final String ACTION_ORDERS_DECOMPOSE = "Decompose orders";
    public static final String ACTION_ORDER_PRINT = "Print orders";
    public static final String ACTION_CHANGE_ORDER_PRICE = "Changed order price";
    public static final String ACTION_PAYMENT_TECHNICIAN = "Order technician payment";
    /**
     * Unlike its neighbours this name has no ACTION_ prefix, though its text is a plain label like
     * theirs.
     */
    public static final String ORDER_WAS_UPDATED = "Order was updated";

    /**
     * From here the labels come in add, edit and delete triples per kind of item, each beginning
     * with a past-tense verb, e.g. "Added new doctor", "Edited doctor", "Deleted doctor".
     */
    public static final String ACTION_ADD_ELEMENT_PROSTHESIS = "Added new element prosthesis";
    public static final String ACTION_EDIT_ELEMENT_PROSTHESIS = "Edited element prosthesis";
    public static final String ACTION_DELETE_ELEMENT_PROSTHESIS = "Deleted element prosthesis";

    public static final String ACTION_ADD_TYPE_PROSTHESIS = "Added new type prosthesis";
    public static final String ACTION_EDIT_TYPE_PROSTHESIS = "Edited type prosthesis";
    public static final String ACTION_DELETE_TYPE_PROSTHESIS = "Deleted type prosthesis";

    public static final String ACTION_ADD_DOCTOR = "Added new doctor";
    public static final String ACTION_EDIT_DOCTOR = "Edited doctor";
    public static final String ACTION_DELETE_DOCTOR = "Deleted doctor";

    public static final String ACTION_ADD_RISE_ELEMENT = "Added new rise element";
    public static final String ACTION_EDIT_RISE_ELEMENT = "Edited rise element";
    public static final String ACTION_DELETE_RISE_ELEMENT = "Deleted rise element";

    /**
     * The doctor-price and technician-price triples differ only by the word doctor or technician,
     * so matching must keep that word.
     */
    public static final String ACTION_ADD_DOCTOR_PRICE = "Added new doctor price";
    public static final String ACTION_EDIT_DOCTOR_PRICE = "Edited doctor price";
    public static final String ACTION_DELETE_DOCTOR_PRICE = "Deleted doctor price";

    public static final String ACTION_ADD_TECHNICIAN = "Added new technician";
    public static final String ACTION_EDIT_TECHNICIAN = "Edited technician";
    public static final String ACTION_DELETE_TECHNICIAN = "Deleted technician";

    public static final String ACTION_ADD_TECHNICIAN_PRICE = "Added new technician price";
    public static final String ACTION_EDIT_TECHNICIAN_PRICE = "Edited technician price";
    public static final String ACTION_DELETE_TECHNICIAN_PRICE = "Deleted technician price";

    public static final String ACTION_ADD_CAST = "Added new cast";
    public static final String ACTION_EDIT_CAST = "Edited cast";
    public static final String ACTION_DELETE_CAST = "Deleted cast";

    /**
     * The texts write "cad-cam" in lower case with a hyphen, while the constant names use CAD_CAM.
     */
    public static final String ACTION_ADD_CAD_CAM = "Added new cad-cam";
    public static final String ACTION_EDIT_CAD_CAM = "Edited cad-cam";
    public static final String ACTION_DELETE_CAD_CAM = "Deleted cad-cam";

    /**
     * Notes drop the word "new" used by most other add labels: "Added note", not "Added new note".
     */
    public static final String ACTION_ADD_NOTE = "Added note";
    public static final String ACTION_EDIT_NOTE = "Edited note";
    public static final String ACTION_DELETE_NOTE = "Deleted note";

    public static final String ACTION_DB_IMPORTED = "DB imported";

    public static final String ACTION_SAVED_DB_BACKUP_COPY = "Saved DB backup copy";

    /**
     * The text spells NeedSyncElement as one camel-cased word, unlike the spaced words in
     * DELETE_NEED_SYNC_ELEMENT and LOADING_NEED_SYNC_ELEMENTS.
     */
    public static final String ACTION_ADD_NEED_SYNC_ELEMENT = "Added new NeedSyncElement";


    /**
     * Sits above the sync marker comment but uses the same Nearby wording; its text mixes
     * upper-case words with mixed-case ones.
     */
    public static final String NEARBY_MULTIPLE_PAYMENT_TASK = "Nearby MULTIPLE PAYMENT TASK for TECHNICIAN";
    //---NearbySync processes---
    public static final String ACTION_NEARBY_SYNC_TASK_STARTED = "NearbySyncTask started";
    /**
     * Most sync labels here drop the ACTION_ prefix; only the task-start, enabled and disabled
     * labels keep it.
     */
    public static final String SET_NEARBY_SYNC_RUNNING = "Set Nearby sync running";
    public static final String LOADING_NEED_SYNC_ELEMENTS = "Loading Need Sync Elements";
    public static final String LOADED_ELEMENTS_FOR_SYNC = "Loaded elements for sync";
    public static final String LOADED_ORDERS_FOR_SYNC = "Loaded orders for sync";
    public static final String NEARBY_START_DISCOVERING = "Nearby Start Discovering";
    public static final String NEARBY_START_ADVERTISING = "Nearby Start Advertising";
    public static final String NEARBY_DISCOVERY_STARTED = "Nearby Discovery Started";
    /**
     * Casing of failure words varies: discovery uses "FAILED", while advertising and connection
     * use "Failed", so a log search for one spelling misses the other.
     */
    public static final String NEARBY_DISCOVERY_FAILED = "Nearby Discovery FAILED";
    public static final String NEARBY_ADVERTISING_STARTED = "Nearby Advertising Started";
    public static final String NEARBY_ADVERTISING_FAILED = "Nearby Advertising Failed";
    public static final String NEARBY_ENDPOINT_FOUND = "Nearby Endpoint Found";
    public static final String NEARBY_ENDPOINT_LOST = "Nearby Endpoint LOST";
    public static final String NEARBY_CONNECTED_TO_ENDPOINT = "Nearby Connected to endpoint";
    public static final String NEARBY_DISCONNECTED_FROM_ENDPOINT = "Nearby Disconnected from endpoint";
    public static final String NEARBY_HANDLE_DATA = "Nearby HANDLE DATA";
    public static final String NEARBY_FILE_RECEIVED = "Nearby FILE RECEIVED";
    public static final String SEND_FILE_NAME = "Send File Name";
    public static final String NEARBY_START_DISCOVERY_TIMER_TASK = "Nearby Start Discovery Timer Task";
    public static final String NEARBY_STOP_DISCOVERING = "Nearby Stop Discovering";
    public static final String NEARBY_STOP_ADVERTISING = "Nearby Stop Advertising";
    /**
     * Text and name differ: the text drops "On" and is all upper case.
     */
    public static final String ON_SERVER_CONNECTED = "SERVER CONNECTED";
    public static final String NEARBY_ACCEPT_CONNECTION = "Nearby Accept Connection";
    public static final String SEND_HANDSHAKE = "Send Handshake";
    public static final String NEARBY_PAYLOAD_RECEIVED = "Nearby Payload RECEIVED";
    public static final String NEARBY_PAYLOAD_SENT_SUCCESS = "Nearby Payload Sent SUCCESS";
    public static final String NEARBY_PAYLOAD_SENT_FAILURE = "Nearby Payload Sent FAILURE";
    public static final String NEARBY_PAYLOAD_SENT_SUCCESS_TRANSFER_UPDATE = "Nearby Payload Sent SUCCESS TRANSFER UPDATE";
    public static final String AFTER_CONNECTED_JOB = "After connected loading sync elements and send next";
    public static final String SEND_ELEMENT = "Send Element";
    /**
     * Names say DETAIL while the texts say "Order ... After Connect", so the text, not the name,
     * is what shows wherever the value is printed.
     */
    public static final String SEND_PAYLOAD_CREATE_DETAIL = "Send Payload Create Order After Connect";
    public static final String SEND_PAYLOAD_EDIT_DETAIL = "Send Payload Edit Order After Connect";
    public static final String NEARBY_SEND_PAYLOAD_WITH_NEXT_ID = "Nearby Send Payload With next id";
    public static final String SEND_SIGNAL_REVERSE_SYNC = "Send Signal Reverse Sync";
    public static final String DELETE_NEED_SYNC_ELEMENT = "Delete Need Sync Element";
    public static final String BASIC_ELEMENT_DELIVERED = "Basic Element Delivered";
    public static final String ON_CONFIRM_MESSAGE_RECEIVED = "On Confirm Message Received";
    public static final String NEARBY_ON_CONNECTION_INITIATED = "Nearby On Connection Initiated";
    public static final String NEARBY_ON_ENDPOINT_DISCOVERED = "Nearby On Endpoint Discovered";
    public static final String NEARBY_ON_CONNECTION_RESULT = "Nearby On Connection Result";
    public static final String NEARBY_ON_ENDPOINT_CONNECTED = "Nearby On Endpoint Connected";
    public static final String ON_DESTROY_NEARBY_TASK = "OnDestroy Nearby Sync Task";
    public static final String TRY_LATER_NEARBY_TASK = "Try Later Nearby Sync Task";
    /**
     * The text ends in "Reenable", not the "REENABLED" form of the name.
     */
    public static final String NEARBY_BLUETOOTH_REENABLED = "Nearby Bluetooth Reenable";
    public static final String ACTION_NEARBY_SYNC_ENABLED = "Nearby sync enabled";
    public static final String ACTION_NEARBY_SYNC_DISABLED = "Nearby sync disabled";
    public static final String NEARBY_ADDED_PAYLOAD_FILENAME = "Nearby Added payload filename";
    public static final String SEND_SIGNAL_ALL_ELEMENT_DELIVERED = "Send Signal All Elements Delivered";
    public static final String NEARBY_DB_RECEIVED = "Nearby DB RECEIVED";
    /**
     * Name and text differ: NEARBY_CONNECT_TO_ENDPOINT reads "Nearby Connection Request Sent", so
     * searching logged text for the name's words finds nothing.
     */
    public static final String NEARBY_CONNECT_TO_ENDPOINT = "Nearby Connection Request Sent";
    public static final String NEARBY_CONNECTION_FAILED = "Nearby Connection Failed";
    public static final String NEARBY_DATA_RECEIVED = "Nearby DATA RECEIVED";
    /**
     * Job-after labels pair a success and a failure text for sending, create order, edit order and
     * DB; the handshake has only a success label and cache sync only a failure label.
     */
    public static final String JOB_AFTER_SUCCESS_SENDING = "Job After Success sending";
    public static final String JOB_AFTER_FAILED_SENDING = "Job After Failed sending";
    public static final String JOB_AFTER_SUCCESS_SENDING_HANDSHAKE = "Job After Success sending HandShake";
    public static final String JOB_AFTER_SUCCESS_SENDING_CREATE_ORDER = "Job After Success sending Create order";
    public static final String JOB_AFTER_FAILED_CREATE_ORDER = "Job After Failed CREATE ORDER";
    public static final String JOB_AFTER_SUCCESS_SENDING_EDIT_ORDER = "Job After Success sending Edit order";
    public static final String JOB_AFTER_FAILED_EDIT_ORDER = "Job After Failed EDIT ORDER";
    public static final String JOB_AFTER_FAILED_CACHE_SYNC = "Job After Failed CACHE_SYNC";
    public static final String JOB_AFTER_SUCCESS_SENDING_DB = "Job After Success sending DB";
    public static final String JOB_AFTER_FAILED_SENDING_DB = "Job After Failed sending DB";
    public static final String NEARBY_CONNECTION_CLIENT_CREATED = "Nearby connection Client Created";
    public static final String FINISH_CONNECTION = "Finish Connection";
    public static final String NEARBY_ACCEPT_CONNECTION_FAILED = "Nearby Accept Connection FAILED";
    /**
     * The only label phrased as a method starting rather than as an event.
     */
    public static final String UPGRADE_DATA = "Upgrade data method started";

    /**
     * Record id; stays 0 after the no-argument constructor until assigned.
     */
    public int _id;
    /**
     * May be null; toString then prints it as type='null'.
     */
    public String type;
    /**
     * Id of the element the record refers to, kept apart from this record's own _id.
     */
    public int elementId;
    public String message;
    /**
     * Epoch milliseconds: toString wraps it in java.util.Date and compareTo orders records by it.
     */
    public long date;
    /**
     * Kept as an int rather than a boolean and written with writeInt; toString prints the raw
     * number.
     */
    public int isAdminAction;
    public int syncSessionId;

    /**
     * Leaves every int and long at 0 and both strings null; callers fill the public fields
     * directly.
     */
    public ActionLog() {
    }

    /**
     * Assigns each argument as given, with no range or null checks.
     */
    public ActionLog(int id, String type, int elementId, String message, long date, int isAdminAction, int syncSessionId) {
        this._id = id;
        this.type = type;
        this.elementId = elementId;
        this.message = message;
        this.date = date;
        this.isAdminAction = isAdminAction;
        this.syncSessionId = syncSessionId;
    }

    /**
     * Reached only through CREATOR, which the Parcel framework calls when unmarshalling.
     */
    private ActionLog(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcelable requires this public static CREATOR field; without it, reading an ActionLog back
     * from a Parcel or Bundle fails at runtime.
     */
    public static final Creator<ActionLog> CREATOR = new Creator<ActionLog>() {
        @Override
        public ActionLog createFromParcel(Parcel in) {
            return new ActionLog(in);
        }

        @Override
        public ActionLog[] newArray(int size) {
            // Returns an array of nulls of the given length for the framework to fill.
            return new ActionLog[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the CONTENTS_FILE_DESCRIPTOR flag is not set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire order: readFromParcel must read int, String, int, String,
        // long, int, int in this same sequence, or each later field is read from the wrong bytes.
        dest.writeInt(this._id);
        dest.writeString(this.type);
        dest.writeInt(this.elementId);
        dest.writeString(this.message);
        dest.writeLong(this.date);
        dest.writeInt(this.isAdminAction);
        dest.writeInt(this.syncSessionId);
    }

    /**
     * Public so an existing instance can be refilled; it overwrites all seven fields and advances
     * the Parcel past exactly what writeToParcel wrote.
     */
    public void readFromParcel(Parcel source) {
        this._id = source.readInt();
        this.type = source.readString();
        this.elementId = source.readInt();
        this.message = source.readString();
        this.date = source.readLong();
        this.isAdminAction = source.readInt();
        this.syncSessionId = source.readInt();
    }

    @Override
    public String toString() {
        // Built per call because SimpleDateFormat is not thread-safe; it uses the default locale
        // and time zone, so the month name and hour follow device settings. The pattern gives a
        // two-digit day, abbreviated month, four-digit year and 24-hour time.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        // Ends with a newline, so a List of records printed through its own toString shows each
        // record on its own line.
        return "ActionLog{" +
                "date=" + format.format(new Date(date)) +
                ", _id=" + _id +
                ", type='" + type + '\'' +
                ", elementId=" + elementId +
                ", message='" + message + '\'' +
                ", isAdminAction=" + isAdminAction +
                ", syncSessionId=" + syncSessionId +
                "}\n";
    }

    @Override
    public int compareTo(ActionLog another) {
        // Subtracts in long and returns only the sign; casting the difference to int would fail
        // for gaps like 4294967296 ms, which becomes 0 and would make two different dates equal.
        // Records with the same date compare as 0 even when other fields differ, so a TreeSet or
        // TreeMap keyed by ActionLog keeps only one of them.
        long res = date - another.date;
        if (res == 0) return 0;
        return res > 0 ? 1 : -1;
    }

    /**
     * Maps a ConstantsValues sync type code to the text of its constant's name. Java requires case
     * labels to be distinct compile-time constants, so two of those codes sharing a value fails
     * compilation rather than mapping ambiguously.
     */
    public static String getTypeString(int type) {
        String res;
        switch (type) {
            case ConstantsValues.TYPE_SYNC_CREATE_DETAIL:
                res = "TYPE_SYNC_CREATE_DETAIL";
                break;
            case ConstantsValues.TYPE_SYNC_EDIT_DETAIL:
                res = "TYPE_SYNC_EDIT_DETAIL";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_DETAIL:
                res = "TYPE_SYNC_DELETE_DETAIL";
                break;
            case ConstantsValues.TYPE_SYNC_PAYMENT:
                res = "TYPE_SYNC_PAYMENT";
                break;
            case ConstantsValues.TYPE_SYNC_COMBINE:
                res = "TYPE_SYNC_COMBINE";
                break;
            case ConstantsValues.TYPE_SYNC_CHANGE_PRICE:
                res = "TYPE_SYNC_CHANGE_PRICE";
                break;
            case ConstantsValues.TYPE_SYNC_TYPE_PROSTHESIS:
                res = "TYPE_SYNC_TYPE_PROSTHESIS";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TYPE_PROSTHESIS:
                res = "TYPE_SYNC_DELETE_TYPE_PROSTHESIS";
                break;
            case ConstantsValues.TYPE_SYNC_CAD_CAM:
                res = "TYPE_SYNC_CAD_CAM";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAD_CAM:
                res = "TYPE_SYNC_DELETE_CAD_CAM";
                break;
            case ConstantsValues.TYPE_SYNC_CAST:
                res = "TYPE_SYNC_CAST";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_CAST:
                res = "TYPE_SYNC_DELETE_CAST";
                break;
            case ConstantsValues.TYPE_SYNC_DOCTOR:
                res = "TYPE_SYNC_DOCTOR";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_DOCTOR:
                res = "TYPE_SYNC_DELETE_DOCTOR";
                break;
            case ConstantsValues.TYPE_SYNC_EL_PROSTHESIS:
                res = "TYPE_SYNC_EL_PROSTHESIS";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_EL_PROSTHESIS:
                res = "TYPE_SYNC_DELETE_EL_PROSTHESIS";
                break;
            // Cases are grouped by kind, not numeric order; the switch matches by value, so their
            // order does not affect results.
            case ConstantsValues.TYPE_SYNC_FULL_DB:
                res = "TYPE_SYNC_FULL_DB";
                break;
            case ConstantsValues.TYPE_SYNC_PRICE:
                res = "TYPE_SYNC_PRICE";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE:
                res = "TYPE_SYNC_DELETE_PRICE";
                break;
            case ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN:
                res = "TYPE_SYNC_PRICE_FOR_TECHNICIAN";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN:
                res = "TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN";
                break;
            case ConstantsValues.TYPE_SYNC_RISE_ELEMENT:
                res = "TYPE_SYNC_RISE_ELEMENT";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT:
                res = "TYPE_SYNC_DELETE_RISE_ELEMENT";
                break;
            case ConstantsValues.TYPE_SYNC_TECHNICIAN:
                res = "TYPE_SYNC_TECHNICIAN";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_TECHNICIAN:
                res = "TYPE_SYNC_DELETE_TECHNICIAN";
                break;
            // Handshake, confirmation, reverse and file-name codes sit among the data codes, so
            // this method names control codes as well.
            case ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL:
                res = "TYPE_SYNC_HANDSHAKE_PROPOSAL";
                break;
            case ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD:
                res = "TYPE_SYNC_CHANGE_PASSWORD";
                break;
            case ConstantsValues.TYPE_SYNC_IMAGE:
                res = "TYPE_SYNC_IMAGE";
                break;
            case ConstantsValues.TYPE_SYNC_RECORD:
                res = "TYPE_SYNC_RECORD";
                break;
            case ConstantsValues.TYPE_SYNC_DECOMPOSE:
                res = "TYPE_SYNC_DECOMPOSE";
                break;
            // The only case whose constant lacks the TYPE_SYNC_ prefix; its returned name keeps
            // that spelling exactly.
            case ConstantsValues.All_ELEMENTS_DELIVERED:
                res = "All_ELEMENTS_DELIVERED";
                break;
            case ConstantsValues.TYPE_SYNC_MULTIPLE_PAYMENT:
                res = "TYPE_SYNC_MULTIPLE_PAYMENT";
                break;
            case ConstantsValues.TYPE_SYNC_CHANGE_LOGIN:
                res = "TYPE_SYNC_CHANGE_LOGIN";
                break;
            case ConstantsValues.TYPE_SYNC_FILE_NAME:
                res = "TYPE_SYNC_FILE_NAME";
                break;
            case ConstantsValues.TYPE_SYNC_CONFIRM_MESSAGE:
                res = "TYPE_SYNC_CONFIRM_MESSAGE";
                break;
            case ConstantsValues.TYPE_SYNC_REVERSE:
                res = "TYPE_SYNC_REVERSE";
                break;
            case ConstantsValues.TYPE_SYNC_CREATE_NOTE:
                res = "TYPE_SYNC_CREATE_NOTE";
                break;
            case ConstantsValues.TYPE_SYNC_EDIT_NOTE:
                res = "TYPE_SYNC_EDIT_NOTE";
                break;
            case ConstantsValues.TYPE_SYNC_DELETE_NOTE:
                res = "TYPE_SYNC_DELETE_NOTE";
                break;
            // Also returned for negative or otherwise unlisted values, so this text cannot tell an
            // unmapped new code from an invalid one.
            default:
                res = "TYPE_SYNC_UNKNOWN";
                break;
        }
        return res;
    }
}
