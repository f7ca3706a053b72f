/*
 * Drives the login screen in two modes. A local mode checks a password against technicians loaded
 * from the on-device data source, and a Firebase mode signs in by email and password and then
 * caches the account through UsersRepo. start must run first, since it stores the lifecycle scope
 * and the Firebase flag that later branches read. Password login, fingerprint success and role
 * choice all end in processLocalLogin or cacheUser, which either call view.onLogin or ask the view
 * to pick a role. The "passwordSaved" preference links the modes: a successful cache sets it, and
 * local password login refuses to proceed while it is false.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.login

import android.app.Activity
import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.InputValidator
import com.quatetia.adtd.adtlab.appCore.utils.optional.canUseBiometric
import com.quatetia.adtd.adtlab.appCore.utils.optional.hasMarshmallow
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getLocalRoleValue
import com.quatetia.adtd.adtlab.firebase.models.getRoleByLocalValue
import com.quatetia.adtd.adtlab.firebase.models.getRoleByValue
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginPresenter(private val view: LoginContract.View) : LoginContract.Presenter {

    /**
     * Filled by loadTechnicians. It is the fallback pool for fingerprint login when no technician
     * was picked.
     */
    private val localUsers: ArrayList<Technician> = ArrayList()
    /**
     * The technician a local login acts on. It is set by list selection, by a single-user list, or
     * by fingerprint fallback.
     */
    private var currentUser: Technician? = null
    private var mAuth: FirebaseAuth? = null
    private var currentServerUser: FirebaseUser? = null
    private var isFirebaseEnabled = false
    /**
     * Kept after a successful Firebase sign-in so updatePassword can store it once the user is
     * cached. It stays null for fingerprint logins, so their updatePassword does nothing.
     */
    private var enteredPassword: String? = null
    /**
     * When true, login goes through Firebase even if Firebase is disabled in the session, and the
     * fingerprint prompt is suppressed.
     */
    private var statusOnline = false

    private lateinit var scope: UiLifecycleScope

    /**
     * Must precede setupLoginScreen and close. Those use the lateinit scope, and the Firebase flag
     * is read only here.
     */
    override fun start(uiScope: UiLifecycleScope) {
        Log.e(TAG, "Presenter start")
        scope = uiScope
        scope.onCreate()
        isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled
    }

    override fun close() {
        Log.e(TAG, "Presenter close")
        scope.destroy()
    }

    override fun setupLoginScreen() {
        view.showLoginFragment(isFirebaseEnabled)

        // Online status only prepares the auth instance. It does not look up a remembered server
        // user or load local technicians.
        if (statusOnline) {
            mAuth = FirebaseAuth.getInstance()
        } else if (isFirebaseEnabled) {
            mAuth = FirebaseAuth.getInstance()
            val user = mAuth?.currentUser
            currentServerUser = user
            if (user != null) {
                Log.e(TAG, "currentServerUser != null")
                view.setServerUser(user)
            }
        } else {
            // Technician loading runs in the UI scope; the database read itself is moved to the IO
            // dispatcher in getTechnicians.
            scope.launch {
                loadTechnicians()
            }
        }
        if (needShowBiometricDialog()) {
            view.showBiometricDialog()
        }
    }

    /**
     * Offline with Firebase enabled but no remembered server user gives false, because a
     * fingerprint has no account to unlock. With Firebase disabled, only the stored preference
     * decides. Online status always gives false.
     */
    private fun needShowBiometricDialog(): Boolean {
        val useFingerprint = if (!statusOnline) {
            if (!isFirebaseEnabled) {
                SharedPreferenceHelper.useFingerprint()
            } else {
                if (currentServerUser != null) {
                    SharedPreferenceHelper.useFingerprint()
                } else {
                    false
                }
            }
        } else {
            false
        }
        // All three checks must pass: OS version, the user's preference, and device biometric
        // capability.
        return hasMarshmallow() && useFingerprint && canUseBiometric()
    }

    override fun onLoginScreenShown() {
        if (needShowBiometricDialog()) {
            view.showBiometricDialog()
        }
    }

    /**
     * Switching to online status makes login validate input as email and password and use
     * Firebase.
     */
    override fun changeStatus(statusOnline: Boolean) {
        this.statusOnline = statusOnline
        view.setManualLogin(statusOnline)
    }

    /**
     * Local mode requires a valid password format, a prior successful server cache
     * ("passwordSaved"), and an exact match with the selected technician's password. Any failure
     * shows the same password error.
     */
    override fun login(login: String, password: String) {
        Log.v(TAG, " login(login: $login)")
        if (!isFirebaseEnabled && !statusOnline) {
            if (InputValidator.isPasswordValid(password)) {
                val isPasswordSaved: Boolean = SharedPreferenceHelper.getBoolean(
                    AppDTLab.getContext(),
                    "passwordSaved",
                    false
                )
                if (isPasswordSaved) {
                    // If no technician is selected, currentUser is null, the comparison is false,
                    // and the mismatch error is shown.
                    if (currentUser?.password == password) {
                        processLocalLogin()
                    } else {
                        Log.e(TAG, "PASSWORD mismatch")
                        view.showPasswordError(AppDTLab.getResString(R.string.password_failed))
                    }
                } else {
                    view.showPasswordError(AppDTLab.getResString(R.string.password_failed))
                }
            } else {
                view.showPasswordError(AppDTLab.getResString(R.string.password_failed))
            }
        } else {
            if (validateInputFirebase(login, password)) {
                loginWithFirebase(login, password)
            } else {
                view.showError(AppDTLab.getResString(R.string.check_input))
            }
        }
    }

    /**
     * In Firebase mode the typed login is passed on only when it is a valid email. In local mode
     * the selected technician's email is used. Otherwise the restore screen opens with an empty
     * login.
     */
    override fun onForgotPasswordClicked(login: String) {
        val restoredLogin: String = if (isFirebaseEnabled) {
            if (InputValidator.isEmailValid(login)) {
                login
            } else {
                ""
            }
        } else {
            if (currentUser?.email != null) {
                currentUser!!.email!!
            } else {
                ""
            }
        }
        view.openRestorePasswordFragment(restoredLogin)
    }

    private fun loginWithFirebase(login: String, password: String) {
        Log.v(TAG, " loginWithFirebase")
        view.showLoading("")

        if (currentServerUser != null && currentServerUser!!.email.equals(login, ignoreCase = true)) {
            Log.v(TAG, " user.email == login")
            FirebaseAuth.getInstance().signOut()
        }

        if (SessionProvider.getInstance().hasInternetConnection()) {
            if (mAuth == null) {
                mAuth = FirebaseAuth.getInstance()
            }

            // The completion listener is tied to the current activity, so no sign-in starts
            // without one.
            val currentActivity: Activity? = view.getCurrentActivity()
            if (currentActivity != null) {
                mAuth?.let { auth ->
                    auth.signInWithEmailAndPassword(login, password)?.addOnCompleteListener(
                        currentActivity
                    ) { task ->
                        if (task.isSuccessful) {
                            Log.v(
                                TAG,
                                "signInWithEmailAndPassword Successful"
                            )
                            // The signed-in user is read from mAuth after success rather than from
                            // the task result.
                            val user = mAuth?.currentUser
                            if (user != null) {
                                cacheUser(user)
                                enteredPassword = password
                            } else {
                                view.showError(AppDTLab.getResString(R.string.something_was_wrong))
                            }
                        } else { // if sign in fails, display a message to the user
                            // Only the failure branch hides the loading state here; on success,
                            // loading stays visible while cacheUser runs.
                            view.hideLoading()
                            Log.w(TAG, "signInWithEmail:failure", task.exception)
                            view.showError(AppDTLab.getResString(R.string.check_input))
                        }
                    }
                }


            }
        } else {
            view.hideLoading()
            view.showError(AppDTLab.getResString(R.string.check_connection))
        }
    }

    override fun onUserSelected(user: Technician) {
        currentUser = user
    }

    /**
     * In Firebase mode, the fingerprint unlocks the remembered server user. In local mode, it
     * falls back to the first loaded technician when none is selected.
     */
    override fun onFingerprintSuccess() {
        if (isFirebaseEnabled) {
            if (currentServerUser != null) {
                val user = currentServerUser
                if (user != null) {
                    cacheUser(user)
                }

            } else {
                view.showError(AppDTLab.getResString(R.string.session_expired))
            }
        } else {
            val user = currentUser ?: localUsers.firstOrNull()
            if (user != null) {
                currentUser = user
                processLocalLogin()
            } else {
                view.showError(AppDTLab.getResString(R.string.something_was_wrong))
            }
        }
    }

    /**
     * userRole is null on the first pass. A technician whose isAdmin equals the local value of
     * TECHNICIAN_MODERATOR is then asked to choose between TECHNICIAN and MODERATOR. The choice
     * returns through onChooseUserRole and re-enters with a non-null role, which skips the prompt.
     */
    private fun processLocalLogin(userRole: UserRole? = null) {
        Log.v(TAG, "processLocalLogin currentUser = $currentUser")

        currentUser?.let { user ->
            SharedPreferenceHelper.setAdmin(user.isAdmin == 1)
            SharedPreferenceHelper.setCurrentTechnicianID(user._id)

            if (user.isAdmin == getLocalRoleValue(UserRole.TECHNICIAN_MODERATOR) && userRole == null) {
                val roles = arrayListOf(UserRole.TECHNICIAN, UserRole.MODERATOR)
                view.chooseUserRole(roles)
            } else {
                // A chosen role wins. Otherwise the role is mapped from the stored isAdmin value.
                val role = userRole ?: getRoleByLocalValue(user.isAdmin)
                SessionProvider.getInstance().setUser(user, role)
                view.onLogin()
            }
        }
    }

    override fun onChooseUserRole(userRole: UserRole) {
        if (isFirebaseEnabled) {
            // Re-reads the auth user, since the role prompt may follow a fresh sign-in that never
            // updated currentServerUser.
            currentServerUser = mAuth?.currentUser
            currentServerUser?.let { cacheUser(it, userRole) }
        } else {
            processLocalLogin(userRole)
        }
    }

    /**
     * Shows a field-specific error and returns false. For example, a valid email with the
     * five-character password "abc12" fails the six-character minimum.
     */
    private fun validateInputFirebase(login: String, password: String): Boolean {
        if (!InputValidator.isEmailValid(login)) {
            view.showLoginError(AppDTLab.getResString(R.string.loginError))
            return false
        } else if (password.length < 6) {
            view.showPasswordError(AppDTLab.getResString(R.string.passwordFirebaseError))
            return false
        }
        return true
    }

    /**
     * Clears the list first, so repeated setup calls do not duplicate entries. One technician is
     * preselected; several are shown by email, e.g. three technicians yield three email entries;
     * none triggers the empty-list view.
     */
    private suspend fun loadTechnicians() {
        localUsers.clear()
        localUsers.addAll(getTechnicians())
        if (localUsers.size == 1) {
            currentUser = localUsers[0]
            view.setSingleUser(localUsers[0])
        } else if (localUsers.size > 1) {
            val userNames = ArrayList<String>()
            localUsers.forEach {
                userNames.add(it.email)
            }
            view.setUsersList(localUsers, userNames)
        } else {
            view.onEmptyUsersList()
        }
    }

    private suspend fun getTechnicians(): List<Technician> =
        withContext(Dispatchers.IO) {
            TechniciansDataSource.getInstance().getTechnicians()
        }

    /**
     * The repository answers through exactly one of three callbacks: cached, role needed, or
     * failure. A role chosen afterwards comes back here via onChooseUserRole with userRole set.
     */
    private fun cacheUser(user: FirebaseUser, userRole: UserRole? = null) {
        Log.v(TAG, "cacheUser")
        view.showLoading("")
        UsersRepo.getInstance()
            .cacheUser(user, userRole, object : UsersRepo.OnUserCachedCallback {

                override fun onUserCached() {
                    Log.v(TAG, "onUserCached")
                    // Marking the password as saved is what later allows local password login.
                    SharedPreferenceHelper.setBoolean(
                        AppDTLab.getContext(),
                        "passwordSaved",
                        true
                    )
                    // Runs before navigation; it stores the entered password only when one was
                    // kept from an email sign-in.
                    updatePassword(user)
                    view.onLogin()
                }

                override fun onNeedChooseRole(roles: ArrayList<RoleF>) {
                    // Converts the server role records into local roles for the same chooser used
                    // by local moderators.
                    val userRoles = arrayListOf<UserRole>()
                    roles.forEach { role ->
                        userRoles.add(getRoleByValue(role.role))
                    }
                    view.chooseUserRole(userRoles)
                }

                override fun onFailure() {
                    view.showError(AppDTLab.getResString(R.string.common_error))
                    view.hideLoading()
                }
            })
    }

    private fun updatePassword(user: FirebaseUser) {
        // Looks up the server record by the account email and saves the password to the first
        // match. An empty result leaves things unchanged, while a failed lookup clears
        // "passwordSaved", blocking local login until the next successful cache.
        enteredPassword?.let { enteredPassword ->
            UsersRepo.getInstance()
                .findUser(user.email!!, object : UsersRepo.OnUserFoundCallback {

                    override fun onUserFound(users: ArrayList<UserF>) {
                        if (users.isNotEmpty()) {
                            UsersRepo.getInstance().saveUserPassword(users.first(), enteredPassword)
                        }
                    }

                    override fun onFailure() {
                        SharedPreferenceHelper.setBoolean(
                            AppDTLab.getContext(),
                            "passwordSaved",
                            false
                        )
                    }

                })
        }

    }

    companion object {
        private const val TAG = "LoginPresenter"
    }
}
