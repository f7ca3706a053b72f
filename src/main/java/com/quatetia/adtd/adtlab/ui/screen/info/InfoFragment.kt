/*
 * Shows a one-message result screen with a success or error icon and one button that tells the
 * host activity the screen was closed. newInstance stores the message and success flag in the
 * arguments bundle. onCreateView reads them back, and setupView then uses them and the inflated
 * view to fill the OperationResultView.
 */
package com.quatetia.adtd.adtlab.ui.screen.info

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

class InfoFragment : BaseFragment() {

    private lateinit var interactionListener: IInfoClosed
    private lateinit var message: String
    private var isSuccessAction = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The message argument is required, and without it the !! throws. The success flag
        // defaults to true when there are no arguments.
        message = arguments?.getString(ARG_MESSAGE)!!
        isSuccessAction = arguments?.getBoolean(ARG_IS_SUCCESS_ACTION ) ?: true
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement IInfoClosed or attaching throws; the stored listener is
        // what the button handler calls.
        if (context is IInfoClosed) {
            interactionListener = context
        } else {
            throw IllegalStateException("Target Activity must implement IInfoClosed")
        }
    }


    override fun setupView(view: View) {
        // requireView means this works only after onCreateView has returned a view.
        val infoView = requireView().findViewById<OperationResultView>(R.id.infoView)
        if (isSuccessAction) {
            infoView.setActionIcon(R.drawable.ic_success)
        } else {
            infoView.setActionIcon(R.drawable.ic_error)
        }
        infoView.setButtonText(getString(R.string.cancel))
        infoView.setResultMessage(message)
        infoView.setButtonClickHandler {
            interactionListener.onInfoScreenClosed()
        }
    }


    interface IInfoClosed {
        fun onInfoScreenClosed()
    }

    companion object {
        private const val TAG = "BillingFragment"
        private const val ARG_MESSAGE = "info_message"
        private const val ARG_IS_SUCCESS_ACTION = "is_success_action"

        fun newInstance(message: String, isSuccessAction: Boolean) =
            InfoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MESSAGE, message)
                    putBoolean(ARG_IS_SUCCESS_ACTION, isSuccessAction)
                }
            }
    }
}
