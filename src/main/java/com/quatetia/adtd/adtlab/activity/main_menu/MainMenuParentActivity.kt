/*
 * Hosts the main menu screen and decides which fragment fills fragmentContainer, based on session
 * state. After the views are bound, a Firebase session first passes an asynchronous subscription
 * check that ends on the menu, a billing screen or an info screen; other sessions may get a
 * Firebase proposal before reaching the menu. Each resume may start a backup export, and a bound
 * upgrade service reports storage progress. Both flows report through the shared progressDialog
 * field. Whichever flow starts last owns that dialog, and onStop releases the dialog and the
 * service binding.
 */
package com.quatetia.adtd.adtlab.activity.main_menu

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PersistableBundle
import android.preference.PreferenceManager
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.auth.fragment.ChangeLoginOrPasswordFragment
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData
import com.quatetia.adtd.adtlab.activity.group_facebook.GroupFacebookActivity
import com.quatetia.adtd.adtlab.activity.help.HelpActivity
import com.quatetia.adtd.adtlab.activity.main_menu.fragment.InstructionFragment
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.interfaces.IOnBackPressed
import com.quatetia.adtd.adtlab.appCore.interfaces.ISubscriptionResult
import com.quatetia.adtd.adtlab.appCore.interfaces.OnUpgradeStorageProgressListener
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo
import com.quatetia.adtd.adtlab.appCore.service.FirebaseMigrationService
import com.quatetia.adtd.adtlab.appCore.service.InternalUpgradeService
import com.quatetia.adtd.adtlab.appCore.utils.FilePaths
import com.quatetia.adtd.adtlab.appCore.utils.StorageUtil
import com.quatetia.adtd.adtlab.appCore.utils.optional.isFullApp
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.SubsError
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseFragment
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.FirebaseExplanationFragment
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.OpenScreenPurpose
import com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment
import com.quatetia.adtd.adtlab.ui.screen.info.InfoFragment
import com.quatetia.adtd.adtlab.ui.screen.main_menu.MainMenuListFragment

import java.io.File
import java.util.Calendar

/**
 * Hosts the menu fragments and receives their callbacks, plus backup, subscription and info-screen
 * results, so every navigation decision is made here.
 */
open class MainMenuParentActivity : ADTD_Activity(),
    MainMenuListFragment.MainMenuCallback,
    InstructionFragment.OnInstructionFragmentInteractionListener,
    BackupData.OnBackupListener,
    ApplyFirebaseFragment.ApplyFirebaseInteractionListener,
    ISubscriptionResult,
    InfoFragment.IInfoClosed {

    private var toolbarTitle: AppCompatTextView? = null

    var toolbar: Toolbar? = null
    /**
     * Default shared preferences, assigned in initView; the welcome-screen flag is read from and
     * written to this store.
     */
    var mPrefs: SharedPreferences? = null

    private var imgProfile: ImageView? = null
    private var imgProfileFirebase: ImageView? = null
    /**
     * Cached copy of the welcome flag; showMenuFragment unwraps it with !!, so initView must run
     * before any menu is shown.
     */
    private var welcomeScreenShown: Boolean? = null
    private var newVersion: Boolean? = null
    var alertDialog: AlertDialog? = null
    /**
     * Shared by the export flow and the storage-upgrade flow; each new dialog replaces the
     * reference, so a later dismiss only reaches the newest one.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Set by upgradeStorageServiceConnection when the service connects and cleared when it
     * disconnects; null whenever no binding is live.
     */
    var internalUpgradeService: InternalUpgradeService? = null

    /**
     * The layout must be set before initView, because initView looks up the toolbar and image
     * views in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG_DEBUG, "MainMenuParentActivity onCreate")
        setContentView(R.layout.v2_main_menu_activity)
        initView()
        Log.e("my_logs", "Install from updateCache = ${isInstallFromUpdate()}")
    }

    /**
     * Order matters: preferences and views are bound first, then showContentScreen picks the first
     * fragment, which may read welcomeScreenShown.
     */
    protected fun initView() {
        Log.e(TAG_DEBUG, "initView()")

        mPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        android.util.Log.e(
            "my_logs",
            "IS_MAIN_DEVICE = " + SharedPreferenceHelper.isMainDevice(this) + "++++++++++++++++++++++++++++++++++++++++"
        )

        toolbar = findViewById(R.id.main_menu_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        // The built-in title is hidden; setTitle below writes into the custom toolbar_title view
        // instead.
        actionBar?.setDisplayShowTitleEnabled(false)
        imgProfile = findViewById(R.id.imgProfile)
        imgProfileFirebase = findViewById(R.id.imgProfileFirebase)
        toolbarTitle = findViewById(R.id.toolbar_title)

        welcomeScreenShown = mPrefs?.getBoolean(WELCOME_SCREEN_SHOWN, false) ?: false
        newVersion = mPrefs?.getBoolean(WELCOME_SCREEN_SHOWN, false) ?: false

        showContentScreen()
        updateToNewVersion()
    }

    /**
     * Android calls this overload only for activities declared to persist across reboots; it sets
     * the layout and does not run initView.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
        Log.d(TAG_DEBUG, "MainMenuActivity onCreate(Bundle savedInstanceState, PersistableBundle persistentState)")
        setContentView(R.layout.v2_main_menu_activity)
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG_DEBUG, "MainMenuActivity onStart")
    }

    override fun onRestart() {
        super.onRestart()
        Log.d(TAG_DEBUG, "MainMenuActivity onRestart")
    }

    /**
     * activityResumed here pairs with activityPaused in onPause. doBackup is checked on every
     * resume, not just the first.
     */
    override fun onResume() {
        Log.d(TAG_DEBUG, "MainMenuActivity onResume")
        super.onResume()
        AppDTLab.activityResumed()
        doBackup()
    }

    /**
     * A fragment implementing IOnBackPressed gets the first chance; if it returns true, the press
     * is consumed and nothing else happens.
     */
    override fun onBackPressed() {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (currentFragment is IOnBackPressed) {
            if (currentFragment.onBackPressed().not()) {
                // In the full app with Firebase on, an unhandled back press goes to the default
                // behaviour; otherwise it returns to the menu list instead of leaving.
                if (isFullApp() && SessionProvider.getInstance().isFirebaseEnabled) {
                    super.onBackPressed()
                } else {
                    showMenuFragment()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onPause() {
        Log.d(TAG_DEBUG, "MainMenuActivity onPause")
        AppDTLab.activityPaused()
        super.onPause()
    }

    /**
     * unbindService throws IllegalArgumentException for a connection this instance never
     * registered. Because the bound flag is shared through the companion object, the catch keeps
     * onStop from crashing.
     */
    override fun onStop() {
        super.onStop()
        alertDialog?.dismiss()
        if (upgradeServiceBinded) {
            try {
                doUnbindUpgradeService()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
        Log.d(TAG_DEBUG, "MainMenuActivity onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG_DEBUG, "MainMenuActivity onDestroy")
    }

    /**
     * Routes every setTitle call into the custom toolbar TextView, since the action bar's own
     * title display is turned off.
     */
    override fun setTitle(title: CharSequence?) {
        toolbarTitle?.text = title
    }

    /**
     * Picks the first screen. With Firebase on, the screen waits for the subscription callback.
     * Otherwise the Firebase proposal is shown when needShowFirebasePropose allows it, else the
     * menu.
     */
    private fun showContentScreen() {
        if (SessionProvider.getInstance().isFirebaseEnabled) {
            Log.v("my_logs", "Firebase Enabled")
            checkSubscription()
        } else if (needShowFirebasePropose()) {
            Log.v("my_logs", "needShowFirebasePropose")
            replaceFragment(
                ApplyFirebaseFragment
                    .newInstance(OpenScreenPurpose.PURPOSE_PERIODICAL_MESSAGE),
                false
            )
        } else {
            showMenuFragment()
        }
    }

    /**
     * Replaces without a back stack entry. Admins who have not ticked the welcome flag also get
     * the instruction dialog on top.
     */
    private fun showMenuFragment() {
        Log.v("my_logs", "showMenuFragment")

        replaceFragment(
            MainMenuListFragment.newInstance(), false
        )
        if (!welcomeScreenShown!! && SessionProvider.getInstance().isAdminUser) {
            showInstructionFragment()
        }
    }

    override fun showChangePasswordFragment() {
        replaceFragment(ChangeLoginOrPasswordFragment.newInstance("password", true), true)
    }

    override fun showFirebaseExplanationFragment() {
        replaceFragment(FirebaseExplanationFragment.newInstance(), true)
    }

    /**
     * Outside the full app the result is always false. With Firebase flagged on, true only while a
     * migration has started but not finished; otherwise the flag is cleared and false returned.
     * Without Firebase, only admins qualify, once the clock reaches the stored time; for example,
     * stored 5,000 ms and now 6,000 ms gives true.
     */
    private fun needShowFirebasePropose(): Boolean {
        val timeToShowFirebasePropose = PrivatePreferenceHelper.getTimeToShowFirebasePropose()
        if (isFullApp()) {
            if (SessionProvider.getInstance().isFirebaseEnabled) {
                val migrationInProgress =
                    FirebaseMigrationService.MigrationCache.getInstance().migrationStarted &&
                        !FirebaseMigrationService.MigrationCache.getInstance().migrationFinished
                if (!migrationInProgress) {
                    PrivatePreferenceHelper.setFirebaseEnabled(false)
                    return false
                } else return true
            } else {
                return SessionProvider.getInstance().isAdminUser && System.currentTimeMillis() >= timeToShowFirebasePropose
            }
        } else {
            return false
        }
    }

    private fun showInstructionFragment() {
        InstructionFragment.newInstance().show(supportFragmentManager, null)
    }

    /**
     * Each fragment's simple class name serves as both its tag and its back-stack name.
     * commitAllowingStateLoss lets this run from async callbacks after state is saved without an
     * IllegalStateException, though the change can be lost if the activity is recreated.
     */
    override fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val fragmentTransaction = supportFragmentManager
            .beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
        }
        fragmentTransaction
            .replace(R.id.fragmentContainer, fragment, fragment.javaClass.simpleName)
            .commitAllowingStateLoss()

    }

    /**
     * The message/rfc822 type narrows the chooser to mail apps, and EXTRA_EMAIL must be a String
     * array. The catch covers a device with no handler.
     */
    override fun onFeedbackClicked() {
        val intent = Intent(Intent.ACTION_SEND)
        // set the type to 'email'
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.feedback_link)))
        intent.putExtra(Intent.EXTRA_SUBJECT, "DTLab support")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun onLogoutClicked() {
        logout()
    }

    override fun onHelpClicked() {
        startActivity(Intent(this, HelpActivity::class.java))
    }

    override fun onMainMenuShown() {
        setProfileAvatar()
    }

    /**
     * Both avatar views are hidden, because only one of them is shown at a time depending on the
     * session type.
     */
    override fun onMainMenuHidden() {
        imgProfile?.visibility = View.GONE
        imgProfileFirebase?.visibility = View.GONE
    }

    override fun onFacebookClicked() {
        startActivity(Intent(this, GroupFacebookActivity::class.java))
    }

    override fun onInstructionFragmentInteraction(checked: Boolean) {
        val editor = this.mPrefs?.edit()
        editor?.putBoolean(WELCOME_SCREEN_SHOWN, checked)
        // The cached welcomeScreenShown field is kept in step with the saved value.
        welcomeScreenShown = checked
        editor?.apply()
    }

    /**
     * Firebase sessions load the thumbnail remotely into imgProfileFirebase with a placeholder.
     * Otherwise the file is decoded from the local avatars directory. decodeFile returns null for
     * a missing or unreadable file, which falls back to the default icon.
     */
    private fun setProfileAvatar() {
        val user = SessionProvider.getInstance().user
        if (user != null) {
            val avatarName = user.avatarThumbnailUrl ?: ""
            try {
                if (SessionProvider.getInstance().isFirebaseEnabled) {
                    imgProfileFirebase?.visibility = View.VISIBLE
                    MediaRepo.loadProfileAvatar(
                        this,
                        imgProfileFirebase, avatarName, R.drawable.ic_account_circle
                    )
                } else {
                    val bitmap = BitmapFactory.decodeFile(FilePaths.AVATARS_DIRECTORY + File.separator + avatarName)
                    if (bitmap != null) {
                        Log.v("my_logs", "setProfileAvatar")
                        imgProfile?.setImageBitmap(bitmap)
                    } else {
                        imgProfile?.setImageResource(R.drawable.ic_account_circle)
                    }
                    imgProfile?.visibility = View.VISIBLE
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs on every initView, so SMS sync is switched off each time the menu activity is built.
     */
    private fun updateToNewVersion() {
        SharedPreferenceHelper.setSMSSyncEnabled(this,false)
    }

    /**
     * A null message means success. Any non-null text is replaced by the generic export error
     * string, so its details are not shown.
     */
    override fun onFinishExport(msg: String?) {
        var msg = msg
        if (msg == null) {
            msg = resources.getString(R.string.export_success)
        } else {
            msg = resources.getString(R.string.export_error)
        }
        progressDialog?.dismiss()
        Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Always builds a fresh dialog and stores it in the shared field; onFinishExport later
     * dismisses whatever that field holds.
     */
    fun onStartExport() {
        progressDialog = ProgressDialog(this)
        progressDialog?.setTitle(resources.getString(R.string.progress_bar_export_db_title))
        progressDialog?.setMessage(resources.getString(R.string.progress_bar_export_db_message))
        progressDialog?.show()
    }

    override fun onStartImport() {}

    override fun onFinishImport(errorMessage: String) {

    }

    override fun onNeedConfirm(message: String, callback: BackupData.OnConfirmCallback) {
    }

    /**
     * The horizontal style makes the percent from onProgress visible, and the dialog cannot be
     * cancelled. Showing is posted to the main looper 100 ms later, so early progress updates land
     * on a dialog that is not yet visible.
     */
    internal fun showUpgradeStorageDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog?.setTitle(this.resources.getString(R.string.progress_bar_system_upgrade_title))
        progressDialog?.setMessage(resources.getString(R.string.progress_bar_system_update_message))
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDialog?.setCancelable(false)
        Handler(Looper.getMainLooper()).postDelayed({ progressDialog?.show() }, 100)
    }


    /**
     * Equal install and update times mean the package has never been updated. A
     * NameNotFoundException leaves the result false.
     */
    fun isFirstInstall(): Boolean {

        var result = false

        try {

            result = packageManager.getPackageInfo(
                packageName,
                0
            ).firstInstallTime == packageManager
                .getPackageInfo(packageName, 0).lastUpdateTime

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Both this and isFirstInstall return false when the package lookup fails, so they are not
     * strict opposites.
     */
    private fun isInstallFromUpdate(): Boolean {
        var result = false

        try {

            result = AppDTLab.context.packageManager.getPackageInfo(
                packageName,
                0
            )
                .firstInstallTime != AppDTLab.context.packageManager
                .getPackageInfo(packageName, 0).lastUpdateTime

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Skipped for Firebase sessions even when StorageUtil asks for a backup. Otherwise the export
     * dialog opens before exportToSD, and results come back through onFinishExport.
     */
    private fun doBackup() {
        val needDoBackup = StorageUtil.needDoBackup()
        if (needDoBackup) {
            if(SessionProvider.getInstance().isFirebaseEnabled) return
            onStartExport()
            val backupData = BackupData(this, 1)
            backupData.setOnBackupListener(this)
            backupData.exportToSD()
            // Stores the current day of year, 1 to 366, under day_of_year once the export has been
            // started.
            SharedPreferenceHelper.setInt("day_of_year",Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
        }
    }

    /**
     * On connect, the activity registers its progress listener on the service, then asks for an
     * upgrade only if storage still needs reorganizing.
     */
    private val upgradeStorageServiceConnection = object: ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            internalUpgradeService = null
            Log.d("my_logs","JobData onServiceDisconnected")
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d("my_logs","JobData onServiceConnected")
            val binder = service as InternalUpgradeService.LocalBinder
            internalUpgradeService = binder.service
            internalUpgradeService?.setOnInternalUpgradeProgressListener(object :
                OnUpgradeStorageProgressListener {
                override fun onJobStarted() {
                    Log.e("my_logs", "onJobStarted")
                    showUpgradeStorageDialog()
                }

                // Progress may arrive off the main thread, so the UI update is posted; a percent
                // of 42 moves the bar to 42 of the dialog's default maximum of 100.
                override fun onProgress(percent: Int) {
                    Handler(Looper.getMainLooper()).post{
                        progressDialog?.let {
                            it.progress = percent
                        }
                    }
                }

                // Clearing the preference first keeps a later bind from restarting the upgrade.
                // The dialog shows the success title at full progress, then is dismissed 2,500 ms
                // later.
                override fun onFinish() {
                    SharedPreferenceHelper.setNeedReorganizeStorage(false)
                    Log.e("my_logs", "onJobFinished")
                    Handler(Looper.getMainLooper()).post {
                        progressDialog?.let {
                            it.progress = 100
                            it.setTitle(getString(R.string.updating_success))
                            it.setMessage("")
                        }
                    }
                    Handler(Looper.getMainLooper()).postDelayed({
                        progressDialog?.dismiss()
                    },2500)

                }
            })

            // Comparing with false means a null service also skips the upgrade, because null ==
            // false is false.
            if(internalUpgradeService?.isDataUpgrading == false && SharedPreferenceHelper.needReorganizeStorage()) {
                internalUpgradeService?.upgradeStorage()
            }
        }
    }

    companion object {
        const val TAG_DEBUG = "MainMenuParentActivity"
        const val WELCOME_SCREEN_SHOWN = "welcomeScreenShown"

        /**
         * Lives in the companion object, so every instance of this activity reads and writes the
         * same bound flag.
         */
        private var upgradeServiceBinded = false
    }

    /**
     * startService before bindService keeps the service running after onStop unbinds. The flag is
     * set as soon as binding is requested, before onServiceConnected fires.
     */
    private fun startJobDataUpgrade() {
        val jobIntent = Intent(this, InternalUpgradeService::class.java)
        startService(jobIntent)
        bindService(jobIntent, upgradeStorageServiceConnection, Context.BIND_AUTO_CREATE)
        upgradeServiceBinded = true
    }

    private fun doUnbindUpgradeService() {
        if (upgradeServiceBinded) {
            unbindService(upgradeStorageServiceConnection)
            upgradeServiceBinded = false
        }
    }

    /**
     * A negative result shows a toast and closes the activity; only a positive one reaches the
     * menu.
     */
    override fun onSubscriptionResult(result: Boolean) {
        if (result) {
            showMenuFragment()
        } else {
            makeToast("You can't continue!")
            finish()
        }
    }

    /**
     * Success shows the menu. A failure to get the current time offers a retry dialog. For absent
     * or expired subscriptions, admins get billing and other users an info screen whose closing
     * finishes the activity.
     */
    private fun checkSubscription() {
        SessionProvider.getInstance().isSubscriptionActive(
            {
                showMenuFragment()
            },
            { error ->
                when (error) {
                    SubsError.OBTAIN_CURRENT_TIME_ERROR ->
                        onCurrentTimeError()
                    SubsError.ABSENT_ERROR -> {
                        if (SessionProvider.getInstance().isAdminUser) {
                            val message = getString(R.string.need_make_subscription)
                            replaceFragment(BillingFragment.newInstance(message), false)
                        } else {
                            val subscriptionNotActive = getString(R.string.subscription_is_not_active)
                            replaceFragment(InfoFragment.newInstance(subscriptionNotActive, false), false)
                        }
                    }
                    SubsError.EXPIRED_ERROR -> {
                        Log.v("my_logs", "SubsError.EXPIRED_ERROR")
                        if (SessionProvider.getInstance().isAdminUser) {
                            // An expired admin subscription bought on another platform cannot be
                            // renewed through BillingFragment, so an info message explains that
                            // instead.
                            if (SessionProvider.getInstance().isAndroidSubscription) {
                                val message = getString(R.string.need_make_subscription)
                                replaceFragment(BillingFragment.newInstance(message), false)
                            } else {
                                val message =
                                    getString(R.string.subscription_another_platform_error)
                                replaceFragment(InfoFragment.newInstance(message, false), false)
                            }
                        } else {
                            val subscriptionNotActive = getString(R.string.subscription_is_not_active)
                            replaceFragment(InfoFragment.newInstance(subscriptionNotActive, false), false)
                        }
                    }
                }
            })
    }

    /**
     * The dialog appears only while resumed; in any earlier state the error produces no screen
     * change. Try again re-runs checkSubscription, and try later finishes the activity.
     */
    private fun onCurrentTimeError() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.error)
                .setMessage(R.string.can_not_check_subscription)
                .setPositiveButton(R.string.try_again) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    checkSubscription()
                }
                .setNegativeButton(R.string.try_later) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    finish()
                }
                .show()
        }
    }

    /**
     * Info screens here report an inactive subscription, so closing one ends the activity.
     */
    override fun onInfoScreenClosed() {
        finish()
    }
}
