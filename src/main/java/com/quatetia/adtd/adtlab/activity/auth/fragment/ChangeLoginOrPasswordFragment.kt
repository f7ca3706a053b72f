/*
 * Shows a screen that changes either the signed-in technician's login email or their password,
 * depending on the type argument passed to newInstance. onCreate reads the arguments and loads the
 * technician from the saved technician id. The button validates the input and then takes one of
 * three routes. A login change is saved to the local data source. A password change is checked
 * against the stored password, unless Firebase is enabled outside migration preparation, in which
 * case Firebase reauthenticates the user and then updates the password. Local changes then go to
 * changeSecurityData, which may queue a nearby sync, shows a toast and leaves the screen.
 */
package com.quatetia.adtd.adtlab.activity.auth.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper
import com.quatetia.adtd.adtlab.appCore.utils.Util
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

/**
 * Both modes share one layout. onCreateView shows only the section that matches mType, and the
 * click handler branches on the same value.
 */
class ChangeLoginOrPasswordFragment : BaseFragment() {
    private var edLogin: EditText? = null
    private var inputPasswordCurrent: EditText? = null
    private var inputNewPassword: EditText? = null
    private var inputConfirmPassword: EditText? = null

    /**
     * When true, the new login or password is also written to the prefLogin or prefPassword
     * preference, and action logs get 1 instead of 0.
     */
    private var isAdmin: Boolean = false

    /**
     * Loaded once in onCreate and then changed in place, so every later update writes back this
     * same object.
     */
    private var technician: Technician? = null
    /**
     * Expected to be "login" or "password". Any other value leaves both input sections hidden and
     * makes the button do nothing.
     */
    private var mType: String? = null
    private var currentEmail = ""

    private var currentActivity: ADTD_Activity? = null
    internal var techniciansDataSource: TechniciansDataSource = TechniciansDataSource.getInstance()
    /**
     * When true, password changes take the local path even if Firebase is enabled, yet the length
     * rule still uses the Firebase minimum. Passwords set during migration preparation must
     * therefore already meet Firebase's rule.
     */
    private var isPrepareMigration: Boolean = false

    /**
     * Returns 2 only when Firebase is off and no migration is being prepared, otherwise 6. For
     * example, "abcde" passes the local rule but fails when Firebase is enabled.
     */
    private fun getMinLength(): Int {
        return if (!SessionProvider.instance.isFirebaseEnabled && !isPrepareMigration) {
            2
        } else {
            6
        }
    }

    /**
     * Follows the same condition as getMinLength, so the error text always describes the length
     * rule actually applied.
     */
    private fun getPasswordValidationError(): String {
        return if (!SessionProvider.instance.isFirebaseEnabled && !isPrepareMigration) {
            getString(R.string.passwordError)
        } else {
            getString(R.string.passwordFirebaseError)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            mType = arguments!!.getString(ARG_TYPE)
            isPrepareMigration =
                arguments!!.getBoolean(ARG_PREPARE_FIREBASE_MIGRATION, false)
        }

        // The technician id comes from shared preferences and defaults to an empty string when
        // none is stored.
        val techId = SharedPreferenceHelper.getString(
            context, "technician_id", ""
        )

        isAdmin = SessionProvider.instance.isAdminUser

        // If the lookup fails, the exception is only printed. The technician stays null and
        // currentEmail stays empty, so the current-login label shows nothing.
        try {
            technician = techniciansDataSource.getTechnicianById(techId)
            currentEmail = technician!!.email
        } catch (e: Exception) {
            e.printStackTrace()
        }

        currentActivity = getActivity() as ADTD_Activity?
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(
            R.layout.fragment_change_login_or_password, container, false
        )

        edLogin = rootView.findViewById(R.id.input_login)
        inputPasswordCurrent = rootView.findViewById(R.id.inputPasswordCurrent)
        inputNewPassword = rootView.findViewById(R.id.inputNewPassword)
        inputConfirmPassword = rootView.findViewById(R.id.inputConfirmPassword)

        val tvCurrentLogin: TextView = rootView.findViewById(R.id.current_login)

        val btnChange = rootView.findViewById<Button>(R.id.btn_change_password)
        btnChange.setOnClickListener {
            // Hides the soft keyboard before validating so that error markers on the fields stay
            // visible.
            ADTD_Activity.hideKeyboard(currentActivity!!)

            if (mType == "login") {
                if (validateLogin()) {
                    val login = edLogin!!.text.toString()
                    // The email is set on the in-memory technician and persisted before
                    // changeSecurityData runs, so the sync message reads the already updated
                    // object.
                    technician!!.email = login
                    techniciansDataSource.updateTechnician(technician!!)

                    if (isAdmin) {
                        SharedPreferenceHelper.setString(context, "prefLogin", login)
                    }
                    Util.newActionLog(
                        "Email changed", technician!!._id,
                        "New Email = $login", if (isAdmin) 1 else 0, 0
                    )
                    changeSecurityData(login)
                }
            } else if (mType == "password") {
                if (validatePassword()) {
                    processPasswordChange()
                }
            }
        }

        val changeLoginLayout: TextInputLayout = rootView.findViewById(R.id.login_layout)
        val currentLoginLayout: LinearLayout = rootView.findViewById(R.id.current_login_layout)
        val changePasswordContainer: LinearLayout = rootView
            .findViewById(R.id.passwordContainer)


        if (mType == "login") {
            changeLoginLayout.visibility = View.VISIBLE
            tvCurrentLogin.text = currentEmail
            currentLoginLayout.visibility = View.VISIBLE
            btnChange.text = getString(R.string.change_login)
        } else if (mType == "password") {
            changePasswordContainer.visibility = View.VISIBLE
        }

        return rootView
    }

    private fun validateLogin(): Boolean {
        val login = edLogin!!.text.toString()

        // The duplicate check runs before the format check and compares against every stored
        // technician, the current one included, so re-entering the current email is rejected as a
        // duplicate.
        val technicians = techniciansDataSource.technicians
        for (t in technicians) {
            if (login == t.email) {
                edLogin!!.error = getString(R.string.emailError)
                return false
            }
        }

        // Empty input fails here as well as a string that does not match Android's email pattern.
        // Success clears any earlier error marker.
        return if (TextUtils.isEmpty(login) ||
            !Patterns.EMAIL_ADDRESS.matcher(login).matches()
        ) {
            edLogin!!.error = getString(R.string.loginError)
            false
        } else {
            edLogin!!.error = null
            true
        }
    }

    private fun processPasswordChange() {
        // Firebase handles the password only when it is enabled and no migration is being
        // prepared. Every other combination changes the password stored on the local technician
        // record.
        if (SessionProvider.instance.isFirebaseEnabled && !isPrepareMigration) {
            processPasswordChangeFirebase()
        } else {
            processPasswordChangeLocal()
        }
    }

    private fun processPasswordChangeLocal() {
        //check current password matches
        val newPassword: String = inputConfirmPassword!!.text.toString()
        val currentPassword: String = inputPasswordCurrent!!.text.toString()

        // The current password is checked by exact comparison with the stored one. On a mismatch
        // nothing is saved and only an error is shown on the current-password field.
        if (currentPassword == technician!!.password) {
            technician!!.password = newPassword
            techniciansDataSource.updateTechnician(technician!!)

            val sessionProvider = SessionProvider.instance
            // The session's user is refreshed so that later reads of the session see the new
            // password.
            sessionProvider.updateUser(technician!!)

            if (isAdmin) {
                SharedPreferenceHelper.setString(
                    context, "prefPassword", newPassword
                )
            }

            Util.newActionLog(
                "Password changed", technician!!._id,
                "New Password = ***", if (isAdmin) 1 else 0, 0
            )
            changeSecurityData(newPassword)
        } else {
            inputPasswordCurrent!!
                .setError(getString(R.string.password_failed))
        }
    }

    private fun processPasswordChangeFirebase() {
        // The loader stays visible until one of the asynchronous branches below, or the offline
        // branch, hides it again.
        showLoading(getString(R.string.loading_text))
        val currentPassword: String = inputPasswordCurrent!!.text.toString()
        val newPassword: String = inputConfirmPassword!!.text.toString()

        val firebaseAuth = FirebaseAuth.getInstance()
        val firebaseUser = firebaseAuth.currentUser
        val email = firebaseUser?.email

        // Reauthentication needs a network connection and the Firebase user's email. A missing
        // user or email takes the same route as being offline.
        if (SessionProvider.instance.hasInternetConnection() && email != null) {
            Log.v(TAG, "SessionProvider.instance.hasInternetConnection()")

            // Firebase requires a recent sign-in before a password update, so the user first signs
            // in again with the current password. updatePassword runs only after that succeeds.
            val credential = EmailAuthProvider.getCredential(email, currentPassword)
            // Because the listener is tied to the activity, it is removed when the activity stops,
            // and no callback then runs.
            firebaseUser!!.reauthenticate(credential).addOnCompleteListener(
                baseActivity as Activity
            ) { task: Task<Void> ->
                if (task.isSuccessful) {
                    Log.v(TAG, "auth.signInWithEmailAndPassword success")
                    changePasswordFirebase(newPassword, firebaseUser)
                } else {
                    Log.v(
                        TAG,
                        "signInWithEmailAndPassword:failure: " + task.exception?.message
                    )

                    showErrorMessage(AppDTLab.getResString(R.string.check_input))
                    hideLoading()
                }
            }
        } else {
            Log.v(TAG, "Not hasInternetConnection()")
            hideLoading()

            showErrorMessage(AppDTLab.getResString(R.string.check_connection))
        }
    }

    private fun changePasswordFirebase(newPassword: String, firebaseUser: FirebaseUser) {
        // On success the user is signed out of Firebase, and the app session logs out once the
        // dialog is dismissed. On failure, Firebase's message is shown when there is one,
        // otherwise a generic error. In both cases the loader is hidden after the result is
        // handled.
        firebaseUser.updatePassword(newPassword).addOnCompleteListener { task: Task<Void> ->
            if (task.isSuccessful) {
                Log.v(TAG, "Successfully set password")
                FirebaseAuth.getInstance().signOut()
                val message = getString(R.string.pasword_was_saved)
                showMessageDialog(message) { baseActivity?.logout() }
            } else {
                Log.v(TAG, "Set password task.isSuccessful = " + task.isSuccessful)
                showErrorMessage(task.exception?.message ?: AppDTLab.getResString(R.string.common_error))
            }
            hideLoading()
        }
    }

    /**
     * Checks all three fields, not just the first one that fails, so every invalid field gets its
     * own error marker. Surrounding whitespace and control characters are trimmed before any
     * check.
     */
    private fun validatePassword(): Boolean {
        var valid = true

        val password: String = inputPasswordCurrent!!.text.toString().trim { it <= ' ' }
        if (password.isEmpty()) {
            inputPasswordCurrent!!.error = getString(R.string.empty_value)
            valid = false
        } else {
            inputPasswordCurrent!!.error = null
        }

        val newPassword: String = inputNewPassword!!.text.toString().trim { it <= ' ' }
        if (newPassword.isEmpty() || newPassword.length < getMinLength()) {
            inputNewPassword!!.error = getPasswordValidationError()
            valid = false
        } else {
            inputNewPassword!!.error = null
        }

        val confirmPassword: String = inputConfirmPassword!!.text.toString()
            .trim { it <= ' ' }
        if (confirmPassword.isEmpty() || confirmPassword.length < getMinLength()) {
            inputConfirmPassword!!.error = getPasswordValidationError()
            valid = false
        } else {
            inputConfirmPassword!!.error = null
        }

        // Runs after the length check, so a mismatch replaces the length error on the confirm
        // field. For example, "secret1" versus "secret2" shows only the mismatch message.
        if (newPassword != confirmPassword) {
            inputConfirmPassword!!.error = getString(R.string.password_does_not_match)
            valid = false
        }

        return valid
    }

    /**
     * Receives the new login or the new password as data. A nearby sync is queued only when that
     * preference is enabled. The toast is skipped if the fragment has no context. Finally the
     * screen is closed through the activity's back handling.
     */
    private fun changeSecurityData(data: String) {
        val isNearbySyncShared = SharedPreferenceHelper.isNearbySyncEnabled(currentActivity)

        Log.d("my_logs", "isNearbySyncEnabled = $isNearbySyncShared")

        if (isNearbySyncShared) {
            syncChangeViaWiFi(data)
        }

        if (context != null) {
            if (mType == "login") {
                Toast.makeText(
                    context!!.applicationContext,
                    getString(R.string.login_change_message), Toast.LENGTH_LONG
                )
                    .show()
            } else if (mType == "password") {
                Toast.makeText(
                    context!!.applicationContext,
                    getString(R.string.password_change_message),
                    Toast.LENGTH_LONG
                )
                    .show()
            }
        }

        if (activity != null) {
            activity!!.onBackPressed()
        }
    }

    private fun syncChangeViaWiFi(data: String) {
        val message = getChangeSecurityDataMessage(data)
        // sync action codes: 34 = password change, 38 = login change
        val action = if (mType == "password") {
            ConstantsValues.TYPE_SYNC_CHANGE_PASSWORD
        } else {
            ConstantsValues.TYPE_SYNC_CHANGE_LOGIN
        }

        // The technician id is converted to Int for the sync queue. The element is queued before
        // the broadcast is sent.
        SyncHelper.addNeedSyncElement(
            action, ConstantsValues.MODE_SYNC_EDIT, technician!!._id.toInt(), message
        )

        // The broadcast carries NEED_SYNC under the nsd_service_action extra and is sent from the
        // application context rather than the fragment's own context.
        AppDTLab.getContext().sendBroadcast(
            Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION").apply {
            putExtra(
                "nsd_service_action", ConstantsValues.NEED_SYNC
            )
        })
    }

    private fun getChangeSecurityDataMessage(data: String): String {
        val sb = StringBuilder().append(technician!!._id)
            .append(";").append(data)
        return sb.toString()
    }

    /**
     * Uses view!!, so it must only be called while the fragment's view exists. The loader itself
     * may be absent from the layout, which the safe call allows for.
     */
    fun hideLoading() {
        val loaderView = view!!.findViewById<LoaderView>(R.id.progressLoading)
        loaderView?.hide()
    }

    fun showLoading(text: String) {
        val loaderView = view!!.findViewById<LoaderView>(R.id.progressLoading)
        loaderView?.show(text)
    }

    override fun setupView(view: View) = Unit

    companion object {
        const val TAG: String = "ChangeLoginOrPswdFrgmnt"

        private const val ARG_TYPE: String = "type"
        private const val ARG_PREPARE_FIREBASE_MIGRATION: String = "prepare_migration"

        /**
         * The type should be "login" or "password", matching the checks on mType.
         * isPrepareMigration defaults to false, which gives the normal Firebase or local behavior.
         */
        fun newInstance(type: String, isPrepareMigration: Boolean = false): ChangeLoginOrPasswordFragment {
            val fragment = ChangeLoginOrPasswordFragment()
            val args = Bundle()
            args.putString(ARG_TYPE, type)
            args.putBoolean(ARG_PREPARE_FIREBASE_MIGRATION, isPrepareMigration)
            fragment.arguments = args
            return fragment
        }
    }
}
