/*
 * Runs sign-up in one of three ways and reports progress through screenStage. Offline, it saves a
 * local admin account after a short delay. Online with an email link, it signs in by that link and
 * sets the password. Otherwise it checks existing roles for the email before creating a Firebase
 * account. Every failure goes through onErrorHappened, which publishes the message and returns the
 * screen to the details stage. An online account then ends in one of two ways: caching the user,
 * which may ask the view to pick a role and resume through onChooseUserRole, or creating a master
 * user and seeding default prosthesis types one at a time.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.registration

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.activity.auth.utils.AddAdminTechnician
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis
import com.quatetia.adtd.adtlab.appCore.mvvm_utils.SingleLiveEvent
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo
import com.quatetia.adtd.adtlab.appCore.repositories.users.UserRoleFinder
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.InputValidator
import com.quatetia.adtd.adtlab.appCore.utils.optional.isOnlineApp
import com.quatetia.adtd.adtlab.appCore.utils.optional.isInternetAvailable
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.TechnicianF
import com.quatetia.adtd.adtlab.firebase.models.UserF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.firebase.models.getRoleByValue
import com.quatetia.adtd.adtlab.session.SessionProvider

class RegistrationViewModel(application: Application) : AndroidViewModel(application) {

    /************************************* Data Block Start *************************************/

    private val screenStage = ObservableField<RegistrationStage>(RegistrationStage.STAGE_DETAILS)
    /**
     * Read once at construction, so a later change of the online mode is not reflected in this
     * flag.
     */
    private val canMoveToLogin = ObservableBoolean(isOnlineApp())

    /**
     * Field errors bound to the form; setting null clears a message, which validateInput does for
     * each field that passes.
     */
    private val emailError = ObservableField<String>()
    private val passwordError = ObservableField<String>()
    private val passwordRepeatError = ObservableField<String>()
    private val _errorMessage = MutableLiveData<String>()

    /**
     * Emitted from cacheUser with the roles to pick from; the fragment answers through
     * onChooseUserRole.
     */
    val onNeedChooseUserRoleAction = SingleLiveEvent<ArrayList<UserRole>>()
    /**
     * Set only through setSignInWithEmailLink; when present, onSignUp signs in by this link
     * instead of creating an account.
     */
    private var emailLink: String? = null
    /**
     * Holds the password once setUserPassword succeeds; updatePassword reads it to store the
     * password on the user record and does nothing while it is null.
     */
    private var enteredPassword: String? = null

    /************************************** Data Block End **************************************/

    fun screenStage(): ObservableField<RegistrationStage> = screenStage
    fun canMoveToLogin(): ObservableBoolean = canMoveToLogin
    fun emailError(): ObservableField<String> = emailError
    fun passwordError(): ObservableField<String> = passwordError
    fun passwordRepeatError(): ObservableField<String> = passwordRepeatError

    val errorMessage: LiveData<String>
        get() = _errorMessage

    fun setSignInWithEmailLink(emailLink: String) {
        Log.v("RegistrationViewModel", " setSignInWithEmailLink")
        this.emailLink = emailLink
    }

    /**
     * Validation failures return before the stage changes, so the form stays editable; every other
     * path shows loading and has to end in STAGE_SUCCESS or onErrorHappened.
     */
    fun onSignUp(mail: String, password: String, passwordRepeat: String) {
        if (!validateInput(mail, password, passwordRepeat)) return
        screenStage.set(RegistrationStage.STAGE_LOADING)

        if (isOnlineApp()) {
            // Copied to a local val so the null check can smart-cast the mutable property.
            val emailLinkStored = emailLink
            if (emailLinkStored != null) {
                loginWithEmailLink(mail, password, emailLinkStored)
            } else {
                // The flag tells registerServerUser whether the email already has roles but no
                // user record, which decides between only setting the password and creating a new
                // master user.
                checkEmailForExistingInDB(mail) { isUserAddedToDBAsTechnicianOrModerator ->
                    Log.v("RegistrationViewModel", "checkEmailForExistingInDB onProcess")
                    registerServerUser(mail, password, isUserAddedToDBAsTechnicianOrModerator)
                }
            }
        } else {
            registerLocalUser(mail, password)
        }
    }

    /**
     * Calls onProcess(false) when the email has no roles, and onProcess(true) when all roles share
     * one laboratory and one account that has no user record yet. Every other outcome reports an
     * error, so registration goes on only in those two cases. For example, two roles with equal
     * dataRef and userRef and an empty getUser result give true; the same roles with an existing
     * user give error_user_already_exists.
     */
    private fun checkEmailForExistingInDB(email: String, onProcess: ((Boolean) -> Unit)) {
        UserRoleFinder().findRoles(email, { rolesF ->

            if (rolesF.isEmpty()) {
                // we can create this user
                onProcess(false)
            } else {
                // we have roles like master + technician

                val dataRef = rolesF.first().dataRef
                val userRef = rolesF.first().userRef

                // Both flags start true, and the loop clears one whenever a role differs from the
                // first, so a single role always passes both checks.
                var allRolesRelatedToOneLaboratory = true
                var allRolesRelatedToOneAccount = true

                rolesF.forEach { role ->
                    if (dataRef != role.dataRef) allRolesRelatedToOneLaboratory = false
                    if (userRef != role.userRef) allRolesRelatedToOneAccount = false
                }

                Log.v("RegistrationViewModel", "userRef = $userRef")
                Log.v("RegistrationViewModel", "dataRef = $dataRef")
                Log.v("RegistrationViewModel", "allRolesRelatedToOneLaboratory = $allRolesRelatedToOneLaboratory")
                Log.v("RegistrationViewModel", "allRolesRelatedToOneAccount = $allRolesRelatedToOneAccount")

                if (allRolesRelatedToOneLaboratory) {
                    if (allRolesRelatedToOneAccount) {
                        // Roles that agree on laboratory and account are checked against the user
                        // record stored under that userRef.
                        UsersRepo.getInstance().getUser(userRef, object : UsersRepo.OnUserFoundCallback {
                            override fun onUserFound(userFsList: ArrayList<UserF>) {
                                if (userFsList.isEmpty()) { // validate userF for existing in DB
                                    Log.v("RegistrationViewModel", "UsersRepo.instance.getUser users.isEmpty()")
                                    onProcess(true)
                                } else {
                                    //TODO("проверить запись из БД с тем, которого пользователь пытается зарегистрировать")

                                    //error user already exists
                                    onErrorHappened(AppDTLab.getResString(R.string.error_user_already_exists))
                                }
                            }

                            override fun onFailure() {
                                onErrorHappened(AppDTLab.getResString(R.string.common_error))
                            }
                        })
                    } else {
                        //TODO("ошибка в бд с роутами master + technician не привязаны к одному аккаунту")

                        onErrorHappened(AppDTLab.getResString(R.string.common_error))
                    }
                } else {
                    //TODO("ошибка в бд master и technician привязаны к разным лабораториям")
                    onErrorHappened(AppDTLab.getResString(R.string.error_user_already_exists))
                }
            }
        }, {
            //TODO("ошибка запроса к БД")
            onErrorHappened(AppDTLab.getResString(R.string.common_error))
        })
    }

    /**
     * Posted with a 2000 ms delay on the main looper, so the loading stage shows before the
     * result. Credentials and the admin flag go to shared preferences only when the session has
     * Firebase disabled. The admin technician is then written through AddAdminTechnician, and a
     * sign-up mail is sent before the success stage is set.
     */
    private fun registerLocalUser(mail: String, password: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (!SessionProvider.getInstance().isFirebaseEnabled) {
                SharedPreferenceHelper.setString(AppDTLab.context, "prefLogin", mail)
                SharedPreferenceHelper.setString(AppDTLab.context, "prefPassword", password)
                SharedPreferenceHelper.setAdmin(true)
                SharedPreferenceHelper.setBoolean(AppDTLab.context, "passwordSaved", true)
            }

            val technicianModel = createTechnicianModel(mail, password)
            AddAdminTechnician(AppDTLab.context, technicianModel).execute()

            // The mail text lists the login and the password on two lines, and the entered address
            // is passed as the last argument.
            SendMailTask(SendMailTask.SIGN_UP_ACTION)
                .execute(
                    AppDTLab.getResString(R.string.sign_up_data),
                    AppDTLab.getResString(R.string.current_login_title) + " " +
                            mail + "\n" +
                            AppDTLab.getResString(R.string.current_password) + " " +
                            password,
                    mail
                )

            screenStage.set(RegistrationStage.STAGE_SUCCESS)
        }, 2000)
    }

    /**
     * Creates the Firebase account first. An email that already has roles then only gets its
     * password set, while a new email becomes a master user.
     */
    private fun registerServerUser(mail: String, password: String, isUserAddedToDBAsTechnicianOrModerator: Boolean) {
        val mAuth = FirebaseAuth.getInstance()
        mAuth.createUserWithEmailAndPassword(mail, password)
            .addOnSuccessListener { authResult ->
                val firebaseAuthUser = mAuth.currentUser
                if (firebaseAuthUser != null) {
                    if (isUserAddedToDBAsTechnicianOrModerator) {
                        setUserPassword(firebaseAuthUser, password)
                    } else {
                        createMasterUser(firebaseAuthUser, mail)
                    }
                } else {
                    onErrorHappened(AppDTLab.getResString(R.string.something_was_wrong))
                }
            }.addOnFailureListener { exception ->
                Log.v("RegistrationViewModel", "Error createUserWithEmailAndPassword error = ${exception.message}")
                Log.v("RegistrationViewModel", "Error createUserWithEmailAndPassword localizedMessage = ${exception.localizedMessage}")

                // Only Firebase's exact message text for a taken email maps to
                // error_user_already_exists; any other message, including a localized one, shows
                // authentication_failed.
                onErrorHappened(
                    if (exception.message == "The email address is already in use by another account.")
                        AppDTLab.getResString(R.string.error_user_already_exists)
                    else
                        AppDTLab.getResString(R.string.authentication_failed)
                )
            }
    }

    /**
     * Looks the mail up in the users store again and creates the master record only when no user
     * is found. After the save, the session holds the new user and the default prosthesis types
     * are seeded, and that chain sets the success stage.
     */
    private fun createMasterUser(firebaseUser: FirebaseUser, mail: String) {
        Log.v("RegistrationViewModel", "createMasterUser")
        UsersRepo.getInstance().findUser(mail, object : UsersRepo.OnUserFoundCallback {
            override fun onUserFound(userFsList: ArrayList<UserF>) {
                if (userFsList.isEmpty()) {
                    // The stored model gets an empty password, while the Firebase account created
                    // before holds the real one.
                    val technician = createTechnicianModel(mail, "")
                    technician.technicianF = TechnicianF(technician)
                    UsersRepo.getInstance().createMasterUser(
                        firebaseUser,
                        technician,
                        object : UsersRepo.OnUserSavedCallback {
                            override fun onUserSaved(user: UserF) {
                                SharedPreferenceHelper.setBoolean(
                                    AppDTLab.context,
                                    "passwordSaved", true
                                )
                                SessionProvider.getInstance().setUser(user)
                                addDefaultTypeProsthesis()
                            }

                            override fun onFailure(errorMsg: String) {
                                onErrorHappened(errorMsg)
                            }
                        })
                } else {
                    onErrorHappened(AppDTLab.getResString(R.string.error_user_already_exists))
                }
            }

            override fun onFailure() {
                onErrorHappened("Error while creating DB User")
            }
        })
    }

    /**
     * Signs out any current Firebase user first, so that currentUser after the link sign-in is the
     * account for this email; the entered password is then set on it.
     */
    private fun loginWithEmailLink(login: String, password: String, link: String) {
        Log.v("RegistrationViewModel", "loginWithEmailLink")
        if (SessionProvider.getInstance().hasInternetConnection()) {
            val mAuth = FirebaseAuth.getInstance()
            if (mAuth.currentUser != null) mAuth.signOut()
            mAuth.signInWithEmailLink(login, link)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        android.util.Log.v("RegistrationViewModel", "loginWithEmailLink task.isSuccessful")
                        val firebaseAuthUser = mAuth.currentUser
                        if (firebaseAuthUser != null) setUserPassword(firebaseAuthUser, password)
                        else {
                            Log.v("RegistrationViewModel", "signInWithEmailLink mAuth?.currentUser = null")
                            onErrorHappened(AppDTLab.getResString(R.string.something_was_wrong))
                        }
                    } else {
                        Log.v("RegistrationViewModel", "loginWithEmailLink Error")
                        onErrorHappened(AppDTLab.getResString(R.string.sign_in_with_email_error))
                    }
                }
        } else {
            onErrorHappened(AppDTLab.getResString(R.string.check_connection))
        }
    }

    /**
     * Consumed by addDefaultTypeProsthesis, which removes entries from the front, so seeding
     * happens once per ViewModel; every entry uses the id "-1" and a zero price.
     */
    private val defaultTypesProsthesisList = ArrayList<TypeProsthesis>().apply {
        add(
            TypeProsthesis(
                "-1",
                AppDTLab.context.getString(R.string.metal_ceramic),
                0.0,
                -16737844,
                0, 0, 1, 1,
                "general",
                true
            )
        )
        add(
            TypeProsthesis(
                "-1",
                AppDTLab.context.getString(R.string.denture),
                0.0,
                -3394816,
                1, 0, 0, 1,
                "general",
                true
            )
        )
        add(
            TypeProsthesis(
                "-1",
                AppDTLab.context.getString(R.string.veener),
                0.0,
                -13382656,
                0, 1, 0, 1,
                "general",
                true
            )
        )
    }

    /**
     * Saves one type per call and recurses from both callbacks, so the saves run strictly one
     * after another. A failed save is logged and skipped rather than stopping the rest. With three
     * entries there are three repo calls, and the fourth call finds the list empty and sets
     * STAGE_SUCCESS. Each saved id is appended to the stored need-put-price collection.
     */
    private fun addDefaultTypeProsthesis() {
        if (defaultTypesProsthesisList.isNotEmpty()) {
            val currentTypeProsthesis = defaultTypesProsthesisList.removeAt(0)
            TypeProsthesisRepo.getInstance().createTypeProsthesis(
                currentTypeProsthesis,
                object : TypeProsthesisRepo.OnTypeProsthesisSavedCallback {
                    override fun onTypeProsthesisSaved(typeProsthesis: TypeProsthesis) {
                        val needPutPriceTypeProsthesis = SharedPreferenceHelper.getNeedPutPriceTypeProsthesis(AppDTLab.context)
                        needPutPriceTypeProsthesis.add(typeProsthesis._id)
                        SharedPreferenceHelper.setNeedPutPriceTypeProsthesis(
                            AppDTLab.context,
                            needPutPriceTypeProsthesis
                        )

                        addDefaultTypeProsthesis()
                    }

                    override fun onFailure() {
                        Log.v("RegistrationViewModel", "Can not create default type prosthesis")
                        addDefaultTypeProsthesis()
                    }
                })
        } else {
            screenStage.set(RegistrationStage.STAGE_SUCCESS)
        }
    }

    /**
     * Sets the entered password on the Firebase user. On success the user is cached and the
     * password kept for updatePassword; on failure Firebase's own message is shown when it has
     * one.
     */
    private fun setUserPassword(user: FirebaseUser, password: String) {
        Log.v("RegistrationViewModel", "setUserPassword")
        user.updatePassword(password).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.v("RegistrationViewModel", "Successfully set password")

                cacheUser(user)

                enteredPassword = password
            } else {
                Log.v("RegistrationViewModel", "Set password task.isSuccessful = " + task.isSuccessful)
                Log.v("RegistrationViewModel", "exception message = " + task.exception?.message)

                onErrorHappened(task.exception?.message ?: AppDTLab.getResString(R.string.common_error))
            }
        }
    }

    /**
     * userRole is null on the first attempt and set once the user has picked a role. On success
     * the password is stored on the user record, passwordSaved is marked and the flow finishes.
     * When several roles are found, the screen returns to details and the role list is emitted,
     * pausing the flow until onChooseUserRole.
     */
    private fun cacheUser(user: FirebaseUser, userRole: UserRole? = null) {
        Log.v("RegistrationViewModel", "cacheUser")
        UsersRepo.getInstance().cacheUser(user, userRole, object : UsersRepo.OnUserCachedCallback {
            override fun onUserCached() {
                Log.v("RegistrationViewModel", "onUserCached")
                updatePassword(user)
                SharedPreferenceHelper.setBoolean(AppDTLab.context, "passwordSaved", true)
                screenStage.set(RegistrationStage.STAGE_SUCCESS)
            }

            override fun onFailure() {
                onErrorHappened(AppDTLab.getResString(R.string.common_error))
            }

            override fun onNeedChooseRole(rolesF: ArrayList<RoleF>) {
                // Each RoleF value is converted with getRoleByValue, keeping the order and count
                // of rolesF.
                val rolesList = ArrayList<UserRole>()
                rolesF.forEach { roleF ->
                    rolesList.add(getRoleByValue(roleF.role))
                }

                screenStage.set(RegistrationStage.STAGE_DETAILS)
                onNeedChooseUserRoleAction.value = rolesList
            }
        })
    }

    /**
     * Finds the user record by the account email, using an empty string when the email is null,
     * and saves the password on the first match; no match or a failed lookup leaves the record
     * unchanged.
     */
    private fun updatePassword(user: FirebaseUser) {
        val password = enteredPassword

        if (password != null) {
            UsersRepo.getInstance()
                .findUser(user.email ?: "", object : UsersRepo.OnUserFoundCallback {
                    override fun onUserFound(userFsList: ArrayList<UserF>) {
                        userFsList.firstOrNull()?.let {
                            UsersRepo.getInstance().saveUserPassword(it, password)
                        }
                    }

                    override fun onFailure() {
                        // do nothing
                    }

                })
        }
    }

    /**
     * Resumes caching with the chosen role for the Firebase user who is still signed in; when
     * offline or with no current user nothing happens, and the screen stays on the details stage.
     */
    fun onChooseUserRole(userRole: UserRole) {
        if (isOnlineApp()) {
            val mAuth = FirebaseAuth.getInstance()
            val firebaseAuthUser = mAuth.currentUser
            if (firebaseAuthUser != null) {
                cacheUser(firebaseAuthUser, userRole)
            }
        }
    }

    /************************************* Validate input Start *************************************/

    private fun validateInput(mail: String, password: String, passwordRepeat: String): Boolean {
        // Every check runs before returning, so all field errors show at once; without internet no
        // field is checked and only the general error appears, even in offline mode.
        var result = true

        if (isInternetAvailable(AppDTLab.context)) {
            if (!InputValidator.isEmailValid(mail)) {
                emailError.set(AppDTLab.getResString(R.string.loginError))
                result = false
            } else {
                emailError.set(null)
            }

            // Online accounts need at least 6 characters and local ones 2, so "abc" fails online
            // with passwordFirebaseError but passes offline.
            val minimumPasswordLength = if (isOnlineApp()) 6 else 2

            if (password.length < minimumPasswordLength) {
                passwordError.set(
                    if (isOnlineApp()) {
                        AppDTLab.getResString(R.string.passwordFirebaseError)
                    } else {
                        AppDTLab.getResString(R.string.passwordError)
                    }
                )
                result = false
            } else if (password != passwordRepeat) {
                // The repeat check runs only when the length passes, so a short password shows no
                // mismatch message.
                passwordRepeatError.set(AppDTLab.getResString(R.string.password_does_not_match))
                passwordError.set(null)
                result = false
            } else {
                passwordError.set(null)
                passwordRepeatError.set(null)
            }
        } else {
            onErrorHappened(AppDTLab.getResString(R.string.internet_error))
            result = false
        }

        return result
    }

    /************************************** Validate input End **************************************/

    /************************************* Fun Processor Start *************************************/

    private fun onErrorHappened(errorMsg: String) {
        // Every failure path ends here: the fragment shows the message as a dialog, and the stage
        // returns to the details form so the user can try again.
        _errorMessage.value = errorMsg
        screenStage.set(RegistrationStage.STAGE_DETAILS)
    }

    /**
     * Builds the admin Technician with id "-1" and the given mail and password; the local path
     * passes the real password and createMasterUser passes an empty one.
     */
    private fun createTechnicianModel(mail: String, password: String) = Technician(
        "-1",
        "Admin",
        "",
        "",
        "",
        mail,
        "",
        "",
        "",
        "",
        0,
        0.0,
        1,
        1,
        1,
        password,
        1
    )

    /************************************** Fun Processor End **************************************/
}
