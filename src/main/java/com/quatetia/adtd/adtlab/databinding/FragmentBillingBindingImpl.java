/*
 * Binds the billing screen layout to a BillingViewModel and to a BillingFragment that handles
 * clicks. The constructor gets the inflated views from mapBindings and passes them to the
 * superclass. It then calls invalidateAll, so the first executeBindings pass writes every view.
 * Each setter and each observable-field callback ORs a bit into mDirtyFlags under the object lock
 * and asks for a rebind. executeBindings then takes a copy of those bits, clears them, and updates
 * only the views whose mask overlaps them. It also re-registers the view model's three observable
 * fields on every pass, so later changes mark their bits again.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public class FragmentBillingBindingImpl extends FragmentBillingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that have an id but no binding expression. Each value is the view's slot in the
        // bindings array: slots 10 to 12 come after slots 0 to 9, which hold the views that carry
        // expressions.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.skuImage, 10);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.subscriptionRules, 11);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.rvSubscriptionsList, 12);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * Its visibility follows whether the stage equals STAGE_DETAILS (see executeBindings).
     */
    @NonNull
    private final android.widget.ScrollView mboundView1;
    /**
     * Its visibility follows whether the stage equals STAGE_LIST.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    // listeners
    @Nullable
    private OnClickListenerImpl mActionHandlerOnPurchaseClickedAndroidViewViewOnClickListener;

    public FragmentBillingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the total number of view slots: the highest index in sViewsWithIds (12) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentBillingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots this binding may register, matching local field
        // ids 0 to 2 in onFieldChange. The array index decides which view fills which superclass
        // field; for example, slot 5 becomes btnApply.
        super(bindingComponent, root, 3
            , (androidx.appcompat.widget.AppCompatButton) bindings[5]
            , (com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView) bindings[8]
            , (com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView) bindings[9]
            , (androidx.recyclerview.widget.RecyclerView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            );
        // Clearing the tags removes the markers that mapBindings used to find these views.
        this.btnApply.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.ScrollView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.operationResult.setTag(null);
        this.progressLoading.setTag(null);
        this.skuDescription.setTag(null);
        this.skuPrice.setTag(null);
        this.skuTitle.setTag(null);
        this.tvMessageForUser.setTag(null);
        // Stores this binding on the root view. invalidateAll then sets only bit 5, and every mask
        // in executeBindings contains that bit, so the first pass refreshes all views.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Replaces the flags with bit 5 (0x20) instead of ORing it in. Since 0x31, 0x32, 0x34 and 0x28
     * all contain 0x20, that single bit recomputes everything.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Any nonzero bit means executeBindings still has views to update.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes a variable by its id: 1 is the action handler and 5 is the view model. Any other id
     * returns false. An object of the wrong type makes the cast throw ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setActionHandler((com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.quatetia.adtd.adtlab.ui.screen.billing.BillingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets bit 3 (0x8). Only the click-listener block (mask 0x28) checks that bit, so swapping the
     * handler rebinds the button without re-reading any view model field.
     */
    @Override
    public void setActionHandler(@Nullable com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment ActionHandler) {
        this.mActionHandler = ActionHandler;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Bit 4 (0x10) appears in masks 0x31, 0x32 and 0x34, so a new view model makes all three of
     * its observable fields be read and registered again.
     */
    @Override
    public void setViewModel(@Nullable com.quatetia.adtd.adtlab.ui.screen.billing.BillingViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration in executeBindings: 0 is the message, 1
     * the stage and 2 the SKU details. Returning true tells the caller that a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMessageForUser((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeViewModelScreenStage((androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage>) object, fieldId);
            case 2 :
                return onChangeViewModelCurrentSkuDetails((androidx.databinding.ObservableField<com.android.billingclient.api.SkuDetails>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0, the notification an ObservableField sends when its value is set, marks bit
     * 0. Other ids are ignored and return false.
     */
    private boolean onChangeViewModelMessageForUser(androidx.databinding.ObservableField<java.lang.String> ViewModelMessageForUser, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as the message callback, but it marks bit 1 for the stage views.
     */
    private boolean onChangeViewModelScreenStage(androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage> ViewModelScreenStage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule again, marking bit 2 for the SKU title, price and description.
     */
    private boolean onChangeViewModelCurrentSkuDetails(androidx.databinding.ObservableField<com.android.billingclient.api.SkuDetails> ViewModelCurrentSkuDetails, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * The flags are copied and zeroed inside the lock, so changes that arrive during the pass are
     * kept for the next one. The first half of the method reads values; the second half writes
     * views, and each write block is guarded by the same mask as its read block.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelCurrentSkuDetailsOfPrice = null;
        com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment actionHandler = mActionHandler;
        java.lang.String viewModelCurrentSkuDetailsOfDescription = null;
        com.quatetia.adtd.adtlab.ui.screen.billing.BillingViewModel viewModel = mViewModel;
        java.lang.String viewModelMessageForUserGet = null;
        boolean viewModelScreenStageGetIsStageList = false;
        boolean viewModelScreenStageGetIsStateDetails = false;
        java.lang.String viewModelCurrentSkuDetailsOfTitleGetSkuTitle = null;
        java.lang.String viewModelCurrentSkuDetailsOfTitle = null;
        androidx.databinding.ObservableField<com.android.billingclient.api.SkuDetails> viewModelCurrentSkuDetails = null;
        androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage> viewModelScreenStage = null;
        com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage viewModelScreenStageGet = null;
        com.android.billingclient.api.SkuDetails viewModelCurrentSkuDetailsGet = null;
        boolean viewModelScreenStageGetIsStageLoading = false;
        androidx.databinding.ObservableField<java.lang.String> viewModelMessageForUser = null;
        boolean viewModelScreenStageGetIsStageSuccess = false;

        // 0x31 is the message bit, the view model bit or a full invalidate.
        if ((dirtyFlags & 0x31L) != 0) {

                if (viewModel != null) {
                    // read viewModel.messageForUser
                    viewModelMessageForUser = viewModel.messageForUser();
                }
                // Passing a null field releases the earlier registration for slot 0, so a null
                // view model leaves the message text null.
                updateRegistration(0, viewModelMessageForUser);


                if (viewModelMessageForUser != null) {
                    // read viewModel.messageForUser.get()
                    viewModelMessageForUserGet = viewModelMessageForUser.get();
                }
        }
        // 0x32 is the stage bit, the view model bit or a full invalidate. A null view model or a
        // null stage leaves all four stage booleans false.
        if ((dirtyFlags & 0x32L) != 0) {

                if (viewModel != null) {
                    // read viewModel.screenStage
                    viewModelScreenStage = viewModel.screenStage();
                }
                updateRegistration(1, viewModelScreenStage);


                if (viewModelScreenStage != null) {
                    // read viewModel.screenStage.get()
                    viewModelScreenStageGet = viewModelScreenStage.get();
                }


                // read viewModel.screenStage.get() == STAGE_DETAILS
                viewModelScreenStageGetIsStateDetails = viewModelScreenStageGet == com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage.STAGE_DETAILS;
                // read viewModel.screenStage.get() == STAGE_LIST
                viewModelScreenStageGetIsStageList = viewModelScreenStageGet == com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage.STAGE_LIST;
                // read viewModel.screenStage.get() == STAGE_LOADING
                viewModelScreenStageGetIsStageLoading = viewModelScreenStageGet == com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage.STAGE_LOADING;
                // read viewModel.screenStage.get() == STAGE_SUCCESS
                viewModelScreenStageGetIsStageSuccess = viewModelScreenStageGet == com.quatetia.adtd.adtlab.ui.screen.billing.BillingStage.STAGE_SUCCESS;
        }
        // 0x34 is the SKU details bit, the view model bit or a full invalidate.
        if ((dirtyFlags & 0x34L) != 0) {

                if (viewModel != null) {
                    // read viewModel.currentSkuDetails
                    viewModelCurrentSkuDetails = viewModel.getCurrentSkuDetails();
                }
                updateRegistration(2, viewModelCurrentSkuDetails);


                if (viewModelCurrentSkuDetails != null) {
                    // read viewModel.currentSkuDetails.get()
                    viewModelCurrentSkuDetailsGet = viewModelCurrentSkuDetails.get();
                }


                // If no SkuDetails is set, title, price and description stay null. The null title
                // is still passed to Util.getSkuTitle.
                if (viewModelCurrentSkuDetailsGet != null) {
                    // read viewModel.currentSkuDetails.get().title
                    viewModelCurrentSkuDetailsOfTitle = viewModelCurrentSkuDetailsGet.getTitle();
                    // read viewModel.currentSkuDetails.get().price
                    viewModelCurrentSkuDetailsOfPrice = viewModelCurrentSkuDetailsGet.getPrice();
                    // read viewModel.currentSkuDetails.get().description
                    viewModelCurrentSkuDetailsOfDescription = viewModelCurrentSkuDetailsGet.getDescription();
                }

            // read Util.getSkuTitle(viewModel.currentSkuDetails.get().title)
            viewModelCurrentSkuDetailsOfTitleGetSkuTitle = com.quatetia.adtd.adtlab.appCore.utils.Util.getSkuTitle(viewModelCurrentSkuDetailsOfTitle);
        }
        // batch finished
        if ((dirtyFlags & 0x28L) != 0) {

            // Runs for the handler bit or a full invalidate. The listener object is created once
            // and then reused. A null handler gives a null listener, which removes the button's
            // click listener.
            this.btnApply.setOnClickListener(((actionHandler) == (null)) ? (null) : ((mActionHandlerOnPurchaseClickedAndroidViewViewOnClickListener == null) ? (mActionHandlerOnPurchaseClickedAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mActionHandlerOnPurchaseClickedAndroidViewViewOnClickListener).setValue(actionHandler));
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // The four booleans compare one stage value against different constants, so at most
            // one is true. The ScrollView follows STAGE_DETAILS, the LinearLayout STAGE_LIST, the
            // result view STAGE_SUCCESS and the loader STAGE_LOADING.
            com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.mboundView1, viewModelScreenStageGetIsStateDetails);
            com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.mboundView6, viewModelScreenStageGetIsStageList);
            com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.operationResult, viewModelScreenStageGetIsStageSuccess);
            this.progressLoading.setProgressVisible(viewModelScreenStageGetIsStageLoading);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.skuDescription.setText(viewModelCurrentSkuDetailsOfDescription);
            // Price goes through TextViewBindingAdapter.setText, which compares with the current
            // text before setting it. Description and title are set directly.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.skuPrice, viewModelCurrentSkuDetailsOfPrice);
            this.skuTitle.setText(viewModelCurrentSkuDetailsOfTitleGetSkuTitle);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            // With no view model or no message, the text view receives null.
            this.tvMessageForUser.setText(viewModelMessageForUserGet);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler that clicks are forwarded to.
         */
        private com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment value;
        /**
         * Returns this for a non-null handler and null otherwise, so the caller can pass the
         * result straight to setOnClickListener.
         */
        public OnClickListenerImpl setValue(com.quatetia.adtd.adtlab.ui.screen.billing.BillingFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click, with the clicked view, to onPurchaseClicked.
            this.value.onPurchaseClicked(arg0); 
        }
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.messageForUser
        flag 1 (0x2L): viewModel.screenStage
        flag 2 (0x4L): viewModel.currentSkuDetails
        flag 3 (0x8L): actionHandler
        flag 4 (0x10L): viewModel
        flag 5 (0x20L): null
    flag mapping end*/
}
