/*
 * Declares the binding type for the fragment_billing layout: it holds final references to ten
 * views and two bindable variables, a BillingViewModel and a BillingFragment acting as action
 * handler. A concrete subclass supplies the variable setters, while the getters read the protected
 * fields directly. The static inflate and bind methods create or attach an instance for
 * R.layout.fragment_billing. The overloads without a component delegate to the ones that take
 * DataBindingUtil's default component.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public abstract class FragmentBillingBinding extends androidx.databinding.ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatButton btnApply;
    @NonNull
    public final com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView operationResult;
    @NonNull
    public final com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView progressLoading;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView rvSubscriptionsList;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView skuDescription;
    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView skuImage;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView skuPrice;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView skuTitle;
    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView subscriptionRules;
    @NonNull
    public final android.widget.TextView tvMessageForUser;
    @Bindable
    protected com.quatetia.adtd.adtlab.ui.screen.billing.BillingViewModel mViewModel;
    @Bindable
    protected com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment mActionHandler;

    /**
     * _localFieldCount is the number of observable slots the subclass tracks, passed on so that
     * the base class can hold that many registrations.
     */
    protected FragmentBillingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.appcompat.widget.AppCompatButton btnApply
        , com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView operationResult
        , com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView progressLoading
        , androidx.recyclerview.widget.RecyclerView rvSubscriptionsList
        , androidx.appcompat.widget.AppCompatTextView skuDescription
        , androidx.appcompat.widget.AppCompatImageView skuImage
        , androidx.appcompat.widget.AppCompatTextView skuPrice
        , androidx.appcompat.widget.AppCompatTextView skuTitle
        , androidx.appcompat.widget.AppCompatTextView subscriptionRules
        , android.widget.TextView tvMessageForUser
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnApply = btnApply;
        this.operationResult = operationResult;
        this.progressLoading = progressLoading;
        this.rvSubscriptionsList = rvSubscriptionsList;
        this.skuDescription = skuDescription;
        this.skuImage = skuImage;
        this.skuPrice = skuPrice;
        this.skuTitle = skuTitle;
        this.subscriptionRules = subscriptionRules;
        this.tvMessageForUser = tvMessageForUser;
    }
    /**
     * Abstract so that the implementation can set its own dirty bits and request a rebind when the
     * model changes.
     */
    public abstract void setViewModel(@Nullable com.quatetia.adtd.adtlab.ui.screen.billing.BillingViewModel viewModel);
    @Nullable
    public com.quatetia.adtd.adtlab.ui.screen.billing.BillingViewModel getViewModel() {
        return mViewModel;
    }
    public abstract void setActionHandler(@Nullable com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment actionHandler);
    @Nullable
    public com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment getActionHandler() {
        return mActionHandler;
    }

    @NonNull
    public static FragmentBillingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated layout is added to root; root may be null.
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBillingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and returns the binding attached to its root view,
        // cast to this type.
        return ViewDataBinding.<FragmentBillingBinding>inflateInternal(inflater, R.layout.fragment_billing, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentBillingBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentBillingBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so layout parameters from a parent are
        // not applied.
        return ViewDataBinding.<FragmentBillingBinding>inflateInternal(inflater, R.layout.fragment_billing, null, false, component);
    }
    public static FragmentBillingBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentBillingBinding bind(@NonNull android.view.View view, @Nullable Object component) {
        // The view must be the root of a fragment_billing layout, or the base bind cannot produce
        // this type.
        return (FragmentBillingBinding)bind(component, view, R.layout.fragment_billing);
    }
}
