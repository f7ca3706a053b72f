/*
 * Namespace of SharedPreferences names. PREF_KEY names the private preferences file that
 * PrivatePreferenceHelper opens, and the other constants are keys inside it for caches, Firebase
 * flags, a proposal time and the JSON user model.
 */
package com.quatetia.adtd.adtlab.appCore.utils.prefs

/**
 * Name space of values
 */
class Prefs {

    companion object {
        const val PREFERENCE_RECORDS_CACHE = "records_cache"
        const val PREFERENCE_FIREBASE_MIGRATION_CACHE = "firebase_migration_cache"
        const val PREFERENCE_IS_FIREBASE_ENABLED = "is_firebase_enabled"
        const val PREFERENCE_SHOW_FIREBASE_PROPOSE_TIME = "show_firebase_propose_time"
        const val PREFERENCE_FIREBASE_MIGRATION_STARTED = "firebase_migration_started"
        const val PREFERENCE_USER_CACHE = "user_model_cache"

        /**
         * The key of preferences
         */
        const val PREF_KEY = "dtlab_private_pref_key"

    }
}
