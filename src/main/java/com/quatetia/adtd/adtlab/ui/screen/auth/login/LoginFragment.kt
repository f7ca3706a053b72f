/*
 * Login screen that collects input from its views and forwards it to an injected presenter, which
 * calls back through the LoginContract.View methods to decide what is shown. onCreateView finds
 * the views and wires the login, forgot-password and registration actions. setupView then starts
 * the presenter and either plays the splash or asks the presenter for the login screen right away.
 * The splash is an animation plus a two-second Timer whose task posts presenter.setupLoginScreen
 * back to the UI thread. Screen changes go through the host activity, which must implement
 * LoginFragmentEvents.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat

import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.db_work.WorkWithDBActivity
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.utils.optional.canUseBiometric
import com.quatetia.adtd.adtlab.appCore.utils.optional.showChooseUserRoleDialog
import com.quatetia.adtd.adtlab.appCore.utils.optional.hasMarshmallow
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executor

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

/**
 * Passive view: it keeps no login logic of its own, apart from trimming input and choosing which
 * of the spinner, text label or edit field is visible.
 */
class LoginFragment : BaseFragment(), LoginContract.View {

    /**
     * The host activity must implement this, because onAttach throws otherwise; every call is
     * routed through mListener, which is null after onDetach.
     */
    interface LoginFragmentEvents {
        fun goToRegistrationScreen()
        fun onLogin()
        fun openRestorePasswordFragment(email: String)
    }

    companion object {
        private const val TAG = "LoginFragment"
        private const val SHOW_SPLASH = "show_splash"
        private const val ARG_STATUS_ONLINE = "status_online"

        /**
         * setupView reads both flags back, and each falls back to false when the arguments are
         * missing.
         */
        fun newInstance(showSplash: Boolean, statusOnline: Boolean): LoginFragment {
            val args = Bundle()
            args.putBoolean(SHOW_SPLASH, showSplash)
            args.putBoolean(ARG_STATUS_ONLINE, statusOnline)
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Koin passes this fragment as a constructor parameter, so the presenter can call the View
     * methods below.
     */
    override val presenter: LoginContract.Presenter by inject { parametersOf(this) }
    private val uiScope = UiLifecycleScope()

    private var currentActivity: ADTD_Activity? = null
    /**
     * True from setupView until the next onPause, so onResume skips onLoginScreenShown on the
     * first display and calls it only when the screen returns after a pause.
     */
    private var newSetup = false
    private var mListener: LoginFragmentEvents? = null
    private var progressLoading: LoaderView? = null
    private var splashLL: LinearLayout? = null
    private var splashImageView: ImageView? = null
    private var splashTextView: TextView? = null
    private var imgFingerprint: ImageView? = null
    private var imgPasswordVisibility: ImageView? = null
    private var edLogin: EditText? = null
    private var edPassword: EditText? = null
    private var spinnerLogin: Spinner? = null
    private var tvLogin: TextView? = null
    /**
     * Holds the splash timer; startTimer replaces it and onDestroyView cancels it.
     */
    private var mTimer: Timer? = null

    private var statusOnline = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_login, container, false)

        currentActivity = baseActivity

        splashLL = v.findViewById(R.id.splash_ll)
        val btnSign = v.findViewById<Button>(R.id.btn_login)
        spinnerLogin = v.findViewById(R.id.spinner_login) //select login from spinner
        tvLogin = v.findViewById(R.id.login)
        val linkReset = v.findViewById<TextView>(R.id.link_forget)
        val btnRegistration = v.findViewById<TextView>(R.id.btnRegistration)
        edLogin = v.findViewById(R.id.input_login) //enter login
        edPassword = v.findViewById(R.id.input_password)
        // Makes the keyboard show a Done action, which the editor listener below turns into a
        // login attempt.
        edPassword!!.imeOptions = EditorInfo.IME_ACTION_DONE
        imgFingerprint = v.findViewById(R.id.finger_login)
        progressLoading = v.findViewById(com.quatetia.adtd.online.R.id.progressLoading)

        splashImageView = v.findViewById(R.id.splash)
        splashTextView = v.findViewById(R.id.splash_tv)

        imgPasswordVisibility = v.findViewById(R.id.imgPasswordVisibility)

        // Returns true only for Done, so every other editor action keeps its default handling.
        edPassword!!.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processLogin()
                return@setOnEditorActionListener true
            }

            false
        }

        btnSign.setOnClickListener {
            processLogin()
        }

        linkReset.setOnClickListener {
            // Pre-fills the restore screen only while the manual email field is shown; in spinner
            // or label mode an empty string is passed.
            val currentLogin = if (edLogin != null && edLogin?.visibility == View.VISIBLE) {
                edLogin?.text?.toString()?.trim() ?: ""
            } else {
                ""
            }
            presenter.onForgotPasswordClicked(currentLogin)
        }

        btnRegistration.setOnClickListener {
            mListener?.goToRegistrationScreen()
        }


        return v
    }

    override fun setupView(view: View) {
        Log.v(TAG, "setupView")
        newSetup = true
        presenter.start(uiScope)

        val showSplashScreen = arguments?.getBoolean(SHOW_SPLASH) ?: false
        statusOnline = arguments?.getBoolean(ARG_STATUS_ONLINE) ?: false

        if (statusOnline) {
            presenter.changeStatus(true)
        }

        // splashWasShown is set in showLoginFragment, so if this instance rebuilds its view after
        // the splash has finished, it goes straight to setupLoginScreen.
        if (showSplashScreen && !splashWasShown) {
            showSplash()
        } else {
            presenter.setupLoginScreen()
        }

        // Toggles between plain and masked text, then puts the caret back at its old end position,
        // so swapping the transformation method does not move it.
        imgPasswordVisibility?.setOnClickListener {
            isPasswordShow = !isPasswordShow
            val pos = edPassword?.selectionEnd
            if (isPasswordShow) {
                showPassword()
            } else {
                hidePassword()
            }
            if (pos != null) {
                edPassword?.setSelection(pos)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only runs on a resume after a pause, not on the first one, because setupView has already
        // started the presenter.
        if (!newSetup) {
            Log.v(TAG, "onResume() newSetup = $newSetup")
            presenter.onLoginScreenShown()
        }
    }

    override fun onPause() {
        super.onPause()
        newSetup = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The biometric prompt is built here, before any view exists, and only when
        // canUseBiometric allows it.
        if (canUseBiometric()) {
            initBiometric(context)
        }

        if (context is LoginFragmentEvents) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement LoginFragmentEvents")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the timer stops a pending SplashTimerTask from calling the presenter after
        // the view is gone; the presenter is then closed.
        mTimer?.cancel()
        mTimer = null
        presenter.close()
    }

    override fun getCurrentActivity() = currentActivity

    //-----------------------------------------------------------------------
    //region SPLASH
    //-----------------------------------------------------------------------

    private inner class SplashTimerTask : TimerTask() {
        /**
         * Runs on the Timer's background thread, so the presenter call is posted to the UI thread;
         * if the fragment is already detached, activity is null and nothing runs.
         */
        override fun run() {
            activity?.runOnUiThread { presenter.setupLoginScreen() }
        }
    }

    private fun showSplash() {
        // The same animation is started on both the splash image and its text.
        val animation = AnimationUtils.loadAnimation(context, R.anim.translate)
        splashImageView?.startAnimation(animation)
        splashTextView?.startAnimation(animation)

        startTimer()
    }

    private var splashWasShown = false

    /**
     * Called by the presenter when the splash should give way to the form; it switches the input
     * mode and asks for the soft keyboard on the password field.
     */
    override fun showLoginFragment(manualLogin: Boolean) {
        splashWasShown = true

        splashLL?.visibility = View.GONE
        setManualLogin(manualLogin)
        val imm = AppDTLab.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        try {
            // Any exception from the input manager is printed and then ignored, so the screen
            // still appears without a keyboard.
            imm.showSoftInput(edPassword, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //endregion

    private fun processLogin() {
        // currentActivity is assigned in onCreateView, so this must run only after the view has
        // been created.
        ADTD_Activity.hideKeyboard(currentActivity!!)
        var login = ""

        if (edLogin != null && edLogin?.visibility == View.VISIBLE) {
            login = edLogin?.text.toString().trim { it <= ' ' }
        }

        val password = edPassword?.text?.toString()?.trim { it <= ' ' } ?: ""

        presenter.login(login, password)
    }

    override fun openRestorePasswordFragment(login: String) {
        mListener?.openRestorePasswordFragment(login)
    }

    override fun showLoginError(errorMsg: String) {
        edLogin?.error = errorMsg
    }

    override fun showPasswordError(errorMsg: String) {
        edPassword?.error = errorMsg
    }

    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var executor: Executor
    private fun initBiometric(context: Context) {
        executor = ContextCompat.getMainExecutor(context)
        biometricPrompt = BiometricPrompt(this@LoginFragment, executor, object : BiometricPrompt.AuthenticationCallback() {

            // Only the negative button brings back the fingerprint icon, and tapping it reopens
            // the prompt when hasMarshmallow holds; other error codes are only logged.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                Log.v(TAG, "BiometricPrompt errorCode = $errorCode")

                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    imgFingerprint?.visibility = View.VISIBLE
                    imgFingerprint?.setOnClickListener {
                        if (hasMarshmallow()) {
                            this@LoginFragment.showBiometricDialog()
                        }
                    }
                }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // The result object is not examined; the presenter alone decides what a successful
                // scan leads to.
                presenter.onFingerprintSuccess()
            }
        })
    }

    override fun showBiometricDialog() {
        // The icon is hidden and its listener removed while the prompt is open, and it comes back
        // only through the negative-button error above.
        imgFingerprint?.visibility = View.GONE
        imgFingerprint?.setOnClickListener(null)

        // A new PromptInfo is built on each call, with Cancel as the negative button.
        promptInfo = BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.biometric_dialog_title))
                .setSubtitle(getString(R.string.biometric_dialog_subtitle))
                .setNegativeButtonText(getString(R.string.cancel))
                .build()

        biometricPrompt.authenticate(promptInfo)
    }

    override fun showLoading(text: String) {
        progressLoading?.show()
    }

    override fun hideLoading() {
        progressLoading?.hide()
    }

    private var isPasswordShow = false

    private fun showPassword() {
        imgPasswordVisibility?.setImageResource(R.drawable.ic_eye_opened)
        edPassword?.transformationMethod = null
    }

    private fun hidePassword() {
        imgPasswordVisibility?.setImageResource(R.drawable.ic_eye_closed)
        edPassword?.transformationMethod = PasswordTransformationMethod.getInstance()
    }

    /**
     * list and listEmails are matched by position: choosing spinner row 1 sends list[1] to the
     * presenter, so both must be in the same order.
     */
    override fun setUsersList(list: List<Technician>, listEmails: List<String>) {
        tvLogin?.visibility = View.GONE
        spinnerLogin?.visibility = View.VISIBLE
        // Stores the inverse of the nearby-sync flag as the sync possibility: enabled gives false,
        // disabled gives true.
        val sync = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.context)
        SharedPreferenceHelper.setSyncPossibility(AppDTLab.context, !sync)

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, listEmails)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerLogin?.adapter = adapter
        spinnerLogin?.prompt = getString(R.string.login)
        spinnerLogin?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // The spinner also reports its first selection after the adapter is set, so the
            // presenter normally gets the first user without a tap.
            override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                presenter.onUserSelected(list[position])
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {

            }
        }
    }

    /**
     * Shows the single user's email as a fixed label in place of the spinner.
     */
    override fun setSingleUser(user: Technician) {
        spinnerLogin?.visibility = View.GONE
        tvLogin?.visibility = View.VISIBLE
        tvLogin?.text = user.email
    }

    override fun setServerUser(user: FirebaseUser) {
        // Fills the email field from the server account and moves focus to the password field.
        edLogin?.setText(user.email)
        edPassword?.requestFocus()
    }

    /**
     * Opens WorkWithDBActivity with must_backup set to true; nothing happens if no activity was
     * captured.
     */
    override fun onEmptyUsersList() {
        currentActivity?.let {
            val intent = Intent(it, WorkWithDBActivity::class.java)
            intent.putExtra("must_backup", true)
            it.startActivity(intent)
        }
    }

    override fun onLogin() {
        mListener?.onLogin()
    }

    /**
     * The loader is hidden first so the role dialog is not covered, and the chosen role goes back
     * to the presenter.
     */
    override fun chooseUserRole(roles: ArrayList<UserRole>) {
        hideLoading()
        showChooseUserRoleDialog(context, roles) { userRole ->
            presenter.onChooseUserRole(userRole)
        }
    }

    override fun showError(errorMsg: String) {
        showErrorMessage(errorMsg, null)
    }

    /**
     * Manual mode shows only the email field; otherwise both the spinner and the label are made
     * visible, leaving setUsersList or setSingleUser to hide one of them.
     */
    override fun setManualLogin(isManual: Boolean) {
        if (isManual) {
            spinnerLogin?.visibility = View.GONE
            tvLogin?.visibility = View.GONE
            edLogin?.visibility = View.VISIBLE
            edLogin?.requestFocus()
        } else {
            edLogin?.visibility = View.GONE
            spinnerLogin?.visibility = View.VISIBLE
            tvLogin?.visibility = View.VISIBLE
            edPassword?.requestFocus()
        }
    }

    /**
     * Cancelling first keeps at most one splash task pending, and it fires once after 2000 ms on
     * the Timer thread.
     */
    private fun startTimer() {
        mTimer?.cancel()
        mTimer = Timer()
        mTimer?.schedule(SplashTimerTask(), 2000)
    }
}
