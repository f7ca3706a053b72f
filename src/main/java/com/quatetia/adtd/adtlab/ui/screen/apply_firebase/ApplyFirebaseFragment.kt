/*
 * Lets the user enter an email and password, confirm a warning dialog, and ask
 * ApplyFirebaseViewModel to apply them. When the view model fires startMigrationEvent, the
 * fragment starts and binds FirebaseMigrationService. The service then reports progress,
 * completion and failure through a callback that updates the progress views and the view model.
 * The view model's error LiveData feed the input fields and error dialogs, and onStop unbinds the
 * service. The host activity must implement ApplyFirebaseInteractionListener, and the fragment
 * must be created with newInstance so its purpose argument exists.
 */
package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputLayout
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.interfaces.IOnBackPressed
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.service.FirebaseMigrationService
import com.quatetia.adtd.adtlab.databinding.FragmentApplyFirebaseBinding
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class ApplyFirebaseFragment : BaseFragment(), IOnBackPressed, ApplyFirebaseActionHandler {

    interface ApplyFirebaseInteractionListener {
        fun showChangePasswordFragment()
        fun showFirebaseExplanationFragment()
    }

    /**
     * Assigned in onCreateView and read by setupView, the click handlers and the service
     * callbacks, so none of them may run before the view is created.
     */
    lateinit var mViewModel: ApplyFirebaseViewModel
    private lateinit var applyFirebaseInteractionListener: ApplyFirebaseInteractionListener

    // Migration service
    internal var migrationService: FirebaseMigrationService? = null
    /**
     * Set to true as soon as bindService is called, not when the connection arrives, so onStop
     * unbinds even if onServiceConnected never ran.
     */
    private var migrationServiceBound: Boolean = false
    /**
     * The same instance must be passed to both bindService and unbindService, so it is kept as a
     * field rather than rebuilt on each bind.
     */
    private val migrationServiceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
            // Clearing the reference lets the busy check in startMigration pass again after the
            // service goes away.
            migrationService = null
            Log.d(TAG, "JobData onServiceDisconnected")
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            Log.d(TAG, "JobData onServiceConnected")
            // The cast works only because the service runs in this process and hands back its
            // LocalBinder.
            migrationService = (service as FirebaseMigrationService.LocalBinder).service
            // onProgress, onFinish and onFailure post their work to the main looper, while
            // onJobStarted calls the view model on whatever thread the service uses.
            migrationService!!.setServiceCallback(object : FirebaseMigrationService.FirebaseMigrationCallback {
                override fun onJobStarted() {
                    Log.e(TAG, "onJobStarted")
                    mViewModel.moveToUploadingMode()
                }

                override fun onProgress(text: String, percent: Int) {
                    // The service can keep reporting after this fragment's view is destroyed, so
                    // progress is drawn only while a view exists. showUploadProgress would
                    // otherwise throw from requireView.
                    Handler(Looper.getMainLooper()).post { if (view != null) showUploadProgress(text, percent) }
                }

                override fun onFinish() {
                    Log.e(TAG, "onJobFinished")
                    // The 800 ms delay lets the bar sit at 100 before the success dialog appears.
                    Handler(Looper.getMainLooper()).postDelayed({

                        // Finishing dialog
                        view?.findViewById<ProgressBar>(R.id.progressUploading)?.progress = 100
                        // The view model is told of completion even without a view. Only the
                        // dialog depends on the view.
                        mViewModel.onFinishMigration()
                        if (view == null) return@postDelayed
                        val title = getString(R.string.congratulations)
                        val message = getString(R.string.migration_success_message)
                        val action1 = getString(R.string.action_continue)
                        showMessageDialog(title, message, action1) { context?.let { startNewActivity(it, "com.quatetia.adtd.online") } }
                    }, 800)
                }

                override fun onFailure(errorMsg: String) {
                    Handler(Looper.getMainLooper()).post { mViewModel.onMigrationErrorHappened(errorMsg) }
                }
            })
            // On a rebind while an upload is running, the existing job is kept and not started
            // again.
            if (!migrationService!!.isDataUploading) {
                migrationService!!.startService()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentApplyFirebaseBinding>(inflater, R.layout.fragment_apply_firebase, container, false)
        mViewModel = ViewModelProvider(this).get(ApplyFirebaseViewModel::class.java)

        binding.viewModel = mViewModel
        binding.actionHandler = this
        return binding.root
    }

    /**
     * Unbinding only detaches this fragment, because startMigration also started the service. An
     * upload in progress therefore goes on after the screen stops.
     */
    override fun onStop() {
        super.onStop()
        if (migrationServiceBound) {
            // unbindService throws IllegalArgumentException for a connection that is not
            // registered, so the exception is caught and logged.
            try {
                doUnbindMigrationService()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The cast check fails fast, so applyFirebaseInteractionListener is never used uninitialised.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ApplyFirebaseInteractionListener) {
            applyFirebaseInteractionListener = context
        } else {
            throw RuntimeException("$context must implement ApplyFirebaseInteractionListener")
        }
    }

    companion object {
        const val TAG = "ApplyFirebaseFragment"

        private const val ARG_OPEN_SCREEN_PURPOSE = "periodical_message"

        /**
         * The purpose is stored as its int value and mapped back by getPurposeByValue in
         * getScreenPurpose.
         */
        fun newInstance(purpose: OpenScreenPurpose): ApplyFirebaseFragment {
            val fragment = ApplyFirebaseFragment()
            val args = Bundle()
            args.putInt(ARG_OPEN_SCREEN_PURPOSE, purpose.value)
            fragment.arguments = args
            return fragment
        }
    }

    private fun getScreenPurpose(): OpenScreenPurpose {
        // If arguments is null, the !! throws. If the key is missing, getInt returns 0, and that 0
        // is what gets mapped.
        val purposeValue = arguments?.getInt(ARG_OPEN_SCREEN_PURPOSE)
        return getPurposeByValue(purposeValue!!)
    }

    /**
     * When Firebase is already enabled, the subtitle and button text are replaced to show that an
     * earlier migration is being continued. The observers use viewLifecycleOwner, so they stop
     * with the view.
     */
    override fun setupView(view: View) {
        mViewModel.setScreenPurpose(getScreenPurpose())
        val isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled()
        if (isFirebaseEnabled) {
            requireView().findViewById<TextView>(R.id.tvApplySubtitle).text = (getString(R.string.firebase_migration_not_completed_warning))
            requireView().findViewById<Button>(R.id.btnApply).text = (getString(R.string.action_continue))
        }
        observeMigrationEvent()
        observeErrors()
        observeConnectionError()
    }


    override fun onBackPressed(): Boolean {
        return mViewModel.onBackPressed()
    }

    override fun onCancelClick(view: View) {
        // The checkbox state is passed before the back press, so the view model can record it
        // before the screen closes.
        mViewModel.onCancelClicked(requireView().findViewById<CheckBox>(R.id.doNotShowAgain).isChecked)
        getBaseActivity()?.onBackPressed()
    }

    override fun onApplyClick(view: View) {
        Log.v(TAG, "onApplyClick")

        // Warning text depends on whether both fields are filled
        val email = requireView().findViewById<EditText>(R.id.inputEmail).text.toString().trim()
        val password = requireView().findViewById<EditText>(R.id.inputPassword).text.toString().trim()

        val message : String
        if (email.isNotEmpty() && password.isNotEmpty()) {
            hideKeyboard(getBaseActivity())
            message = getString(R.string.data_will_be_overwritten)
        } else {
            message = getString(R.string.check_connection_before_start)
        }
        showDialogWarning(message) {
            mViewModel.applyFirebase(email, password)
        }
    }

    override fun onRegisterClick(view: View) {
        context?.let { startNewActivity(it, "com.quatetia.adtd.online") }
    }

    override fun onInformClick(view: View) {
        applyFirebaseInteractionListener.showFirebaseExplanationFragment()
    }

    private fun observeErrors() {
        // General errors go to showErrorMessage, while field errors are attached to their
        // TextInputLayouts below.
        mViewModel.errorMessage.observe(viewLifecycleOwner) {
            errorMsg -> showErrorMessage(errorMsg)
        }

        // Email
        mViewModel.loginErrorMessage.observe(viewLifecycleOwner)  {
           msg ->  requireView().findViewById<TextInputLayout>(R.id.layoutInputEmail)?.error = msg
        }

        // Password
        mViewModel.passwordErrorMessage.observe(viewLifecycleOwner) {
                msg -> requireView().findViewById<TextInputLayout>(R.id.layoutInputPassword)?.error = msg
        }
    }

    private fun observeConnectionError() {
        // Try again reads both fields again at click time, so edits made after the failure are
        // used.
        mViewModel.connectionErrorEvent.observe(viewLifecycleOwner) {
            context?.let {
                AlertDialog.Builder(it)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.error)
                        .setMessage(R.string.can_not_check_subscription)
                        .setPositiveButton(R.string.try_again) { dialog, _ ->
                            dialog.dismiss()
                            mViewModel.applyFirebase(
                                    requireView().findViewById<EditText>(R.id.inputEmail).text.toString().trim(),
                                    requireView().findViewById<EditText>(R.id.inputPassword).text.toString().trim())
                        }
                        .setNegativeButton(R.string.try_later) { dialog,_ -> dialog.dismiss() }
                        .show()
            }
        }
    }

    private fun observeMigrationEvent() {
        // This is the only path into startMigration. The view model decides when it fires.
        mViewModel.startMigrationEvent.observe(viewLifecycleOwner) {
            startMigration()
        }
    }

    private fun showDialogWarning(message : String, callback : () -> Unit) {
        val title = getString(R.string.app_name)
        val action1 = getString(R.string.action_continue)
        // The dialog has a single action, and the callback runs only if the user chooses Continue.
        showMessageDialog(title, message, action1) { callback.invoke() }
    }

    private fun startMigration() {
        // With no activity, or with a bound service already uploading, the view model gets an
        // error instead of a second start.
        if (getBaseActivity() == null || (migrationService != null && migrationService!!.isDataUploading)) {
            mViewModel.onErrorHappened("Can not start!")
            return
        }

        getBaseActivity()?.let { mActivity  ->
            Log.v(TAG, "getMainActivity()?.let { mActivity  ->")
            val serviceIntent = Intent(mActivity, FirebaseMigrationService::class.java)
            // The service is started as well as bound, so it keeps running after onStop unbinds.
            // BIND_AUTO_CREATE then connects to that instance.
            mActivity.startService(serviceIntent)
            mActivity.bindService(serviceIntent, migrationServiceConnection, Context.BIND_AUTO_CREATE)
            migrationServiceBound = true
        }
    }

    private fun doUnbindMigrationService() {
        if (migrationServiceBound) {
            getBaseActivity()?.unbindService(migrationServiceConnection)
            migrationServiceBound = false
        }
    }

    /**
     * Uses requireView, so callers must make sure the view still exists.
     */
    fun showUploadProgress(text: String, progressStatus: Int) {
        requireView().findViewById<TextView>(R.id.tvUploadDescription).text = text
        requireView().findViewById<ProgressBar>(R.id.progressUploading).progress = progressStatus
    }

    fun startNewActivity(context: Context, packageName: String) {
        var launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent == null) {
            // App not installed: open its store page instead
            launchIntent = Intent(Intent.ACTION_VIEW)
            launchIntent.data = Uri.parse("market://details?id=$packageName")
        }
        // FLAG_ACTIVITY_NEW_TASK is added because the context passed in need not be an Activity.
        launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(launchIntent)
    }
}
