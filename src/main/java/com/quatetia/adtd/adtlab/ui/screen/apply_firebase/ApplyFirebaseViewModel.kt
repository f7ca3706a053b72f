/*
 * Drives the screen that moves an admin's local data to Firebase through the stages STAGE_INFORM,
 * STAGE_AUTH and STAGE_MIGRATION. applyFirebase is the main path: an admin check, input
 * validation, a local database save, Firebase email sign-in with an admin role check, user
 * caching, optional shutdown of nearby sync, and a subscription check that fires
 * startMigrationEvent. Each step reports through shared state. isLoading, the stage and
 * migrationMessage are data-binding observables, while error texts and one-shot events are
 * LiveData for the view. Separately, setScreenPurpose and onCancelClicked store, in private
 * preferences, the absolute time at which the migration proposal should appear again.
 */
package com.quatetia.adtd.adtlab.ui.screen.apply_firebase

import android.app.Application
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.mvvm_utils.SingleLiveEvent
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.DisableNearbySync
import com.quatetia.adtd.adtlab.appCore.repositories.billing.DTLabSku
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo
import com.quatetia.adtd.adtlab.appCore.repositories.users.UserRoleFinder
import com.quatetia.adtd.adtlab.appCore.repositories.users.UsersRepo
import com.quatetia.adtd.adtlab.appCore.utils.InputValidator
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper
import com.quatetia.adtd.adtlab.firebase.cache.CacheDbSaver
import com.quatetia.adtd.adtlab.firebase.cache.OnDbSavedCallback
import com.quatetia.adtd.adtlab.firebase.models.RoleF
import com.quatetia.adtd.adtlab.firebase.models.SubsError
import com.quatetia.adtd.adtlab.firebase.models.SubscriptionF
import com.quatetia.adtd.adtlab.firebase.models.UserRole
import com.quatetia.adtd.adtlab.session.SessionProvider
import kotlinx.coroutines.cancel

class ApplyFirebaseViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Its JVM getter is named screenStage() instead of getScreenStage(), and init sets it to
     * STAGE_INFORM.
     */
    @get:JvmName("screenStage") val screenStage = ObservableField<MigrationStage>()
    val isLoading = ObservableBoolean()
    val migrationMessage = ObservableField<String>()

    /**
     * True when the screen opens as a periodic proposal and false when it opens from interest; it
     * stays unset until setScreenPurpose runs.
     */
    val isPeriodicalMessage: LiveData<Boolean>
        get() = _isPeriodicalMessage

    private val _isPeriodicalMessage = MutableLiveData<Boolean>()
    /**
     * Set in checkSubscription only after the subscription is accepted and the Firebase-enabled
     * flag has been stored.
     */
    val startMigrationEvent = SingleLiveEvent<String>()
    private val _errorMessage = MutableLiveData<String>()
    private val _loginErrorMessage = MutableLiveData<String>()
    private val _passwordErrorMessage = MutableLiveData<String>()
    /**
     * Called with no value when the subscription check cannot obtain the current time.
     */
    val connectionErrorEvent = SingleLiveEvent<String>()
    val errorMessage: LiveData<String>
        get() = _errorMessage
    val loginErrorMessage: LiveData<String>
        get() = _loginErrorMessage
    val passwordErrorMessage: LiveData<String>
        get() = _passwordErrorMessage

    init {
        screenStage.set(MigrationStage.STAGE_INFORM)
    }

    fun setScreenPurpose(purpose: OpenScreenPurpose) {
        when (purpose){
            OpenScreenPurpose.PURPOSE_PERIODICAL_MESSAGE -> {
                _isPeriodicalMessage.value = true
                // A null isFirebaseEnabled counts as not started. A stored time of 0 means no
                // proposal time was ever saved, so the first periodic opening schedules the next
                // proposal SHORT_DELAY (3 days) ahead.
                var isStartMigrationWasCalled = SessionProvider.instance.isFirebaseEnabled ?: false
                if (!isStartMigrationWasCalled){
                    if (PrivatePreferenceHelper.getTimeToShowFirebasePropose() == 0.toLong()){
                        setNextProposeMigrationTime(false)
                    }
                }
            }
            OpenScreenPurpose.PURPOSE_INTEREST -> {
                _isPeriodicalMessage.value = false
            }
            else -> {}
        }
    }

    fun onCancelClicked(isRemindLaterChecked: Boolean){
        setNextProposeMigrationTime(isRemindLaterChecked)
    }

    /**
     * Stores now plus a delay as the next proposal time. Remind-later wins with 30 days; otherwise
     * the delay is 3 days if no time was stored yet, else 7 days, e.g. with a time already stored
     * and now = T the result is T + 604,800,000 ms.
     */
    private fun setNextProposeMigrationTime(remindLaterChecked: Boolean) {

        val value: Long
        if (remindLaterChecked){
            value = MONTH_DELAY
        } else {
            var isFirstTime = PrivatePreferenceHelper.getTimeToShowFirebasePropose() == 0.toLong()
            value = if (isFirstTime) SHORT_DELAY else DEFAULT_DELAY
        }
        val timeToRemind = System.currentTimeMillis() + value
        PrivatePreferenceHelper.setTimeToShowFirebasePropose(timeToRemind)
    }

    /**
     * Returns true only in STAGE_MIGRATION and false in the other two stages.
     */
    fun onBackPressed(): Boolean {
        return screenStage.get() == MigrationStage.STAGE_MIGRATION
    }

    /**
     * Puts the failure text into migrationMessage, then stops loading and publishes the error.
     */
    fun onMigrationErrorHappened(errorMsg: String){
        migrationMessage.set(AppDTLab.getResString(R.string.copy_data_failure))
        onErrorHappened(errorMsg)
    }

    fun onErrorHappened(errorMessage: String) {
        isLoading.set(false)
        _errorMessage.value = errorMessage
    }

    /**
     * Stops the spinner and switches to STAGE_MIGRATION with the waiting message.
     */
    fun moveToUploadingMode() {
        Log.v(TAG, "moveToUploadingMode")
        isLoading.set(false)
        migrationMessage.set(AppDTLab.getResString(R.string.take_some_time))
        screenStage.set(MigrationStage.STAGE_MIGRATION)
    }

    /**
     * For a non-admin it only shows an error. From STAGE_INFORM the first call just advances to
     * STAGE_AUTH, so the credentials are used from the second call on.
     */
    fun applyFirebase(login: String, password: String){
        if (SessionProvider.instance.isAdminUser){
            Log.v(TAG, "SessionProvider.instance.isAdminUser()")
            if (screenStage.get() != MigrationStage.STAGE_INFORM) {
                if (validateInputFirebase(login, password)) {
                    // The database save starts without being awaited and its callbacks only log,
                    // so sign-in proceeds whatever its outcome.
                    cacheDb()
                    loginWithFirebase(login, password) {
                        val isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled()
                        // With nearby sync on, it is disabled and its connection is torn down
                        // before the subscription check; otherwise the check runs at once.
                        if (isNearbySyncEnabled){
                            disableNearbySync {
                                checkSubscription()
                            }
                        } else {
                            checkSubscription()
                        }
                    }
                } else {
                    // The field-level messages were already set by validateInputFirebase; this
                    // adds a general one.
                    _errorMessage.value = AppDTLab.getResString(R.string.check_input)
                }
            } else {
                screenStage.set(MigrationStage.STAGE_AUTH)
            }
        } else {
            onErrorHappened(AppDTLab.getResString(R.string.insufficient_rights_title))
        }
    }

    /**
     * Clears the Firebase-enabled preference that checkSubscription sets to true.
     */
    fun onFinishMigration() {
        PrivatePreferenceHelper.setFirebaseEnabled(false)
    }

    /**
     * Loading stays on until one of the callbacks fires, and on success it stays on until the
     * technician list arrives.
     */
    internal fun checkSubscription() {
        isLoading.set(true)
        val onGetSubscription =
            fun(subscription : SubscriptionF){
                val currentSku = subscription.subscriptionId
                TechnicianRepo.instance.getPersonalList(object: TechnicianRepo.OnTechniciansLoadedCallback{
                    override fun onTechniciansLoaded(list: List<Technician>) {
                        // The allowed SKU list is computed from the staff count. A premium plan
                        // passes even when the current SKU is not in that list.
                        val availableSkus: List<String> = DTLabSku.getAvailableSkuList(list.size)
                        isLoading.set(false)
                        Log.v(TAG, "availableSkus = " + availableSkus)
                        Log.v(TAG, "currentSku = " + currentSku)
                        if (!availableSkus.contains(currentSku) && !subscription.premiumPlan) {
                            _errorMessage.value = AppDTLab.getResString(R.string.subscription_not_cover_staff)
                        } else {
                            PrivatePreferenceHelper.setFirebaseEnabled(true)
                            startMigrationEvent.value = "value"
                        }
                    }
                })
            }

        val onErrorGetSubs =
            fun(error: SubsError){
                isLoading.set(false)
                // Any other SubsError only stops the spinner and shows no message.
                when(error){
                    SubsError.ABSENT_ERROR -> {
                        _errorMessage.value = AppDTLab.getResString(R.string.need_make_subscription)
                    }
                    SubsError.OBTAIN_CURRENT_TIME_ERROR -> {
                        connectionErrorEvent.call()
                    }
                    SubsError.EXPIRED_ERROR -> {
                        _errorMessage.value =
                            AppDTLab.getResString(R.string.subscription_expired)
                    }
                    else -> {}
                }
            }

        val sessionProvider = SessionProvider.instance
        sessionProvider.isSubscriptionActive(onGetSubscription, onErrorGetSubs)
    }

    /**
     * Calls onDisable only after DisableNearbySync reports completion, and after a live nearby
     * connection, if one exists, has disconnected and stopped all its endpoints.
     */
    private fun disableNearbySync(onDisable: () -> Unit){
        DisableNearbySync(object: DisableNearbySync.DisableNearbySyncCallback{
            override fun onNearbySyncDisabled() {
                val nearbySync = NearbySync.getInstance()
                val nearbyConnection = nearbySync.nearbyConnection
                if (nearbyConnection != null){
                    with(nearbyConnection){
                        disconnectFromAllEndpoints()
                        stopAllEndpoints()

                    }
                }
                onDisable()
            }
        }).disableNearbySync()
    }

    private fun cacheDb() {
        CacheDbSaver(object: OnDbSavedCallback{
            override fun onDbSaved() {
                Log.v("my_logs", "onDbSaved")
            }

            override fun onFailure() {
                Log.v("my_logs", "on Db Save failure")
            }
        }).saveDb()
    }

    /**
     * Calls onLoginSuccess only when sign-in succeeds, the user has an admin role and caching the
     * user succeeds; the other outcomes set errorMessage instead.
     */
    private fun loginWithFirebase(login: String, password: String, onLoginSuccess: () -> Unit) {
        Log.v(TAG, " loginWithFirebase")
        isLoading.set(true)

        val hasConnection = SessionProvider.instance.hasInternetConnection()
        if (hasConnection) {
            FirebaseAuth.getInstance()
                ?.signInWithEmailAndPassword(login, password)
                ?.addOnSuccessListener(OnSuccessListener<AuthResult?> { authResult ->
                    Log.v(TAG, "signInWithEmailAndPassword Successful")
                    val user: FirebaseUser? = authResult.user
                    if (user != null) {
                        // findRole reports one of three outcomes: a single role, a lookup failure,
                        // or a list of roles.
                        UserRoleFinder().findRole(
                            user,
                            null,
                            { role ->
                                if (role.role == UserRole.ADMIN.roleValue) {
                                    cacheUser(user, onLoginSuccess)
                                } else {
                                    isLoading.set(false)
                                    _errorMessage.value = "You do not have Admin role"
                                }
                            },
                            {
                                isLoading.set(false)
                                _errorMessage.value = "Can not find user Role!"
                            },
                            { rolesList ->
                                var isAdmin = false
                                // The first admin role in the list triggers caching, and break
                                // keeps cacheUser from running more than once.
                                for (role in rolesList) {
                                    if (role.role == UserRole.ADMIN.roleValue) {
                                        cacheUser(user, onLoginSuccess)
                                        isAdmin = true
                                        break
                                    }
                                }
                                if (!isAdmin) {
                                    isLoading.set(false)
                                    _errorMessage.value = "You do not have Admin role"
                                }
                            }
                        )
                    } else {
                        _errorMessage.value = AppDTLab.getResString(R.string.something_was_wrong)
                    }
                })
                ?.addOnFailureListener { e ->
                    isLoading.set(false)
                    // A null exception message becomes an empty string in the formatted text.
                    _errorMessage.value = AppDTLab.getResString(
                        R.string.incorrect_data_input, e.message ?: ""
                    )
                }
        } else {
            isLoading.set(false)
            _errorMessage.value = AppDTLab.getResString(R.string.check_connection)
        }
    }

    /**
     * Caches the signed-in user as admin, then calls onLoginSuccess while loading is left on for
     * the next step. Failure, or a request to choose a role, stops loading and shows an error,
     * because the role has to be known already.
     */
    internal fun cacheUser(user: FirebaseUser, onLoginSuccess: () -> Unit) {
        Log.v(TAG, "cacheUser")
        val usersRepo = UsersRepo.instance
        usersRepo.cacheUser(
            user,
            UserRole.ADMIN,
            object : UsersRepo.OnUserCachedCallback {
                override fun onUserCached() {
                    //here call another function, that will start synchronize Process
                    Log.v(TAG, "onUserCached")
                    onLoginSuccess.invoke()
                }
                override fun onFailure() {
                    _errorMessage.value = AppDTLab.getResString(R.string.common_error)
                    isLoading.set(false)
                }
                override fun onNeedChooseRole(list: ArrayList<RoleF>) {
                    _errorMessage.value = "Must already have role"
                    isLoading.set(false)
                }
            }
        )
    }
    
    /**
     * Checks the email first and returns at the first failure, so the password error is not
     * updated when the email is invalid. For example, a valid email with "12345" clears the login
     * error, sets the password error and returns false, while six or more characters pass.
     */
    private fun validateInputFirebase(login: String, password: String): Boolean {
        if (!InputValidator.isEmailValid(login)) {
            _loginErrorMessage.value = AppDTLab.getResString(R.string.loginError)
            return false
        } else {
            _loginErrorMessage.value = null
        }
        if (password.length < 6) {
            _passwordErrorMessage.value = AppDTLab.getResString(R.string.passwordFirebaseError)
            return false
        } else {
            _passwordErrorMessage.value = null
        }
        return true
    }

    override fun onCleared() {
        super.onCleared()
        Log.d(TAG, "onCleared")
        // Cancels any coroutines still running in viewModelScope.
        this.viewModelScope.coroutineContext.cancel()
    }

    companion object {
        private val TAG = ApplyFirebaseViewModel::class.java.simpleName
        /**
         * 3 days in ms: 3*24*60*60 = 259,200 as an Int, then times 1000L gives 259,200,000 as a
         * Long. The Long factor comes last, so the 30-day value of 2,592,000,000 never passes
         * through Int.
         */
        private val SHORT_DELAY = 3 * 24 * 60 * 60 * 1000.toLong()
        private val DEFAULT_DELAY = 7 * 24 * 60 * 60 * 1000.toLong()
        private val MONTH_DELAY = 30 * 24 * 60 * 60 * 1000.toLong()
    }
}
