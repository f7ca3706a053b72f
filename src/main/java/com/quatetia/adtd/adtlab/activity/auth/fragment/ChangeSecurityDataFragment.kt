/*
 * Builds a security settings screen whose buttons forward presses to the host activity and whose
 * check boxes write straight to SharedPreferenceHelper. onAttach keeps the host as either listener
 * when it implements that interface, and onDetach clears both, so presses outside that window are
 * dropped by the safe calls. onCreateView decides visibility in stages: the session flags control
 * the login button and the password box. The stored login-request setting first decides whether
 * the fingerprint box shows, and biometric availability and isOnlineApp then override that choice.
 */
package com.quatetia.adtd.adtlab.activity.auth.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.utils.optional.canUseBiometric
import com.quatetia.adtd.adtlab.appCore.utils.optional.isOnlineApp
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.session.SessionProvider

class ChangeSecurityDataFragment : Fragment() {

    /**
     * Set only when the host implements the interface; while null, presses of the password button
     * do nothing.
     */
    private var changePasswordListener: OnChangePasswordButtonPressedListener? = null
    private var changeLoginListener: OnChangeLoginButtonPressedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_change_security_data, container, false)

        val changeLoginButton = rootView.findViewById<Button>(R.id.button_change_login)
        // When isFirebaseEnabled is true, the login button is hidden and never gets a click
        // listener.
        if (SessionProvider.instance.isFirebaseEnabled) {
            changeLoginButton.visibility = View.GONE
        } else {
            changeLoginButton.setOnClickListener {
                Log.d("my_logs", "changeLoginListener.onChangeLoginButtonPressed();")
                changeLoginListener?.onChangeLoginButtonPressed()
            }
        }
        val changePasswordButton = rootView.findViewById<Button>(R.id.button_change_password)
        changePasswordButton.setOnClickListener {
            Log.d("my_logs", "changePasswordListener.onChangePasswordButtonPressed();")
            changePasswordListener?.onChangePasswordButtonPressed()
        }

        val passwordChecker = rootView.findViewById<CheckBox>(R.id.password_checker)
        val fingerprintChecker = rootView.findViewById<CheckBox>(R.id.fingerprint_checker)
        val logsChecker = rootView.findViewById<CheckBox>(R.id.logs_checker)

        // Only admin users outside isFirebaseEnabled mode see the password box. Its stored value
        // also sets the first fingerprint visibility; for example, needRequestLogin false hides
        // the fingerprint box at this point.
        if (SessionProvider.instance.isAdminUser && !SessionProvider.instance.isFirebaseEnabled) {
            val needRequestLogin = SharedPreferenceHelper.needRequestLogin(context)
            passwordChecker.isChecked = needRequestLogin
            fingerprintChecker.visibility = if (needRequestLogin) View.VISIBLE else View.GONE
            passwordChecker.setOnCheckedChangeListener { _, isChecked ->
                SharedPreferenceHelper.setRequestLogin(isChecked)
                // Toggling the password box changes fingerprint visibility only when biometrics
                // are available and the app is not online; in the other cases the block below
                // keeps control of visibility.
                if (canUseBiometric() && !isOnlineApp) fingerprintChecker.visibility = if (isChecked) View.VISIBLE else View.GONE
            }
        }
        else {
            passwordChecker.visibility = View.GONE
        }

        // Runs after the admin block, so it wins. Without biometrics the fingerprint box is hidden
        // whatever the password box says. In online mode the box is shown with the alternate text,
        // even if needRequestLogin hid it above.
        if (!canUseBiometric()) {
            fingerprintChecker.visibility = View.GONE
        } else {
            if (isOnlineApp) {
                fingerprintChecker.text = this@ChangeSecurityDataFragment.getString(R.string.question_fingerprint_settings_firebase)
                fingerprintChecker.visibility = View.VISIBLE
            }

            fingerprintChecker.isChecked = SharedPreferenceHelper.useFingerprint(context)
            fingerprintChecker.setOnCheckedChangeListener { _, isChecked -> SharedPreferenceHelper.setUseFingerprint(isChecked) }
        }

        // The box starts from AppDTLab.isDebuggable(), while changes are written through
        // setLoggableMode.
        logsChecker.isChecked = AppDTLab.isDebuggable()
        logsChecker.setOnCheckedChangeListener { _, isChecked -> SharedPreferenceHelper.setLoggableMode(isChecked) }

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Both listeners are optional, so a host that implements neither leaves both buttons
        // inert.
        if (context is OnChangeLoginButtonPressedListener) {
            changeLoginListener = context
        }
        if (context is OnChangePasswordButtonPressedListener) {
            changePasswordListener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        changeLoginListener = null
        changePasswordListener = null
    }

    private fun setupBiometricAuth() {
    }

    interface OnChangeLoginButtonPressedListener {
        fun onChangeLoginButtonPressed()
    }

    interface OnChangePasswordButtonPressedListener {
        fun onChangePasswordButtonPressed()
    }

    companion object {
        fun newInstance(): ChangeSecurityDataFragment {
            return ChangeSecurityDataFragment()
        }
    }
}
