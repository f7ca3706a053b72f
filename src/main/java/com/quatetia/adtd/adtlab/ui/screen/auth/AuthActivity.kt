/*
 * Hosts the sign-in flow and picks its first screen: registration for an email sign-in link, login
 * or a silent admin sign-in when a password was saved, and registration otherwise. The login and
 * registration fragments call back through the listener interfaces to switch screens, open
 * password restore or finish. A completed login or sign-up opens the main menu and closes this
 * activity. Every fragment is replaced into one container, and only screens opened later go on the
 * back stack.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.appcompat.app.AlertDialog

import com.google.firebase.auth.FirebaseAuth
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.main_menu.MainMenuActivity
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.utils.optional.isOnlineApp
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import com.quatetia.adtd.adtlab.ui.screen.auth.login.LoginFragment
import com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment
import com.quatetia.adtd.adtlab.ui.screen.auth.restore_password.RestorePasswordFragment

class AuthActivity : ADTD_Activity(),
        LoginFragment.LoginFragmentEvents, RegistrationFragment.OnSignUpListener {

    internal var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        val auth = FirebaseAuth.getInstance()
        val emailLink = intent.data?.toString()

        // Clears the stored Firebase-enabled flag on every creation, before the first screen is
        // chosen.
        PrivatePreferenceHelper.setFirebaseEnabled(false)

        // An incoming link that Firebase recognises as an email sign-in link opens registration
        // with that link, without a back-stack entry.
        if (emailLink != null && auth.isSignInWithEmailLink(emailLink)) {
            Log.v("my_logs", "auth.isSignInWithEmailLink(emailLink)")
            replaceFragment(RegistrationFragment.newInstance(emailLink), false)
        } else if (SharedPreferenceHelper.getBoolean(this, "passwordSaved", false)) {
            // With a saved password, the login screen appears when Firebase is enabled or a login
            // is requested; otherwise the local admin is signed in with no screen shown.
            if (SessionProvider.getInstance().isFirebaseEnabled || SharedPreferenceHelper.needRequestLogin(this)) {
                replaceFragment(LoginFragment.newInstance(true, false), false)
            } else {
                hiddenLogin()
            }

        } else {
            replaceFragment(RegistrationFragment.newInstance(), false)
        }
    }

    override fun onLogin() {
        goToMainScreen()
    }

    override fun goToRegistrationScreen() {
        Log.v("my_logs", "goToRegistrationScreen backStackEntryCount = ${supportFragmentManager.backStackEntryCount}")
        // When an entry is on the back stack, it pops that entry instead of adding another
        // registration screen, so switching between login and registration does not grow the
        // stack.
        if (supportFragmentManager.backStackEntryCount > 0) {
            onBackPressed()
        } else {
            replaceFragment(RegistrationFragment.newInstance(), true)
        }
    }

    // Signs in silently as the local admin technician, without showing the login screen
    private fun hiddenLogin() {
        val technicianAdmin = TechniciansDataSource.getInstance().technicianAdmin
        SharedPreferenceHelper.setAdmin(true)
        SharedPreferenceHelper.setCurrentTechnicianID(technicianAdmin._id)
        SessionProvider.getInstance().setUser(technicianAdmin, UserRole.ADMIN)
        // Navigation is posted 100 ms later on the main looper, so it runs after onCreate has
        // returned rather than inside it.
        Handler (Looper.getMainLooper()).postDelayed({ onLogin() }, 100)
    }

    override fun goToLoginScreen() {
        Log.v("my_logs", "goToLoginScreen backStackEntryCount = ${supportFragmentManager.backStackEntryCount}")
        if (supportFragmentManager.backStackEntryCount > 0) {
            onBackPressed()
        } else {
            replaceFragment(LoginFragment.newInstance(false, isOnlineApp), true)
        }
    }

    override fun onSignUp() {
        goToMainScreen()
    }

    override fun openRestorePasswordFragment(email: String) {
        replaceFragment(RestorePasswordFragment.newInstance(email), true)
    }

    /**
     * The simple class name serves as both the back-stack entry name and the fragment tag.
     */
    private fun replaceFragment(fragment: BaseFragment, addTobackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()

        if (addTobackStack) {
            transaction.addToBackStack(fragment.javaClass.simpleName)
        }

        transaction.replace(R.id.containerFragment, fragment, fragment.javaClass.simpleName)
                .commit()
    }

    private fun goToMainScreen() {
        startActivity(Intent(this, MainMenuActivity::class.java))
        // Finishing removes this activity, so pressing back in the main menu does not return to
        // the sign-in flow.
        finish()
    }
}
