/*
 * Collects the app's shared constants as static fields: int codes for status messages, sync record
 * types, item kinds, actions and modes; string keys for preferences and extras; time spans; URI
 * fragments; and validation regexes. The only logic is getLocalServerName, which picks the demo or
 * full server name from FlavorsUtilKt.isDemoApp. Each group uses its ints only as labels, and
 * groups reuse the same small numbers, so a value like 2 means something different depending on
 * which group's names it is compared with.
 */
package com.quatetia.adtd.adtlab.appCore;

import com.quatetia.adtd.adtlab.appCore.utils.optional.FlavorsUtilKt;

public class ConstantsValues {

    /**
     * The flavor check runs on every call and nothing is cached, so the result follows whatever
     * isDemoApp reports at that moment. It returns one of the two local names and never
     * REMOTE_SERVER_NAME.
     */
    public static String getLocalServerName() {
        if (FlavorsUtilKt.isDemoApp()) {
            return ConstantsValues.DEMO_SERVER_NAME;
        } else {
            return ConstantsValues.FULL_SERVER_NAME;
        }
    }

    /**
     * These are three distinct names. The first two are the local alternatives chosen by
     * getLocalServerName; the third is kept separate and is not returned by it.
     */
    public static final String FULL_SERVER_NAME = "DTLabFull";
    public static final String DEMO_SERVER_NAME = "DTLabDemo";
    public static final String REMOTE_SERVER_NAME = "DTLabNSD1";
    /**
     * The value ends in a dot, so anything appended to it follows that dot directly.
     */
    public static final String SERVICE_ID = "com.quatetia.adtd.adtlab.SERVICE_ID.";
    /**
     * The status codes from here through NEARBY_ADVERTISING_NEED_RECREATE cover 50 to 78 with no
     * value used twice. Declaration order does not match numeric order: 73 sits between 52 and 53,
     * 57 comes before 56, and 78 down to 74 are declared in descending order. Check a new code
     * against the whole group, not just the last line.
     */
    public static final int FAILED_DISCOVERY_SERVICE = 50;
    public static final int SET_PORT = 51;
    public static final int SYNC_ELEMENT_LOADED = 52;
    public static final int HANDSHAKE_PROPOSAL_RECEIVED = 73;
    public static final int WIFI_SYNC_HANDSHAKE_MADE = 53;
    public static final int SHOW_PROGRESS_WAIT = 54;
    public static final int APP_VERSION_NAME = 55;
    /**
     * 60000 per minute gives TEN_MINUTES = 600000, THIRTY_MINUTES = 1800000 and ONE_DAY = 60000 *
     * 60 * 24 = 86400000. Because ONE_MINUTE is a long, each product is computed in long
     * arithmetic.
     */
    public static final long ONE_MINUTE = 60000;
    public static final long TEN_MINUTES = ONE_MINUTE * 10;
    public static final long THIRTY_MINUTES = ONE_MINUTE * 30;
    public static final long ONE_DAY = ONE_MINUTE * 60 * 24;
    public static final int NEED_SYNC = 57;
    public static final int DISCOVERY_STOPPED = 56;
    public static final int All_ELEMENTS_RECEIVED = 59;
    public static final int ELEMENT_DELIVERED = 58;
    public static final int All_ELEMENTS_DELIVERED = 60;
    public static final int REGISTER_WIFI_SERVICE = 61;
    public static final int NSD_SERVICE_REGISTERED = 62;
    public static final int NSD_SERVICE_REGISTER_FAILED = 63;
    public static final int NEARBY_ADVERTISING_STARTED = 64;
    public static final int SENT_FAILURE = 65;
    public static final int NEARBY_ADVERTISING_FAILED = 66;
    public static final int STOP_ADVERTISING = 67;
    public static final int DISCOVERY_STARTED = 68;
    public static final int DISCOVERY_FAILED = 69;
    public static final int DEVICE_CONNECTED = 70;
    public static final int CONNECTION_FAILED = 71;
    public static final int DATA_RECEIVED = 72;
    public static final int PAIRED_DEVICE_NOT_FOUND = 78;
    public static final int BLUETOOTH_ENABLED = 77;
    public static final int DB_RECEIVED = 76;
    public static final int DB_DELIVERED = 75;
    public static final int NEARBY_ADVERTISING_NEED_RECREATE = 74;
    /**
     * Matching on these strings is exact, so the mixed case in STOP_SERVICE's value must be kept
     * as written.
     */
    public static final String DATA_LOADING = "data_loading";
    public static final String NEARBY_NEED_TRY_SYNC_AFTER_ADVERTISING_STARTED = "try_sync_after_advertising_started";
    public static final String NEARBY_SERVICE_ACTION = "nearby_service_action";
    public static final String NSD_SERVICE_ACTION = "nsd_service_action";
    public static final String STOP_SERVICE = "Stop_Service";


    /**
     * The SMS and PDF outcome codes start at 100, above the 50 to 78 status group, so the two sets
     * never share a number.
     */
    public static final int CAN_NOT_SEND_SMS = 100;
    public static final int FAILED_TO_SEND_SMS = 101;
    public static final int MULTIPLE_PDF_FILES_GENERATED = 102;
    public static final int ONE_PDF_FILE_GENERATED = 103;

    /**
     * This is a relative path of two segments joined by a slash, so it names a nested folder
     * rather than a single directory.
     */
    public static final String LOG_DIRECTORY_NAME = "DTLab/Logs";
    public static final String CONTENT_URI_NOTE = "content://";
    public static final String PROVIDER_URI_NOTE = ".provider";
    public static final String CONTENT_URI_FILE_NOTE = "file:///";
    public static final String FILE_URI_PREFIX = "file:///storage/emulated/0/Android/data/";

    public static final String DB_LOCAL_NAME = "ADTDLocal.db";
    public static final String MUST_BE_MAIN_DEVICE = "must_be_main_device";

    /**
     * Each value is the literal key string. Renaming a constant keeps lookups working, but
     * changing its value means a lookup with the new string no longer finds data stored under the
     * old one.
     */
    public static final String PREFERENCE_FULL_CURRENCY = "full_currency";
    public static final String PREFERENCE_SHORT_CURRENCY = "short_currency";
    public static final String PREFERENCE_USE_APP_VERSION = "use_app_version";
    public static final String PREFERENCE_PRIVATE_KEY = "dtlab_ypsld9slds89dkfjd0";
    public static final String PREFERENCE_EMAIL = "prefLogin";
    public static final String PREFERENCE_PASSWORD = "prefPassword";
    public static final String PREFERENCE_IS_ADMIN = "is_admin";
    public static final String PREFERENCE_CURRENT_TECHNICIAN_ID = "technician_id";
    public static final String ADMIN_TECHNICIAN_ID = "admin_technician_id";
    /**
     * The stored key is passwordSaved, which is not derived from the constant's name, so a search
     * for the key text must use that value.
     */
    public static final String PREFERENCE_USER_LOGGED_IN = "passwordSaved";
    public static final String IS_MAIN_DEVICE = "main_device";
    public static final String PREFERENCE_IS_SMS_SYNCH_CREATE_ENABLED = "is_sms_synch_create_enabled";
    public static final String PREFERENCE_IS_WIFI_SYNC_RUNNING = "is_wifi_sync_running";
    public static final String PREFERENCE_REQUEST_PASSWORD = "request_password";
    public static final String PREFERENCE_NEED_ORDER_COLORS = "need_order_colors";
    public static final String PREFERENCE_NEED_FILTER_INTERIM_STAGES = "need_filter_interim_stages";
    public static final String PREFERENCE_LOGGABLE_MODE = "loggable_mode";
    public static final String PREFERENCE_PRINT_TECHNICIANS_ALLOWED = "print_technicians_allowed";
    public static final String PREFERENCE_USE_FINGERPRINT = "use_fingerprint";
    public static final String PREFERENCE_TIME_LAST_UPDATE = "time_last_update";
    public static final String PREFERENCE_LAST_TIME_ORDERS_LIST_UPDATED = "last_time_orders_list_updated";
    public static final String PREFERENCE_IS_FIRST_RUN_SCHEDULER_COMPLETE = "is_first_run_scheduler_complete";
    public static final String PREFERENCE_DAY_OF_YEAR = "day_of_year";
    public static final String PREFERENCE_IS_FILES_UPDATED = "is_files_updated";
    public static final String PREFERENCE_IS_WIFI_SYNC_ENABLED = "is_wifi_sync_enabled";
    public static final String PREFERENCE_PRINT_ICON = "print_icon";
    public static final String PREFERENCE_CACHED_PRINT_ICON_PATH = "cached_print_icon_path";
    public static final String PREFERENCE_CACHED_PRINT_ICON_PATH_CHANGED = "cached_print_icon_path_changed";
    public static final String PREFERENCE_PDF_DIRS_CHANGED = "pdf_dirs_changed";
    public static final String PREFERENCE_CONNECTION_REQUEST_SENT = "connection_request_sent";
    public static final String PREFERENCE_NEED_REORGANIZE_STORAGE = "need_reorganize_storage";
    /**
     * These come in first/second pairs, one pair per statistics feature, so both keys of a pair
     * are meant to be read together.
     */
    public static final String ACCOUNT_MONEY_WORKS_STATISTIC_FIRST_DATE_PARAM_KEY = "ACMWStatisticFirstDateKey";
    public static final String ACCOUNT_MONEY_WORKS_STATISTIC_SECOND_DATE_PARAM_KEY = "ACMWStatisticSecondDateKey";
    public static final String STATISTIC_WORKS_FIRST_DATE_PARAM_KEY = "STWFirstDateKey";
    public static final String STATISTIC_WORKS_SECOND_DATE_PARAM_KEY = "STWSecondDateKey";
    public static final String THEME_CONST = "theme_CONST";
    public static final String DEFAULT_THEME = "default_theme";
    public static final String BLUE_GRAY_THEME = "blue_gray_theme";
    public static final String THEME_ID = "theme";
    public static final String SMS_PREFIX = "dtLab";
    public static final String NEED_SHOW_SYNC_ADVANTAGE_MESSAGE = "need_sync_advantage_message";
    public static final String NEED_SHOW_SYNC_MESSAGE = "need_show_sync_message";
    public static final String HAS_SMS_SYNCHRONIZATION_POSSIBILITY = "has_sms_synch_possibility";
    public static final String TOAST = "toast";
    public static final String DEVICE_NAME = "device_name";
    public static final String NOTIFICATION_SERVICE_NAME = "DTDLabNotificationService";
    public static final String NOTIFICATION_NOTES_SERVICE_NAME = "DTDLabNotificationNotesService";
    public static final String SCHEDULED_NOTIFICATION_DETAIL_ID_DUE = "scheduled_notification_detail_id_due";
    public static final String SCHEDULED_NOTIFICATION_DETAIL_ID_TRY = "scheduled_notification_detail_id_try";
    public static final String DEFAULT_DOCTOR_AVATAR = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Avatars%2F__2019-10-18%2018:17:56%20%2B0000.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN";
    public static final String UNKNOWN_ID = "unknown_Id";

    /**
     * 0 and 1 mark the two detail kinds. An int left at its default of 0 equals DEFAULT_DETAIL.
     */
    public static final int DEFAULT_DETAIL = 0;
    public static final int TEMP_DETAIL = 1;

    public static final String LAUNCH_CALENDAR_ACTIVITY_FROM_NOTIFICATION = "launchCalendarActivityFromNotification";
    public static final String LAUNCH_ADD_EDIT_NOTE_ACTIVITY_FROM_NOTIFICATION = "launchAddEditNoteActivityFromNotification";

    public static final String LAST_DETAIL_ID_FOR_SYNC = "detail_id";

    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    /**
     * The order actions run from 1 to 6 with no zero, so an unset int never matches any of them.
     */
    public static final int ITEM_ORDER_ACTION_FULL_PAYMENT = 1;
    public static final int ITEM_ORDER_ACTION_DEBT = 2;
    public static final int ITEM_ORDER_ACTION_PRINT = 3;
    public static final int ITEM_ORDER_ACTION_DELETE = 4;
    public static final int ITEM_ORDER_ACTION_COMBINE = 5;
    public static final int ITEM_ORDER_ACTION_PAINT = 6;
    public static final String DEFAULT_AMOUNT = "default";
    /**
     * The trailing colon is part of each of these three values, so any comparison or prefix test
     * must include it. TYPE_PRISE and PRISE have no colon.
     */
    public static final String TYPE_NONE = "NONE:";
    public static final String TYPE_TYPE_PROSTHESIS = "typeProsthesis:";
    public static final String TYPE_ELEMENTS_PROSTHESIS = "elementProsthesis:";
    public static final String TYPE_RISE_ELEMENTS = "riseElements:";
    public static final String TYPE_PRISE = "type_price";
    public static final String PRISE = "price_for";
    public static final String NEED_PUT_PRICE_FOR_TYPE_PROSTHESIS = "need_put_price";
    /**
     * The price owner is 1 for doctor and 2 for technician, so 0 matches neither.
     */
    public static final int TYPE_PRISE_DOCTOR = 1;
    public static final int TYPE_PRISE_TECHNICIAN = 2;
    public static final String CHECKED_ACTION = "checked_action";

    /**
     * This value 2 collides with TYPE_SYNC_CONFIRM_DETAIL, MESSAGE_READ and others, so it is only
     * meaningful next to the names it is meant to be compared with.
     */
    public static final int TYPE_SYNCHRONIZATION = 2;

    /**
     * The item kinds are dense from 0 to 3, so each can index a four-slot array or serve as a
     * contiguous view-type number.
     */
    public static final int TYPE_ITEM_DOCTOR = 0;
    public static final int TYPE_ITEM_ORDER = 1;
    public static final int TYPE_ITEM_NOTE = 2;
    public static final int TYPE_ITEM_LOADING = 3;

    /**
     * The sync record types run from 1 to 49 but skip 8, 10 and 12. TYPE_SYNC_NONE is 43, not 0,
     * so a zero or default int is not the "none" code and matches no type here.
     */
    public static final int TYPE_SYNC_CREATE_DETAIL = 1;
    public static final int TYPE_SYNC_CONFIRM_DETAIL = 2;
    public static final int TYPE_SYNC_HANDSHAKE_PROPOSAL = 3;
    public static final int TYPE_SYNC_HANDSHAKE_CONFIRM = 4;
    public static final int TYPE_SYNC_EDIT_DETAIL = 5;
    public static final int TYPE_SYNC_CACHE = 6;
    public static final int TYPE_SYNC_DELETE_DETAIL = 7;
    public static final int TYPE_SYNC_PAYMENT = 9;
    public static final int TYPE_SYNC_MULTIPLE_PAYMENT = 11;
    public static final int TYPE_SYNC_COMBINE = 13;
    public static final int TYPE_SYNC_CHANGE_PRICE = 14;
    public static final int TYPE_SYNC_TYPE_PROSTHESIS = 15;
    public static final int TYPE_SYNC_DELETE_TYPE_PROSTHESIS = 16;
    public static final int TYPE_SYNC_CAD_CAM = 17;
    public static final int TYPE_SYNC_DELETE_CAD_CAM = 18;
    public static final int TYPE_SYNC_CAST = 19;
    public static final int TYPE_SYNC_DELETE_CAST = 20;
    public static final int TYPE_SYNC_DOCTOR = 21;
    public static final int TYPE_SYNC_DELETE_DOCTOR = 22;
    public static final int TYPE_SYNC_EL_PROSTHESIS = 23;
    public static final int TYPE_SYNC_DELETE_EL_PROSTHESIS = 24;
    public static final int TYPE_SYNC_FULL_DB = 25;
    public static final int TYPE_SYNC_PRICE = 26;
    public static final int TYPE_SYNC_DELETE_PRICE = 27;
    public static final int TYPE_SYNC_PRICE_FOR_TECHNICIAN = 28;
    public static final int TYPE_SYNC_DELETE_PRICE_FOR_TECHNICIAN = 29;
    public static final int TYPE_SYNC_RISE_ELEMENT = 30;
    public static final int TYPE_SYNC_DELETE_RISE_ELEMENT = 31;
    public static final int TYPE_SYNC_TECHNICIAN = 32;
    public static final int TYPE_SYNC_DELETE_TECHNICIAN = 33;
    public static final int TYPE_SYNC_CHANGE_PASSWORD = 34;
    public static final int TYPE_SYNC_IMAGE = 35;
    public static final int TYPE_SYNC_RECORD = 36;
    public static final int TYPE_SYNC_DECOMPOSE = 37;
    public static final int TYPE_SYNC_CHANGE_LOGIN = 38;
    public static final int TYPE_SYNC_TECHNICIAN_PRICES = 39;
    public static final int TYPE_SYNC_TYPE_PROSTHESIS_PRICES = 40;
    public static final int TYPE_SYNC_ELEMENT_PROSTHESIS_PRICES = 41;
    public static final int TYPE_SYNC_RISE_ELEMENT_PRICES = 42;
    public static final int TYPE_SYNC_NONE = 43;
    public static final int TYPE_SYNC_FILE_NAME = 44;
    public static final int TYPE_SYNC_CONFIRM_MESSAGE = 45;
    public static final int TYPE_SYNC_REVERSE = 46;
    public static final int TYPE_SYNC_CREATE_NOTE = 47;
    public static final int TYPE_SYNC_EDIT_NOTE = 48;
    public static final int TYPE_SYNC_DELETE_NOTE = 49;

    public static final int TYPE_BACKUP = 1;

    /**
     * The handler message codes are numbered 1 to 7 and overlap the sync and item groups
     * numerically.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_SENT_DB = 6;
    public static final int MESSAGE_RECEIVED_DB = 7;

    /**
     * The sync modes are 1 create, 2 edit and 3 delete, so 0 matches no mode.
     */
    public static final int MODE_SYNC_CREATE = 1;
    public static final int MODE_SYNC_EDIT = 2;
    public static final int MODE_SYNC_DELETE = 3;

    public static final int DATA_LOADED = 1;

    public static final String NUMBER_FILES = "number_files";

    public static final String MODE_DETAILS_LIST = "mode_details_list";
    /**
     * DOCTORS_DETAILS_LIST is 1 and TECHNICIANS_DETAILS_LIST is 0, so an int left at its default
     * selects the technicians list.
     */
    public static final int DOCTORS_DETAILS_LIST = 1;
    public static final int TECHNICIANS_DETAILS_LIST = 0;
    public static final String PDF_GENERATED_MODE = "pdf_generated_mode";
    /**
     * The value begins with a plus sign, which is part of the key text.
     */
    public static final String PAIRED_DEVICE_PHONE = "+paired_device_phone";
    public static final String SEND_GSM_SYNCHRONIZATION_PROPOSAL = "proposal";

    /**
     * The payment kinds are numbered 1 to 3 with no zero value.
     */
    public static final int PAYMENT_FULL = 1;
    public static final int PAYMENT_PREPAID_EXPANSE = 2;
    public static final int PAYMENT_DEBT = 3;

    /**
     * REGEX_SPACE matches one or more whitespace characters, so splitting "a  b" on it yields
     * ["a", "b"] with no empty piece. REGEX_NON_DIGIT matches a single non-digit character, so
     * replacing all its matches with an empty string keeps only the digits.
     */
    public static final String REGEX_SPACE = "\\s+";
    public static final String REGEX_NON_DIGIT = "\\D";
    /**
     * The pattern requires exactly "+NN NNN NNN-NN-NN", with single spaces and hyphens in those
     * positions; "+12 345 678-90-12" matches, while the same digits without spaces do not.
     */
    public static final String REGEX_PHONE_NUMBER = "\\+\\d{2} \\d{3} \\d{3}-\\d{2}-\\d{2}";
    /**
     * The lookaheads require at least one digit, one lowercase and one uppercase letter, and no
     * whitespace anywhere; .{6,} then demands at least six characters. "Abc123" passes, "abc123"
     * fails for lack of an uppercase letter, and "Ab1" fails on length.
     */
    public static final String REGEX_PASSWORD = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,}$";

    public static final String SCHEDULED_SYNC_JOB_ID = "scheduled_sync_job_id";

    /**
     * The notification types are 1 and 2, so 0 matches neither.
     */
    public static final int NOTIFICATION_TYPE_FIT = 1;
    public static final int NOTIFICATION_TYPE_PERFORM = 2;

}
