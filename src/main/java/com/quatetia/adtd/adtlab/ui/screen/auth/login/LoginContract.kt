/*
 * The MVP contract of the login screen. The Presenter receives user actions such as selecting a
 * technician, logging in, choosing a role, a fingerprint success or an online-status change. It
 * answers through View calls that show the user list, field errors, role choice or a biometric
 * dialog, or that complete the login. The view also exposes its current activity to the presenter.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.login

import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.ui.base.BasePresenter
import com.quatetia.adtd.adtlab.ui.base.BaseView

interface LoginContract {

    interface View : BaseView<Presenter> {
        fun setManualLogin(mManualLogin: Boolean)
        fun showLoginFragment(mManualLogin: Boolean)
        fun setUsersList(list: List<Technician>, listEmails: List<String>)
        fun setSingleUser(technician: Technician)
        fun onEmptyUsersList()
        fun showLoginError(errorMsg: String)
        fun showPasswordError(errorMsg: String)
        fun openRestorePasswordFragment(email: String)

        fun getCurrentActivity(): ADTD_Activity?
        fun onLogin()
        fun showError(errorMsg: String)
        fun setServerUser(firebaseUser: FirebaseUser)
        fun chooseUserRole(userRolesList: java.util.ArrayList<UserRole>)
        fun showBiometricDialog()
    }

    interface Presenter : BasePresenter {
        fun onUserSelected(technician: Technician)
        fun onLoginScreenShown()
        fun login(username: String, password: String)
        fun onForgotPasswordClicked(email: String)
        fun setupLoginScreen()
        fun onChooseUserRole(userRole: UserRole)
        fun onFingerprintSuccess()
        fun changeStatus(isOnline: Boolean)
    }

}
