/*
 * Stores and reads the app's settings in the application's default SharedPreferences file, with
 * one private key constant per setting. The generic typed setters and getters at the top open that
 * file on each call; the setters write through an editor finished with apply(). Every named
 * accessor below delegates to them with its own key and default value. Overloads without a Context
 * get one from AppDTLab.Companion and reach the same default file. A few setters also push the new
 * value into AppDTLab.Companion or write an action log, so in-memory state follows the stored
 * value.
 */
package com.quatetia.adtd.adtlab.appCore.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * All members are static, so callers use the class directly and never create an instance; every
 * piece of state lives in the preferences file.
 */
public class SharedPreferenceHelper {

	private static final String TAG = "ShPrefHelper";

	/**
	 * These strings are the names values are saved under, not the constant names; changing a
	 * string leaves values already saved under the old string unreachable, so each getter would
	 * fall back to its default.
	 */
	private static final String IS_ADMIN = "is_admin";
	private static final String TECHNICIAN_ID = "technician_id";
	private static final String FULL_CURRENCY = "full_currency";
	private static final String SHORT_CURRENCY = "short_currency";
	private static final String ADV_ISNEARBY = "is_wifi_sync_enabled";
	private static final String REMOTE_SERVER_KEY = "DTLabNSD1";
	private static final String PAIRED_DEVICE_PHONE_KEY = "+paired_device_phone";
	private static final String SMS_SYNCH_CREATE_ENABLED_KEY = "is_sms_synch_create_enabled";
	private static final String SMS_SYNCH_POSSIBILITY_KEY = "has_sms_synch_possibility";
	private static final String NEED_SHOW_SYNC_MESSAGE_KEY = "need_show_sync_message";
	private static final String IS_MAIN_DEVICE = "main_device";
	private static final String LAST_DETAIL_ID_FOR_SYNC = "detail_id";
	private static final String ADMIN_TECHNICIAN_ID = "admin_technician_id";
	private static final String TRY_SYNC_AFTER_ADV_STARTED = "try_sync_after_advertising_started";
	private static final String THEME_CONST = "theme_CONST";
	private static final String NEED_SHOW_SYNC_ADVANTAGE_MESSAGE = "need_sync_advantage_message";
	private static final String NEED_PUT_PRICETYPES_ID_PROSTHESIS = "need_put_price";
	private static final String REQUEST_PASSWORD = "request_password";
	private static final String USE_FINGERPRINT = "use_fingerprint";
	private static final String PRINT_ICON = "print_icon";
	private static final String CACHED_PRINT_ICON_PATH = "cached_print_icon_path";
	private static final String CACHED_PRINT_ICON_PATH_CHANGED = "cached_print_icon_path_changed";
	private static final String LAST_TIME_ORDERS_LIST_UPDATED = "last_time_orders_list_updated";
	private static final String PRINT_TECHNICIANS_ALLOWED = "print_technicians_allowed";
	private static final String ACMWStatisticFirstDateKey = "ACMWStatisticFirstDateKey";
	private static final String ACMWStatisticSecondDateKey = "ACMWStatisticSecondDateKey";
	private static final String STATISTIC_DATE_MODE = "statistic_date_mode";
	private static final String SCHEDULED_SYNC_JOB_ID = "scheduled_sync_job_id";
	private static final String NEED_REORGANIZE_STORAGE = "need_reorganize_storage";
	private static final String NEED_FILTER_INTERIM_STAGES = "need_filter_interim_stages";
	private static final String NEED_ORDER_COLORS = "need_order_colors";
	private static final String SCHEDULED_NOTIFICATION_DETAIL_ID_TRY = "scheduled_notification_detail_id_try";
	private static final String LOGGABLE_MODE_ = "loggable_mode";

	/**
	 * apply() updates the in-memory preferences at once and writes to disk in the background, so a
	 * getter called right after this returns the new value.
	 */
	public static void setString(Context context, String name, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(name, value);
		editor.apply();
	}

	/**
	 * Takes no Context and uses the one from AppDTLab.Companion; default preferences are per
	 * package, so this reaches the same file as the Context-taking setters.
	 */
	public static void setInt(String name, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppDTLab.Companion.getContext()).edit();
		editor.putInt(name, value);
		editor.apply();
	}

	public static void setLong(String name, long value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppDTLab.Companion.getContext()).edit();
		editor.putLong(name, value);
		editor.apply();
	}

	public static void setBoolean(Context context, String name, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(name, value);
		editor.apply();
	}

	public static void setSet(Context context, String name, Set<String> value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putStringSet(name, value);
		editor.apply();
	}

	/**
	 * The default is returned only when the key is absent; if the key holds a value of another
	 * type, SharedPreferences throws ClassCastException instead.
	 */
	public static String getString(Context context, String name, String defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getString(name, defaultValue);
	}

	public static int getInt(String name, int defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppDTLab.Companion.getContext());
		return pref.getInt(name, defaultValue);
	}

	public static long getLong(String name, long defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppDTLab.Companion.getContext());
		return pref.getLong(name, defaultValue);
	}

	public static boolean getBoolean(Context context, String name, boolean defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(name, defaultValue);
	}

	/**
	 * When the key is absent the caller's default set itself is returned.
	 */
	public static Set<String> getStringSet(Context context, String name, Set<String> defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getStringSet(name, defaultValue);
	}
	
	/**
	 * The Boolean is unboxed when passed to setBoolean, so a null argument throws
	 * NullPointerException.
	 */
	public static void setAdmin(Context context, Boolean admin) {
		setBoolean(context, IS_ADMIN, admin);
	}

	public static void setAdmin(Boolean admin) {
		setAdmin(AppDTLab.Companion.getContext(), admin);
	}

	public static Boolean isAdmin(Context context) {
		return getBoolean(context, IS_ADMIN, false);
	}
	
	public static void setCurrentTechnicianID(String techID) {
		setString(AppDTLab.Companion.getContext(), TECHNICIAN_ID, techID);
	}
	
	/**
	 * Returns "1" until a technician id has been saved.
	 */
	public static String getCurrentTechnicianID() {
		return getString(AppDTLab.Companion.getContext(), TECHNICIAN_ID, "1");
	}

	public static void setFullCurrency(Context context, String currency) {
		setString(context, FULL_CURRENCY, currency);
	}

	public static void setFullCurrency(String currency) {
		setFullCurrency(AppDTLab.Companion.getContext(), currency);
	}
	
	public static void setShortCurrency(Context context, String currency) {
		setString(context, SHORT_CURRENCY, currency);
	}

	public static void setShortCurrency(String currency) {
		setShortCurrency(AppDTLab.Companion.getContext(), currency);
	}

	public static String getFullCurrency(Context context) {
		return getString(context, FULL_CURRENCY, "Dollar");
	}

	public static String getFullCurrency() {
		return getFullCurrency(AppDTLab.Companion.getContext());
	}
	
	public static String getShortCurrency(Context context) {
		return getString(context, SHORT_CURRENCY, "$");
	}

	/**
	 * Only this overload trims; the Context overload returns the stored text with any surrounding
	 * spaces kept.
	 */
	public static String getShortCurrency() {
		return getShortCurrency(AppDTLab.Companion.getContext()).trim();
	}

	public static Boolean isNearbySyncEnabled(Context context) {
		return getBoolean(context, ADV_ISNEARBY, false);
	}

	public static Boolean isNearbySyncEnabled() {
		return getBoolean(AppDTLab.Companion.getContext(), ADV_ISNEARBY, false);
	}

	/**
	 * An action log entry is written before the flag is stored; a null Boolean throws
	 * NullPointerException at this check, so nothing is stored or logged.
	 */
	public static void setNearbySyncEnabled(Context context, Boolean isNearbyEnabled) {
		if (isNearbyEnabled)
			Util.newActionLog("Nearby sync enabled", -1, "Message", -1, -1);
		else
			Util.newActionLog("Nearby sync disabled", -1, "Message", -1, -1);
		setBoolean(context, ADV_ISNEARBY, isNearbyEnabled);
	}

	public static void setNearbySyncEnabled(Boolean isNearbyEnabled) {
		setNearbySyncEnabled(AppDTLab.Companion.appContext(), isNearbyEnabled);
	}

	/**
	 * The key is the value returned by ConstantsValues.getLocalServerName(), not a constant of
	 * this class.
	 */
	public static void setLocalServerName(Context context, String serverName) {
		setString(context, ConstantsValues.getLocalServerName(), serverName);
	}
	
	public static String getLocalServerName(Context context) {
		// The same name serves as key and default, so before any set this returns
		// ConstantsValues.getLocalServerName().
		return getString(context, ConstantsValues.getLocalServerName(), ConstantsValues.getLocalServerName());
	}

	public static void setRemoteServerName(Context context, String serverName) {
		setString(context, REMOTE_SERVER_KEY, serverName);
	}

	public static String getRemoteServerName(Context context) {
		// When no remote name is saved, the local server name is returned, so an unset remote name
		// equals the local default.
		return getString(context, REMOTE_SERVER_KEY, ConstantsValues.getLocalServerName());
	}

	public static void setPairedDevicePhone(Context context, String phoneNumber) {
		setString(context, PAIRED_DEVICE_PHONE_KEY, phoneNumber);
	}

	public static String getPairedDevicePhone(Context context) {
		return getString(context, PAIRED_DEVICE_PHONE_KEY, "");
	}

	public static void setSMSSyncEnabled(Context context, Boolean isSynch) {
		setBoolean(context, SMS_SYNCH_CREATE_ENABLED_KEY, isSynch);
	}

	public static Boolean isSMSSyncEnabled(Context context) {
		return getBoolean(context, SMS_SYNCH_CREATE_ENABLED_KEY, false);
	}

	public static Boolean isSMSSyncEnabled() {
		return getBoolean(AppDTLab.Companion.getContext(), SMS_SYNCH_CREATE_ENABLED_KEY, false);
	}

	public static void setSyncPossibility(Context context, Boolean hasPossibility) {
		setBoolean(context, SMS_SYNCH_POSSIBILITY_KEY, hasPossibility);
	}

	public static Boolean hasSMSSyncPossibility(Context context) {
		return getBoolean(context, SMS_SYNCH_POSSIBILITY_KEY, false);
	}

	public static void setNeedShowSyncMessage(Context context, Boolean need) {
		Log.e(TAG, "setNeedShowSyncMessage = " + need);
		setBoolean(context, NEED_SHOW_SYNC_MESSAGE_KEY, need);
	}
	
	public static void setNeedShowSyncMessage(Boolean need) {
		setNeedShowSyncMessage(AppDTLab.Companion.appContext(), need);
	}

	public static Boolean needShowSyncMessage(Context context) {
		return getBoolean(context, NEED_SHOW_SYNC_MESSAGE_KEY, false);
	}
	
	/**
	 * Stores first, then mirrors the flag into AppDTLab.Companion so the in-memory value and the
	 * stored one agree.
	 */
	public static void setMainDevice(Context context, boolean value){
		setBoolean(context, IS_MAIN_DEVICE, value);
		AppDTLab.Companion.setMainDevice(value);
	}

	public static void setMainDevice(boolean value) {
		setMainDevice(AppDTLab.Companion.appContext(), value);
	}
	
	public static boolean isMainDevice(Context context) {
		// Defaults to true when nothing is stored; getBoolean throws ClassCastException when the
		// key holds a non-boolean value, which leads to the int fallback below.
		try {
			return getBoolean(context, IS_MAIN_DEVICE, true);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		// value may have been stored as an int
		int isMain = getInt(IS_MAIN_DEVICE, 5);
		Log.e(TAG, "IS_MAIN_DEVICE = " + isMain);
		// Only a stored int equal to 1 counts as main; 0, any other int, or the fallback default 5
		// when the key has no int gives false.
		return isMain == 1;
	}

	public static boolean isMainDevice() {
		return isMainDevice(AppDTLab.Companion.getContext());
	}
	
	public static void setLastDetailIdForSync(Context context, int detailId) {
		android.util.Log.e(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!SetLastDetailIdForSync =" + detailId);
		// Goes through setInt, which writes to the default file of the AppDTLab.Companion context.
		setInt(LAST_DETAIL_ID_FOR_SYNC, detailId);
	}
	
	public static int getLastDetailIdForSync(Context context) {
		int detailId = getInt(LAST_DETAIL_ID_FOR_SYNC, 0);
		// A stored 0 is handled the same as an absent key, so saving 0 makes the next read fall
		// back to the database.
		if (detailId == 0) { //first start (no records yet)
			// The fallback asks DetailsDataSource for its last detail id and converts it with
			// Integer.valueOf; the result is not saved, so each read repeats the query while the
			// stored value is 0.
			return Integer.valueOf(DetailsDataSource.getInstance().getLastDetailId());
		} else return detailId;
	}
	
	public static void setAdminTechnicianId(Context context, String technicianId){
		setString(context, ADMIN_TECHNICIAN_ID, technicianId);
	}
	
	public static String getAdminTechnicianId(Context context){
		// Returns "0" until an admin technician id has been saved.
		return getString(context, ADMIN_TECHNICIAN_ID, "0");
	}
	
	public static void setNeedSyncAfterStartAdvertising(Context context, Boolean start){
		setBoolean(context, TRY_SYNC_AFTER_ADV_STARTED, start);
	}
	
	public static Boolean needSyncAfterStartAdvertising(Context context){
		return getBoolean(context, TRY_SYNC_AFTER_ADV_STARTED, false);
	}
	
	public	static void setTheme(Context context, String theme){
		setString(context, THEME_CONST, theme);
	}

	public static String getTheme(Context context){
		// Returns "default_theme" until a theme has been saved.
		return getString(context, THEME_CONST, "default_theme");
	}
	
	public static void setNeedShowSyncAdvantageMessage(Context context, Boolean b) {
		Log.e("TAG", "setNeedShowSyncAdvantageMessage =" + b );
		setBoolean(context, NEED_SHOW_SYNC_ADVANTAGE_MESSAGE, b);
	}
	
	public static Boolean getNeedShowSyncAdvantageMessage(Context context) {
		// Defaults to true, so the message is reported as needed until false is stored.
		return getBoolean(context, NEED_SHOW_SYNC_ADVANTAGE_MESSAGE, true);
	}
	
	public static void setNeedPutPriceTypeProsthesis(Context context, Set<String> pricetypesId) {
		Log.e("TAG", "setNeedPutPriceTypeProsthesis =" + pricetypesId );
		setSet(context, NEED_PUT_PRICETYPES_ID_PROSTHESIS, pricetypesId);
	}
	
	public static Set<String> getNeedPutPriceTypeProsthesis(Context context) {
		// A new empty HashSet is the default on each call, so this never returns null; when
		// nothing is stored callers get an empty set.
		return getStringSet(context, NEED_PUT_PRICETYPES_ID_PROSTHESIS, new HashSet<String>());
	}

	public static boolean needRequestLogin(Context context) {
		// Defaults to true, so a login is requested until setRequestLogin(false) has been stored.
		return getBoolean(context, REQUEST_PASSWORD, true);
	}

	public static void setRequestLogin(Context context, boolean request) {
		setBoolean(context, REQUEST_PASSWORD, request);
	}
	public static void setRequestLogin(boolean request) {
		setRequestLogin(AppDTLab.Companion.getContext(), request);
	}
	
	public static boolean useFingerprint(){
		return useFingerprint(AppDTLab.Companion.appContext());
	}
	
	public static boolean useFingerprint(Context context) {
		// Defaults to true until setUseFingerprint stores a value.
		return getBoolean(context, USE_FINGERPRINT, true);
	}
	
	public static void setUseFingerprint(boolean useFingerprint){
		setBoolean(AppDTLab.Companion.getContext(),USE_FINGERPRINT, useFingerprint);
	}

	@Nullable
	public static String getPrintIcon() {
		// The default is null, hence @Nullable; callers must handle the case where no icon has
		// been saved.
		return getString(AppDTLab.Companion.getContext(), PRINT_ICON, null);
	}

	public static void setPrintIcon(String printIcon) {
		setString(AppDTLab.Companion.getContext(), PRINT_ICON, printIcon);
	}

	public static String getCachedPrintIconPath() {
		return getString(AppDTLab.Companion.getContext(), CACHED_PRINT_ICON_PATH, "");
	}

	public static void setCachedPrintIconPath(String printIconPath) {
		setString(AppDTLab.Companion.getContext(), CACHED_PRINT_ICON_PATH, printIconPath);
	}

	public static boolean isCachedPrintIconPathChanged() {
		// Defaults to true, so the first check reports the cached path as changed before anything
		// was stored.
		return getBoolean(AppDTLab.Companion.getContext(), CACHED_PRINT_ICON_PATH_CHANGED, true);
	}

	public static void setCachedPrintIconPathChanged(boolean newValue) {
		setBoolean(AppDTLab.Companion.getContext(), CACHED_PRINT_ICON_PATH_CHANGED, newValue);
	}

	public static long getLastTimeOrdersListUpdated() {
		// Returns 0 when the orders list update time was never saved.
		return getLong(LAST_TIME_ORDERS_LIST_UPDATED, 0);
	}

	public static void setLastTimeOrdersListUpdated(long time) {
		setLong(LAST_TIME_ORDERS_LIST_UPDATED, time);
	}

	public static boolean isPrintTechniciansAllowed() {
		return getBoolean(AppDTLab.Companion.getContext(), PRINT_TECHNICIANS_ALLOWED, false);
	}

	public static void setPrintTechniciansAllowed(Context context, boolean isAllowed) {
		setBoolean(context, PRINT_TECHNICIANS_ALLOWED, isAllowed);
	}

	public static void setPrintTechniciansAllowed(boolean isAllowed) {
		setPrintTechniciansAllowed(AppDTLab.Companion.getContext(), isAllowed);
	}

	public static long getWorksStatisticFirstDate() {
		// The default is computed on each call as one month before now, so an unset first date
		// moves with the clock.
		return getLong(ACMWStatisticFirstDateKey, getDefaultFirstDate());
	}

	public static void setWorksStatisticFirstDate(long time) {
		setLong(ACMWStatisticFirstDateKey, time);
	}

	public static long getWorksStatisticSecondDate() {
		// The default is the current time at each call, so an unset second date is always now.
		return getLong(ACMWStatisticSecondDateKey, System.currentTimeMillis());
	}

	public static void setWorksStatisticSecondDate(long time) {
		setLong(ACMWStatisticSecondDateKey, time);
	}

	public static int getWorksStatisticDateMode() {
		// Returns -1 when no date mode has been saved.
		return getInt(STATISTIC_DATE_MODE, -1);
	}

	public static void setWorksStatisticDateMode(int mode) {
		setInt(STATISTIC_DATE_MODE, mode);
	}

	public static int getScheduledSyncJobId() {
		// Returns 0 when no job id has been saved.
		return getInt(SCHEDULED_SYNC_JOB_ID, 0);
	}

	public static void setScheduledSyncJobId(int jobId) {
		setInt(SCHEDULED_SYNC_JOB_ID, jobId);
	}

	public static boolean needReorganizeStorage() {
		// Defaults to true until setNeedReorganizeStorage(false) is stored.
		return getBoolean(AppDTLab.Companion.getContext(), NEED_REORGANIZE_STORAGE, true);
	}

	public static void setNeedReorganizeStorage(boolean newValue) {
		setBoolean(AppDTLab.Companion.getContext(), NEED_REORGANIZE_STORAGE, newValue);
	}

	public static boolean needFilterInterimStages() {
		return getBoolean(AppDTLab.Companion.getContext(), NEED_FILTER_INTERIM_STAGES, false);
	}

	public static void setNeedFilterInterimStages(boolean newValue) {
		setBoolean(AppDTLab.Companion.getContext(), NEED_FILTER_INTERIM_STAGES, newValue);
	}

	public static boolean needOrderColors() {
		// Defaults to true; setOrderColors writes the same key.
		return getBoolean(AppDTLab.Companion.getContext(), NEED_ORDER_COLORS, true);
	}

	public static void setOrderColors(boolean newValue) {
		setBoolean(AppDTLab.Companion.getContext(), NEED_ORDER_COLORS, newValue);
	}

	private static long getDefaultFirstDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar.add lowers the day of month when the previous month is shorter, so day 31
		// becomes the last day of a 30-day month rather than spilling over.
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTimeInMillis();
	}

	public static void setScheduledNotificationDetailIdTry(int newValue) {
		setInt(SCHEDULED_NOTIFICATION_DETAIL_ID_TRY, newValue);
	}

	public static boolean isLoggableMode(boolean isDebuggable) {
		// The caller's isDebuggable flag is used only while nothing is stored; once
		// setLoggableMode runs, the stored value wins.
		return getBoolean(AppDTLab.Companion.getContext(), LOGGABLE_MODE_, isDebuggable);
	}

	public static boolean isLoggableMode() {
		// Same key as the overload above, but the default is false when nothing is stored.
		return getBoolean(AppDTLab.Companion.getContext(), LOGGABLE_MODE_, false);
	}

	public static void setLoggableMode(boolean on) {
		setBoolean(AppDTLab.Companion.getContext(), LOGGABLE_MODE_, on);
		// Stores first, then pushes the flag into AppDTLab.Companion so the in-memory debuggable
		// state follows the stored setting.
		AppDTLab.Companion.setDebuggable(on);
	}
}
