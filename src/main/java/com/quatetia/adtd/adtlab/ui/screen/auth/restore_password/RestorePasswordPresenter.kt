/*
 * Handles a password-reset request for an entered email. The address is checked first, then the
 * view shows a loading state. After that, the code either asks Firebase Authentication to send a
 * reset email, or looks the technician up locally and mails the stored password. start must run
 * before restorePassword or close, because it sets the lateinit scope and reads the Firebase flag.
 * Each outcome goes back through the view's success, error or email-error callbacks.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.restore_password

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask
import com.quatetia.adtd.adtlab.appCore.models.Technician
import com.quatetia.adtd.adtlab.appCore.utils.InputValidator
import com.quatetia.adtd.adtlab.appCore.utils.optional.isFullApp
import com.quatetia.adtd.adtlab.session.SessionProvider
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RestorePasswordPresenter(private val view : RestorePasswordContract.View) : RestorePasswordContract.Presenter {
    private lateinit var scope: UiLifecycleScope
    /**
     * Read once in start from the session, so a later change to the session setting is not seen
     * until start runs again.
     */
    private var isFirebaseEnabled = false


    companion object {
        const val TAG = "RestorePasswordPresentr"
    }

    override fun start(uiScope: UiLifecycleScope) {
        Log.e(TAG, "Presenter start")
        scope = uiScope
        uiScope.onCreate()
        isFirebaseEnabled = SessionProvider.getInstance().isFirebaseEnabled()

        setupView()
    }

    override fun close() {
        Log.e(TAG, "Presenter close")
        scope.destroy()
    }

    private fun setupView(){
        // The status is only ever set to false here; when the condition fails, the view is left as
        // it is.
        if(isFullApp() && !isFirebaseEnabled)
            view.setStatusApp(false)
    }


    override fun restorePassword(email: String, onlineStatus :Boolean) {
        //Validate input
        if(!validateInput(email))
            // An invalid address stops before the loading indicator appears, because validateInput
            // has already shown the email error.
            return
        scope.launch{
            view.showLoading(AppDTLab.getResString(R.string.data_loading))
            // The local path is taken only when Firebase is disabled and the device is offline.
            // For example, Firebase disabled but online still goes to Firebase, and Firebase
            // enabled always does.
            if(!isFirebaseEnabled && !onlineStatus){
                restorePasswordLocal(email)
            }
            else{
                restorePasswordFirebase(email)
            }
        }
    }

    /**
     * Send password reset email via firebase
     */
    private fun restorePasswordFirebase(email :String){
        val auth = FirebaseAuth.getInstance()
        // This is not suspending: it returns at once, and the result arrives later in the
        // listener. On failure the listener shows the exception text, or the generic error when
        // the exception has no message.
        auth.sendPasswordResetEmail(email)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.v(TAG, "Restore Password Email sent.")
                    view.showSuccessMessage(AppDTLab.getResString(R.string.message_restore_password))
                }
                else
                {
                    Log.e(TAG, "Restore Password Error: ${task.exception?.message}")
                    val error = task.exception?.message ?: AppDTLab.getResString(R.string.common_error)
                    view.showError(error)
                }
            }
    }

    /**
     * Local restore password
     * Send password by mail if this user was registered before
     */
    private suspend fun restorePasswordLocal(email :String){
        // findUser runs the lookup on the IO dispatcher; null means no technician has this email,
        // which leads to the user-not-found error.
        val user :Technician? = findUser(email)
        if(user != null){
            // The mail body is the need_password text, a space, then the stored password; the
            // success message is shown once execute returns.
            SendMailTask(SendMailTask.FORGOT_PASSWORD_ACTION).execute(AppDTLab.getResString(R.string.subject),
                AppDTLab.getResString(R.string.need_password) + " " + user.password, email)
            view.showSuccessMessage(AppDTLab.getResString(R.string.message_password_forget))
        }
        else
            view.showError(AppDTLab.getResString(R.string.user_not_found))
    }

    /**
     * Find user by specific email
     */
    private suspend fun findUser(email :String) :Technician? {
        return withContext(Dispatchers.IO) {
            TechniciansDataSource.getInstance().getTechnicianByEmail(email)
        }
    }

    /**
     * Validate text input fields
     */
    private fun validateInput(email :String) :Boolean{
        if(!InputValidator.isEmailValid(email)) {
            view.showEmailError()
            return false
        }
        return true
    }


}
