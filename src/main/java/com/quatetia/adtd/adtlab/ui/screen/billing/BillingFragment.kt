/*
 * Shows a list of subscription products and tells the hosting activity whether the user ended up
 * subscribed. newInstance puts the message and a choose-new-plan flag into the fragment arguments,
 * and onCreateView passes them to a fragment-scoped BillingViewModel. The layout is bound to both
 * the view model and this fragment. The view model's LiveData feeds the list adapter, the rules
 * text and the error dialogs, while list taps and the purchase button call back into the view
 * model. Every exit ends in setSubscriptionResult, which relies on onAttach having stored the host
 * as ISubscriptionResult.
 */
package com.quatetia.adtd.adtlab.ui.screen.billing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.interfaces.IOnBackPressed
import com.quatetia.adtd.adtlab.appCore.interfaces.ISubscriptionResult
import com.quatetia.adtd.adtlab.appCore.utils.optional.setHtmlText
import com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView
import com.quatetia.adtd.adtlab.databinding.FragmentBillingBinding
import com.quatetia.adtd.adtlab.ui.base.BaseFragment

/**
 * Subscriptions list used to purchase recommended subscription
 */
class BillingFragment : BaseFragment(), IOnBackPressed {
    private lateinit var mViewModel: BillingViewModel
    private lateinit var onSubscriptionListener: ISubscriptionResult

    companion object {
        private const val TAG = "BillingFragment"
        private const val ARG_MESSAGE = "billing_message"
        private const val ARG_CHOOSE_NEW_PLAN = "choose_new_plan"
        /**
         * chooseNewPlan defaults to false; the message is required, because onCreateView fails
         * without it.
         */
        fun newInstance(message :String, chooseNewPlan :Boolean = false) : BillingFragment {
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            args.putBoolean(ARG_CHOOSE_NEW_PLAN, chooseNewPlan)
            val fragment = BillingFragment()
            fragment.arguments = args
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View
    {
        // checkNotNull throws IllegalStateException when the fragment was built without the
        // message argument, for example not through newInstance.
        val message = checkNotNull(arguments?.getString(ARG_MESSAGE))
        val canChooseNewPlan = arguments?.getBoolean(ARG_CHOOSE_NEW_PLAN, false) ?: false
        val binding : FragmentBillingBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_billing, container, false)
        // The provider is keyed on this fragment, so the view model is tied to the fragment's
        // lifetime rather than the activity's.
        mViewModel = ViewModelProvider(this).get(BillingViewModel::class.java)
        binding.viewModel = mViewModel
        // Exposes this fragment to the layout's binding expressions, next to the view model.
        binding.actionHandler = this
        mViewModel.setInitialParams(message, canChooseNewPlan)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement ISubscriptionResult fails at once with
        // IllegalStateException, so later calls to setSubscriptionResult can use the listener.
        onSubscriptionListener = when (context) {
            is ISubscriptionResult -> {
                context
            }
            else -> {
                throw IllegalStateException("Target Activity must implement ISubscriptionResult")
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // The view model gets the first chance to handle back, and the fragment acts only when it
        // returns false. If the on-screen message is the need-subscription text, a cannot-access
        // dialog appears and false is sent after OK. Any other message sends false at once.
        if(!mViewModel.onBackPressed()){
            val message = requireView().findViewById<TextView>(R.id.tvMessageForUser).text.toString()
            if(message == getString(R.string.need_make_subscription)){
                val errorText = getString(R.string.can_not_access_app)
                showMessageDialog(errorText, doOnOk = {
                    setSubscriptionResult(false)
                })
            }
            else
                setSubscriptionResult(false)
        }
        // Returns true in every branch, so the back press is always treated as handled here.
        return true
    }

    override fun setupView(view: View) {
        // Anonymous adapter that forwards each tapped SkuDetails to the view model.
        val subscriptionListAdapter = object : SubscriptionListAdapter() {
            override fun onSkuDetailsClicked(item: SkuDetails) = mViewModel.onPurchaseItemClicked(item)
        }
        setupSubscriptionList(subscriptionListAdapter)
        observeSkuDetailsList(subscriptionListAdapter)

        observeSubscriptionRules()
        observeErrorMessage()

        //Set click listener on operation result button
        requireView().findViewById<OperationResultView>(R.id.operationResult).setButtonClickHandler {
            setSubscriptionResult(true)
        }
    }

    private fun setupSubscriptionList(listAdapter: SubscriptionListAdapter) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvSubscriptionsList)
        val lm = LinearLayoutManager(requireContext())
        recyclerView.layoutManager = lm

        recyclerView.adapter = listAdapter
    }

    /**
     * Observers
     */
    private fun observeSubscriptionRules(){
        // Observers use viewLifecycleOwner, so they stop when the view is destroyed and
        // requireView inside them has a view to find.
        mViewModel.subscriptionRules.observe(viewLifecycleOwner) { rulesText ->
           requireView().findViewById<AppCompatTextView>(R.id.subscriptionRules).setHtmlText(rulesText)
        }
    }

    private fun observeSkuDetailsList(listAdapter: SubscriptionListAdapter) {
        mViewModel.skuDetailsList.observe(viewLifecycleOwner) { skuDetails ->
            Log.d(TAG, "observeSkuDetailsList list.size = ${skuDetails.size}")
            listAdapter.setSkuDetailsList(skuDetails)
        }
    }

    private fun observeErrorMessage(){
        // Each emitted error opens a dialog with the error title, the message and a cancel label;
        // confirming it reports failure (false) to the host.
        mViewModel.errorMessage.observe(viewLifecycleOwner) { errorMsg ->
            val error = getString(R.string.error)
            showMessageDialog(error, errorMsg, getString(R.string.cancel), doOnOk ={
                setSubscriptionResult(false)
            } )
        }
    }

    /**
     * Click listeners
     */
    fun onPurchaseClicked(view :View){
        Log.d(TAG, "onPurchaseClicked")
        // The view model starts the purchase flow with the host activity.
        mViewModel.onMakePurchaseClicked(activity as Activity)
    }


    /**
     * Use interface to inform Activity about purchase success or failed.
     * @param isSuccess - true if purchase done success, false - user didn't purchase subscription for other reasons
     */
    internal fun setSubscriptionResult(isSuccess :Boolean){
        onSubscriptionListener.onSubscriptionResult(isSuccess)
    }
}
