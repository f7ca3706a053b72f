/*
 * The application object registers itself as the process-wide instance while it is being
 * constructed, and opens the local SQLite helper and its data sources there. On onCreate it starts
 * Koin, records the app version, reads the main-device flag, registers the need-sync receiver and
 * logs whether this launch follows an update. The companion object acts as a static hub: the
 * context, string and color lookups all go through appContext(), so they work only after the
 * constructor has run. Sync state is shared through haveSyncPossibility: updateCache may turn it
 * into a broadcast, and sendBroadcastActionNeedSync clears it again.
 */
package com.quatetia.adtd.adtlab.appCore

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Debug

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDexApplication

import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper
import com.quatetia.adtd.adtlab.appCore.database.datasource.ActionLogsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.CAD_CAMsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.CalculationsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.CastsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ConfirmedDetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.ParamsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.mvvm_utils.AppExecutors
import com.quatetia.adtd.adtlab.appCore.receivers.NeedSyncReceiver
import com.quatetia.adtd.adtlab.appCore.utils.DataCacheHandler
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.di.applicationModule
import com.quatetia.adtd.adtlab.session.SessionProvider

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class AppDTLab : MultiDexApplication() {

    /**
     * Kept in a field so one receiver object is created with the application and registered in
     * onCreate.
     */
    private var broadcastNeedSync: NeedSyncReceiver = NeedSyncReceiver()

    init {
        // Set first so that appContext(), and everything built on it in the companion, can resolve
        // the application from this point on.
        s_instance = this
        //check debugger is connected and then exit
        if (Debug.isDebuggerConnected()) {
            // If a debugger is already attached while the application object is being built, the
            // process ends here and none of the later steps run.
            android.os.Process.killProcess(android.os.Process.myPid())
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        /*
            Init common DB INSTANCE
         */
        // local sqlite3
        try { //local sqlite
            // The helper is created before the data sources, and each call receives this
            // application as its context. If any call throws, the exception is only printed, and
            // the calls after it in this block are skipped.
            ADTD_LocalDBHelper.newInstance(this)
            CAD_CAMsDataSource.newInstance(this)
            CalculationsDataSource.newInstance(this)
            CastsDataSource.newInstance(this)
            ColorsDataSource.newInstance(this)
            ColorThemesDataSource.newInstance(this)
            DetailsDataSource.newInstance(this)

            TempDetailsForConfirmingDataSource.newInstance(this)

            DoctorsDataSource.newInstance(this)
            TechniciansDataSource.newInstance(this)
            ElementsProsthesisDataSource.newInstance(this)
            ParamsDataSource.newInstance(this)
            PricesDataSource.newInstance(this)
            PricesForTechniciansDataSource.newInstance(this)
            RiseElementsDataSource.newInstance(this)
            TypesProsthesisDataSource.newInstance(this)

            ConfirmedDetailsDataSource.newInstance(this)
            NeedSyncElsDataSource.newInstance(this)
            ActionLogsDataSource.newInstance(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isInstallFromUpdate(): Boolean {
        var isInstallFromUpd = false

        try {
            // The stored value falls back to firstInstallTime. On a first launch with install time
            // 1000 and last update time 1000 the times match, so nothing is stored. After an
            // update sets the last update time to 5000, the comparison is 1000 against 5000, which
            // reports true and stores 5000.
            var storedLastUpdateTime = SharedPreferenceHelper.getLong("time_last_update", packageManager.getPackageInfo(packageName, 0).firstInstallTime)
            val lastTime = packageManager.getPackageInfo(packageName, 0).lastUpdateTime

            // The new time is written only when it differs, so each update is reported on exactly
            // one launch.
            if (storedLastUpdateTime != lastTime) {
                storedLastUpdateTime = lastTime
                SharedPreferenceHelper.setLong("time_last_update", storedLastUpdateTime)
                isInstallFromUpd = true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return isInstallFromUpd
    }

    override fun onCreate() {
        super.onCreate()
        // Passes whether the manifest FLAG_DEBUGGABLE bit is set, and stores the helper's answer
        // in the companion flag that isDebuggable() returns.
        debuggable = SharedPreferenceHelper.isLoggableMode(appContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)

        // Koin is started before the rest of onCreate, with this application as its Android
        // context.
        startKoin {
            androidLogger()
            androidContext(this@AppDTLab)
            modules(applicationModule)
        }

        val context: Context = this
        setUsedAppVersion(context)

        Log.d(TAG_DEBUG, "onCreate() AppDTLab")
        // get from preferences whether this is the main device or not
        isMainDevice = SharedPreferenceHelper.isMainDevice(context)

        Log.d(TAG_DEBUG, "IS_MAIN_DEVICE =$isMainDevice")

        val intFil = IntentFilter(BROADCAST_ACTION_NEED_SYNC)
        // The filter uses the same action string as sendBroadcastActionNeedSync, so those
        // broadcasts reach broadcastNeedSync.
        registerReceiver(broadcastNeedSync, intFil)

        logInstallFromUpdate()
    }

    // logs whether the app was started for the first time after an update
    private fun logInstallFromUpdate() {
        // isInstallFromUpdate also writes the new update time, so calling it a second time in the
        // same launch would report false.
        if (isInstallFromUpdate()) {
            Log.e(TAG_DEBUG, "Install From Update VersionName = " + getVersionName(this))
        } else {
            Log.e(TAG_DEBUG, "Install Without Update")
        }
    }

    private fun setUsedAppVersion(context: Context) {
        var appVersion: String
        try {
            val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            appVersion = pInfo.versionName
            Log.e(TAG_DEBUG, "App version = $appVersion")
        } catch (e: PackageManager.NameNotFoundException) {
            // If the package lookup fails, an empty version string is still passed to the
            // preference helper.
            appVersion = ""
            e.printStackTrace()
        }

        PrivatePreferenceHelper.setUsedAppVersion(appVersion)
    }

    companion object {
        private var s_instance: AppDTLab? = null

        @Volatile
        var isUpdateCashOrderRunning: Boolean = false
        /**
         * The JvmName gives Java callers a getter name that does not clash with the property's
         * generated accessor.
         */
        @JvmName("isUpdateCashOrderRunningOf") fun isUpdateCashOrderRunning() = isUpdateCashOrderRunning

        private var activityVisible: Boolean = false //Variable to store activity status

        /**
         * Initialised when the companion is first loaded, not when a message is actually shown.
         */
        var lastTimeNeedSyncMessageShown: Long = System.currentTimeMillis()

        @JvmName("appExecutorsOf") fun getAppExecutors() = appExecutors

        /**
         * Created on the first read, after which the same instance is returned each time.
         */
        val appExecutors: AppExecutors get() {
            if (appExecutorsInstance == null) {
                appExecutorsInstance = AppExecutors()
            }

            return appExecutorsInstance!!
        }

        private val currentTime: String
            get() {
                // A new formatter is built on each read, giving dot-separated fields from year
                // down to second in the device's default locale.
                val ft = SimpleDateFormat("yyyy.MM.dd.HH.mm.ss", Locale.getDefault())
                return ft.format(Date())
            }

        val dataChanges: DataCacheHandler = DataCacheHandler()

        private var mTypeface: Typeface? = null

        var haveSyncPossibility: Boolean = false

        private var debuggable: Boolean = false

        var isMainDevice: Boolean = false

        const val BROADCAST_ACTION_NEED_SYNC = "com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION"

        private var appExecutorsInstance: AppExecutors? = null

        private const val TAG_DEBUG = "AppDTLab"

        fun getVersionCode(context: Context): Long {
            val pm = context.packageManager
            try {
                val packageInfo = pm.getPackageInfo(context.packageName, 0)
                Log.e("TAG", "Version NAME =" + packageInfo.versionName)
                // From API 28 (P) onward the full long version code is read, and older releases
                // fall back to the deprecated int field.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode.toLong()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // 42 is returned only when the package lookup throws.
            return 42
        }

        fun activityResumed() {
            activityVisible = true
        }

        fun activityPaused() {
            activityVisible = false
        }

        fun updateCache() {
            Log.v(TAG_DEBUG, "updateCache:!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
            SharedPreferenceHelper.setLastTimeOrdersListUpdated(System.currentTimeMillis())
            // The check runs only while haveSyncPossibility is true and Firebase is disabled in
            // the current session, and its result replaces the flag.
            if (haveSyncPossibility && !SessionProvider.getInstance().isFirebaseEnabled) {
                haveSyncPossibility = NeedSyncChecker.needSync()// define it
                if (haveSyncPossibility) {// send message
                    sendBroadcastActionNeedSync()
                }
            }
        }

        fun appContext(): AppDTLab {
            // Throws if it is called before the constructor has assigned s_instance, because null
            // cannot be cast to the non-null type.
            return s_instance as AppDTLab
        }

        fun getContext(): Context {
            return appContext()
        }

        @get:JvmName("contextOf") val context: Context get() = appContext()

        fun getResString(@StringRes resId: Int): String {
            return appContext().getString(resId)
        }

        fun getResString(@StringRes resId: Int, vararg formatArgs: Any): String {
            return appContext().getString(resId, *formatArgs)
        }

        fun getResColor(@ColorRes resId: Int): Int {
            return ContextCompat.getColor(appContext(), resId)
        }

        fun sendBroadcastActionNeedSync() {
            // The flag is cleared before sending, so updateCache skips the check until some other
            // code sets the flag true again.
            haveSyncPossibility = false
            val intent = Intent(BROADCAST_ACTION_NEED_SYNC)
            // The extra carries ConstantsValues.NEED_SYNC under the key nsd_service_action for
            // receivers of this action.
            intent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC)
            appContext().sendBroadcast(intent)
        }

        val typeFace: Typeface
            get() {
                if (mTypeface == null) {
                    // The font is loaded from assets on the first access and cached in mTypeface
                    // for every later call.
                    mTypeface = Typeface.createFromAsset(appContext().assets, "fonts/Roboto-Regular.ttf")
                }
                return mTypeface!!
            }
        @JvmName("typeFaceOf") fun getTypeFace() = typeFace

        fun hasTelephony(): Boolean {
            return appContext().packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        }

        fun isDebuggable(): Boolean {
            return debuggable
        }

        fun setDebuggable(loggable: Boolean): Boolean {
            // Overrides the value derived in onCreate, and returns the new value so the call can
            // be used inline.
            debuggable = loggable
            return debuggable
        }

        fun getVersionName(context: Context): String {
            val packageManager = context.packageManager
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = packageManager
                        .getPackageInfo(context.packageName, 0)
                // The version name is logged and returned. If the lookup throws, "0" is returned
                // instead.
                Log.e("TAG", "Version NAME =" + packageInfo!!.versionName)
                return packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return "0"
        }
    }

}
