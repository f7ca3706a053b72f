/*
 * Shows the restore-password form, prefilled with the email from the arguments, and forwards
 * requests to a presenter that Koin injects with this fragment as its view. The presenter is
 * started with a UI lifecycle scope in setupView and closed in onDestroyView. It reports back
 * through the View callbacks for loading, success, errors and the app mode. A restore request
 * passes a confirmation dialog and a network check before the email and the online radio state
 * reach the presenter.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.restore_password

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView
import com.quatetia.adtd.adtlab.ui.base.BaseFragment
import com.quatetia.adtd.adtlab.ui.base.UiLifecycleScope
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class RestorePasswordFragment : BaseFragment(), RestorePasswordContract.View {

    companion object {
        const val TAG = "RestorePasswordFragment"
        private const val ARG_EMAIL = "email"

        /**
         * The email is required here, though parseArguments still falls back to an empty string
         * when it is missing.
         */
        fun newInstance(email: String): RestorePasswordFragment {
            val args = Bundle().apply {
                putString(ARG_EMAIL, email)
            }
            return RestorePasswordFragment().apply {
                arguments = args
            }
        }
    }

    private lateinit var defEmail: String
    /**
     * parametersOf(this) hands this fragment to the presenter's Koin definition, so results come
     * back through the View methods.
     */
    override val presenter: RestorePasswordContract.Presenter by inject { parametersOf(this) }

    private val uiScope = UiLifecycleScope()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        parseArguments()
        return inflater.inflate(R.layout.fragment_restore_password, container, false)
    }

    /**
     * Pairs with presenter.start in setupView, tying the presenter to the lifetime of the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.close()
    }

    /**
     * Runs in onCreateView so the lateinit defEmail is set before setupView reads it; a missing
     * argument gives an empty string, which leaves the field blank.
     */
    private fun parseArguments() {
        defEmail = arguments?.getString(ARG_EMAIL) ?: ""
    }

    override fun setupView(view: View) {
        presenter.start(uiScope)

        if (defEmail.isNotEmpty()) {
            requireView().findViewById<EditText>(R.id.inputEmail).setText(defEmail)
        }

        // The trimmed email and the rbOnline state are read only after confirmation, inside the
        // dialog callback.
        requireView().findViewById<AppCompatButton>(R.id.btnRestorePassword).setOnClickListener {
            createConfirmAlertDialog {
                presenter.restorePassword(requireView().findViewById<EditText>(R.id.inputEmail).text.toString().trim(),
                    requireView().findViewById<RadioButton>(R.id.rbOnline).isChecked)
            }
        }
    }

    /**
     * The mode group becomes visible only here, and the checked button decides the onlineStatus
     * sent with the next restore request.
     */
    override fun setStatusApp(onlineStatus: Boolean) {
        with(requireView()) {
            findViewById<RadioGroup>(R.id.rgAppStatus).visibility = View.VISIBLE

            if (onlineStatus) { // сервис работает в зоне интернета
                findViewById<RadioButton>(R.id.rbOnline).isChecked = true
            } else { // сервис работает лишь локально
                findViewById<RadioButton>(R.id.rbLocal).isChecked = true
            }
        }
    }

    /**
     * Once the user closes the message, the activity's back action runs and leaves this screen.
     */
    override fun showSuccessMessage(msg: String) {
        hideLoading()
        showMessageDialog(getString(R.string.delivered), msg, getString(R.string.close)) {
            baseActivity?.onBackPressed()
        }
    }

    /**
     * The safe calls make showing and hiding do nothing when the layout has no loader view.
     */
    override fun showLoading(text: String) {
        requireView().findViewById<LoaderView>(R.id.progressLoading)?.show(text)
    }

    override fun hideLoading() {
        requireView().findViewById<LoaderView>(R.id.progressLoading)?.hide()
    }

    override fun showError(errorMsg: String) {
        hideLoading()
        showErrorMessage(errorMsg)
    }

    override fun showEmailError() {
        requireView().findViewById<EditText>(R.id.inputEmail).error = getString(R.string.loginError)
    }

    /**
     * Does nothing when there is no base activity. The confirm dialog cannot be dismissed by back
     * or outside taps, and its positive button runs the action only with an active network.
     * Without one it opens a connectivity dialog whose button checks once more: it runs the action
     * if a network is now present, or otherwise just closes.
     */
    private fun createConfirmAlertDialog(onRestoreAction: () -> Unit) {
        baseActivity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setIcon(R.mipmap.ic_launcher)
            builder.setTitle(getString(R.string.forget_password))
            builder.setMessage(getString(R.string.message_forget_password))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.receive)) { dialog, which ->
                    val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    if (cm.activeNetworkInfo == null) {
                        AlertDialog.Builder(it)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle(resources.getString(R.string.app_name))
                            .setMessage(resources.getString(R.string.internet_error))
                            .setPositiveButton(resources.getString(R.string.yes)) { retryDialog, _ ->
                                val cm = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                                if (cm.activeNetworkInfo != null) {
                                    onRestoreAction()
                                    retryDialog.cancel()
                                }
                            }
                            .show()
                    } else {
                        onRestoreAction()
                        dialog.cancel()
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }

            val alert = builder.create()
            alert.show()
        }
    }

}
