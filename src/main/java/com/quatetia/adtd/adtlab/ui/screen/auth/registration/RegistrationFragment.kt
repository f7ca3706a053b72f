/*
 * Hosts the sign-up form: it creates a RegistrationViewModel scoped to this fragment, hands it an
 * optional email link from the arguments, and binds it to the layout along with this fragment as
 * the action handler. Clicks read the three text fields and pass them to the ViewModel. The
 * ViewModel answers in two ways: an error LiveData that shows a message dialog, and a role-choice
 * event that opens a picker whose selection goes back to the ViewModel. Navigation leaves through
 * the host activity, which must implement OnSignUpListener.
 */
package com.quatetia.adtd.adtlab.ui.screen.auth.registration

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.optional.showChooseUserRoleDialog
import com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView
import com.quatetia.adtd.adtlab.databinding.FragmentRegistrationBinding
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class RegistrationFragment : BaseFragment() {

    companion object {
        const val TAG = "RegistrationFragment"

        private const val ARG_EMAIL_LINK = "email_link"

        /**
         * A null link is still stored under the key, but onCreateView forwards only a non-null
         * value, so the ViewModel then takes the plain registration path.
         */
        fun newInstance(emailLink: String? = null) = RegistrationFragment().apply {
            arguments = bundleOf(ARG_EMAIL_LINK to emailLink)
        }
    }

    private lateinit var mViewModel: RegistrationViewModel
    private lateinit var navigationListener: OnSignUpListener


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentRegistrationBinding>(inflater, R.layout.fragment_registration, container, false)

        // Scoped to the fragment, so the same ViewModel and its stage survive configuration
        // changes while the fragment lives; setupView and the click handlers rely on this lateinit
        // being set here first.
        mViewModel = ViewModelProvider(this)[RegistrationViewModel::class.java]

        arguments?.getString(ARG_EMAIL_LINK)?.let {
            mViewModel.setSignInWithEmailLink(it)
        }

        binding.viewModel = mViewModel
        binding.actionHandler = this

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast when the host cannot take navigation calls, since both the result button and
        // the sign-in action go through navigationListener.
        if (context is OnSignUpListener) {
            navigationListener = context
        } else {
            throw IllegalStateException("Activity must implement OnSignUpListener")
        }
    }

    override fun setupView(view: View) {
        observeErrorMessage()
        observeChooseRoleEvent()

        (requireView().findViewById(R.id.operationResult) as OperationResultView).setButtonClickHandler {
            navigationListener.onSignUp()
        }
    }

    private fun observeErrorMessage() {
        mViewModel.errorMessage.observe(viewLifecycleOwner) { errorMessage ->
            showMessageDialog(getString(R.string.error), errorMessage)
        }
    }

    private fun observeChooseRoleEvent(){
        mViewModel.onNeedChooseUserRoleAction.observe(viewLifecycleOwner) { possibleRoles ->
            showChooseUserRoleDialog(context, possibleRoles) { selectedRole ->
                mViewModel.onChooseUserRole(selectedRole)
            }
        }
    }

    /**
     * Trims all three fields before validation, passwords included, so " abc " is checked and
     * submitted as "abc".
     */
    fun onSignUpClicked(view: View) {
        Log.d(TAG, "onSignUpClicked")
        hideKeyboard(baseActivity)
        mViewModel.onSignUp(
            requireView().findViewById<EditText>(R.id.inputLogin).text.toString().trim(),
            requireView().findViewById<EditText>(R.id.inputPassword).text.toString().trim(),
            requireView().findViewById<EditText>(R.id.inputPasswordConfirm).text.toString().trim()
        )
    }

    fun onSignInClicked(view: View) {
        Log.d(TAG, "onSignInClicked")
        navigationListener.goToLoginScreen()
    }

    /**
     * onSignUp is fired by the result view's button, and goToLoginScreen by the sign-in action.
     */
    interface OnSignUpListener {
        fun onSignUp()
        fun goToLoginScreen()
    }
}
