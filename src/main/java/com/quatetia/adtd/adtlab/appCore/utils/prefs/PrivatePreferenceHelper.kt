package com.quatetia.adtd.adtlab.appCore.utils.prefs

import android.content.Context
import com.google.gson.Gson
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.RecordsCache
import com.quatetia.adtd.adtlab.appCore.models.UserModel
import com.quatetia.adtd.adtlab.appCore.service.FirebaseMigrationService
import com.quatetia.adtd.adtlab.appCore.utils.optional.isOnlineApp
import com.quatetia.adtd.adtlab.appCore.utils.prefs.Prefs.Companion.PREF_KEY
import java.util.HashMap
import java.util.LinkedHashSet
import kotlin.concurrent.thread

/**
 * Keeping private cache and settings in SharedPreferences
 */
class PrivatePreferenceHelper {

    /**
     * Setters, getters and remove all use the private file named PREF_KEY. Setters use apply():
     * the in-memory value changes at once, while the disk write happens in the background and
     * reports no failure.
     */
    companion object {
        /**
         * Put Strings to Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param value to save
         */
        fun setString(context: Context, key: String, value: String) {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(key, value)
            editor.apply()
        }

        /**
         * Put Int values to Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param value to save
         */
        fun setInt(context: Context, key: String, value: Int) {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt(key, value)
            editor.apply()
        }

        /**
         * Put Long values to Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param value to save
         */
        fun setLong(context: Context, key: String, value: Long) {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putLong(key, value)
            editor.apply()
        }

        /**
         * Put Boolean values to Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param value to save
         */
        fun setBoolean(context: Context, key: String, value: Boolean) {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putBoolean(key, value)
            editor.apply()
        }

        /**
         * Put StringSet values to Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param value to save
         */
        fun setSet(context: Context,
                   key: String, value: Set<String>) {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putStringSet(key, value)
            editor.apply()
        }

        /**
         * Retrieves values from Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param defValue default value
         * @return the saved value or default value
         */
        fun getString(context: Context, key: String, defValue: String?): String? {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            return sp.getString(key, defValue)
        }

        /**
         * Retrieves values from Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param defValue default value
         * @return the saved value or default value
         */
        fun getInt(context: Context, key: String, defValue: Int): Int {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            return sp.getInt(key, defValue)
        }

        /**
         * Retrieves values from Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param defValue default value
         * @return the saved value or default value
         */
        fun getLong(context: Context, key: String, defValue: Long): Long {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            return sp.getLong(key, defValue)
        }

        /**
         * Retrieves values from Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param defValue default value
         * @return the saved value or default value
         */
        fun getBoolean(context: Context, key: String, defValue: Boolean): Boolean {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            return sp.getBoolean(key, defValue)
        }

        /**
         * GetStringSet the saved value from Private Preferences
         *
         * @param context the context
         * @param key the key
         * @param defValue default value
         * @return the saved value or default value
         */
        fun getSet(context: Context, key: String,
                   defValue: Set<String>): Set<String> {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            // getStringSet can return null, and an empty set is returned then. The set it returns
            // must not be modified; copy it before changing and pass the copy to setSet.
            return sp.getStringSet(key, defValue) ?: LinkedHashSet()
        }

        /**
         * Check if a key saved to SharedPreferences
         *
         * @param context the context
         * @param key the key
         * @return true if contains, false either
         */
        fun contains(context: Context, key: String): Boolean {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            return sp.contains(key)
        }

        /**
         * Remove a key from Preferences
         *
         * @param context the context
         * @param key the key
         */
        fun remove(context: Context, key: String) {
            val sp = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.remove(key)
            editor.apply()
        }

        fun isFirebaseEnabled(): Boolean {
            // An online build always reports Firebase as enabled, whatever the stored flag says.
            // Otherwise the flag defaults to false when unset.
            if (isOnlineApp()) {
                return true
            }
            return getBoolean(AppDTLab.context, Prefs.PREFERENCE_IS_FIREBASE_ENABLED, false)
        }

        fun setFirebaseEnabled(isFirebaseEnabled: Boolean) {
            Log.v("Firebase", "setFirebaseEnabled $isFirebaseEnabled")
            setBoolean(AppDTLab.context, Prefs.PREFERENCE_IS_FIREBASE_ENABLED, isFirebaseEnabled)
        }
        @get:JvmName("firebaseEnabledOf") @set:JvmName("firebaseEnabledTo") var firebaseEnabled: Boolean get() = isFirebaseEnabled(); set(value) = setFirebaseEnabled(value)

        fun getRecordsCache(): String {
            // When nothing is stored, this returns the string form of an empty RecordsCache, so
            // the result is never null.
            val defaultValue = RecordsCache(HashMap()).retrieveStringFormat()
            return getString(AppDTLab.context, Prefs.PREFERENCE_RECORDS_CACHE, defaultValue)
                    ?: defaultValue
        }

        fun setRecordsCache(recordsCache: String) {
            setString(AppDTLab.context, Prefs.PREFERENCE_RECORDS_CACHE, recordsCache)
        }
        @get:JvmName("recordsCacheOf") @set:JvmName("recordsCacheTo") var recordsCache: String get() = getRecordsCache(); set(value) = setRecordsCache(value)

        fun getFirebaseMigrationCache(): String {
            // When nothing is stored, this returns the string form of a new MigrationCache, so the
            // result is never null.
            val defaultValue = FirebaseMigrationService.MigrationCache().retrieveStringFormat()
            return getString(AppDTLab.context, Prefs.PREFERENCE_FIREBASE_MIGRATION_CACHE, defaultValue)
                    ?: defaultValue
        }

        fun setFirebaseMigrationCache(migrationCache: String) {
            setString(AppDTLab.context, Prefs.PREFERENCE_FIREBASE_MIGRATION_CACHE, migrationCache)
        }
        @get:JvmName("firebaseMigrationCacheOf") @set:JvmName("firebaseMigrationCacheTo") var firebaseMigrationCache: String get() = getFirebaseMigrationCache(); set(value) = setFirebaseMigrationCache(value)

        fun setUsedAppVersion(version: String) {
            setString(AppDTLab.context, ConstantsValues.PREFERENCE_USE_APP_VERSION, version)
        }

        fun getTimeToShowFirebasePropose(): Long {
            // Returns 0 when no time has been stored.
            return getLong(AppDTLab.context, Prefs.PREFERENCE_SHOW_FIREBASE_PROPOSE_TIME, 0)
        }

        fun setTimeToShowFirebasePropose(time: Long) {
            setLong(AppDTLab.context, Prefs.PREFERENCE_SHOW_FIREBASE_PROPOSE_TIME, time)
        }

        fun isFirebaseMigrationStarted(): Boolean {
            return getBoolean(AppDTLab.context, Prefs.PREFERENCE_FIREBASE_MIGRATION_STARTED, false)
        }

        fun setFirebaseMigrationStarted(value: Boolean) {
            Log.v("Firebase", "setFirebaseMigrationStarted $value")
            setBoolean(AppDTLab.context, Prefs.PREFERENCE_FIREBASE_MIGRATION_STARTED, value)
        }

        fun getCurrentUserCache(): UserModel {
            val json = getString(AppDTLab.context, Prefs.PREFERENCE_USER_CACHE, null)
                    ?: throw RuntimeException("Call UserCache from Prefs before it was saved")
            return Gson().fromJson(json, UserModel::class.java)
        }

        fun setCurrentUserCache(userCache: UserModel) {
            // Serialising and writing run on a new thread, so the value may not be stored yet when
            // this returns. A getCurrentUserCache right after can still throw or return the
            // previous user.
            thread {
                val json = Gson().toJson(userCache)
                setString(AppDTLab.context, Prefs.PREFERENCE_USER_CACHE, json)
            }
        }

        fun clearCurrentUserCache() {
            // After this, getCurrentUserCache throws until setCurrentUserCache has written a new
            // user.
            remove(AppDTLab.context, Prefs.PREFERENCE_USER_CACHE)
        }
    }
}
