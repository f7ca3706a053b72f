/*
 * Binds the apply-Firebase fragment layout to an ApplyFirebaseViewModel and an
 * ApplyFirebaseActionHandler. The constructor locates 24 view slots, passes most of them to the
 * superclass and schedules a full rebind. The setters and the observable-change callbacks OR bits
 * into the shared mDirtyFlags while holding the instance lock. executeBindings takes and clears
 * those bits, re-reads only the sources whose bits are set, re-registers change listeners on them,
 * and then updates view visibility, click listeners, loader state and message text. The click
 * listeners are reusable objects that forward to whichever action handler was bound last.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.MigrationStage;

public class FragmentApplyFirebaseBindingImpl extends FragmentApplyFirebaseBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Registers views that are found only by id, each with the bindings-array index it must
        // land in, so that mapBindings fills indexes 16 through 23 from this table.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tvApplyTitle, 16);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.tvApplySubtitle, 17);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.inputEmail, 18);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.inputPassword, 19);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.doNotShowAgain, 20);
        sViewsWithIds.put(R.id.tvUploadTitle, 21);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.progressUploading, 22);
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.tvUploadDescription, 23);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final androidx.constraintlayout.widget.Group mboundView12;
    // variables
    private OnClickListenerImpl1 mActionHandlerOnApplyClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mActionHandlerOnRegisterClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl3 mActionHandlerOnCancelClickAndroidViewViewOnClickListener;
    private OnClickListenerImpl mActionHandlerOnInformClickAndroidViewViewOnClickListener;
    // dirty flags
    private long mDirtyFlags = -1L;

    public FragmentApplyFirebaseBindingImpl(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns an array of 24 entries, and the private constructor reads those
        // indexes by position, so the count and the table above must stay in step with the layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private FragmentApplyFirebaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of local observable slots, matching registration ids 0 through 3
        // used in executeBindings and onFieldChange; the casts must follow the superclass
        // constructor's parameter order.
        super(bindingComponent, root, 4
            , (android.widget.ScrollView) bindings[1]
            , (android.view.View) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.CheckBox) bindings[20]
            , (android.view.View) bindings[10]
            , (android.widget.EditText) bindings[18]
            , (android.widget.EditText) bindings[19]
            , (com.google.android.material.textfield.TextInputLayout) bindings[5]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView) bindings[15]
            , (android.widget.ProgressBar) bindings[22]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[21]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            );
        // Clearing the tags removes the layout markers that mapBindings used to find these views.
        this.applyContainer.setTag(null);
        this.authDivider.setTag(null);
        this.btnApply.setTag(null);
        this.btnRegistration.setTag(null);
        this.cancel.setTag(null);
        this.doNotShowAgainDivider.setTag(null);
        this.layoutInputEmail.setTag(null);
        this.layoutInputPassword.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView12 = (androidx.constraintlayout.widget.Group) bindings[12];
        this.mboundView12.setTag(null);
        this.progressLoading.setTag(null);
        this.tvApplyFirebaseSubscription.setTag(null);
        this.tvAuthTitle.setTag(null);
        this.tvDoNotHaveAccount.setTag(null);
        this.tvUploadSubtitle.setTag(null);
        this.uploadContainer.setTag(null);
        // Stores this binding on the root view so that the binding can later be looked up from the
        // view.
        setRootTag(root);
        // Sets flag 0x40 and schedules the first pass, so that every source is read before the
        // views are first drawn with bound data.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of ORing is enough here because 0x40 is part of every mask
                // tested in executeBindings (0x50, 0x61, 0x62, 0x64, 0x68), so it covers any bit
                // it overwrites.
                mDirtyFlags = 0x40L;
        }
        // Schedules executeBindings to run later instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit still set means a change has been recorded but not yet applied to the views.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ids 1 and 5 are the only variables this layout declares; any other id returns false so
        // the caller can tell the variable was not accepted.
        boolean variableSet = true;
        // 1: actionHandler, 5: viewModel
        if (1 == variableId) {
            setActionHandler((com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setActionHandler(@Nullable com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler ActionHandler) {
        // Flag 0x10 lies only in mask 0x50, so a new handler rewires the four click listeners and
        // leaves the view-model reads alone.
        this.mActionHandler = ActionHandler;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // Notifies observers of this binding itself that property 1 changed; this is separate from
        // the rebind that follows.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Flag 0x20 lies in masks 0x61, 0x62, 0x64 and 0x68, so a new view model re-reads and
            // re-registers all four observables but does not touch the click listeners.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateRegistration or
        // updateLiveDataRegistration in executeBindings, and each slot maps to one dirty bit
        // (0→0x1, 1→0x2, 2→0x4, 3→0x8); a true result asks the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelIsPeriodicalMessage((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
            case 2 :
                return onChangeViewModelScreenStage((androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.apply_firebase.MigrationStage>) object, fieldId);
            case 3 :
                return onChangeViewModelGetMigrationMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelIsLoading(androidx.databinding.ObservableBoolean ViewModelIsLoading, int fieldId) {
        // Only fieldId 0 marks the flag; any other property id returns false, so no rebind is
        // requested.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIsPeriodicalMessage(androidx.lifecycle.LiveData<java.lang.Boolean> ViewModelIsPeriodicalMessage, int fieldId) {
        // Same rule for the LiveData slot: only fieldId 0 marks bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelScreenStage(androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.apply_firebase.MigrationStage> ViewModelScreenStage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGetMigrationMessage(androidx.databinding.ObservableField<java.lang.String> ViewModelGetMigrationMessage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means that a change arriving during
            // this pass sets fresh bits and triggers another pass, instead of being cleared
            // unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The fields are read once into locals, so each pass works with the same handler and view
        // model throughout, even if a setter runs meanwhile.
        com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler actionHandler = mActionHandler;
        com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseViewModel viewModel = mViewModel;
        com.quatetia.adtd.adtlab.ui.screen.apply_firebase.MigrationStage viewModelScreenStageGet = null;
        androidx.databinding.ObservableBoolean viewModelIsLoading = null;
        androidx.lifecycle.LiveData<java.lang.Boolean> viewModelIsPeriodicalMessage = null;
        androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.apply_firebase.MigrationStage> viewModelScreenStage = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelMigrationMessage = null;
        java.lang.String viewModelGetMigrationMessage = null;
        android.view.View.OnClickListener actionHandlerOnApplyClickAndroidViewViewOnClickListener = null;
        java.lang.Boolean viewModelIsPeriodicalMessageGetValue = null;
        android.view.View.OnClickListener actionHandlerOnRegisterClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener actionHandlerOnInformClickAndroidViewViewOnClickListener1 = null;
        android.view.View.OnClickListener actionHandlerOnCancelClickAndroidViewViewOnClickListener2 = null;
        boolean viewModelScreenStageGetIsStageMigration = false;
        boolean viewModelIsPeriodicalMessageGetValueBooleanObjectFalse = false;
        boolean isLoadingGet = false;
        boolean viewModelScreenStageGetIsStageInform = false;
        boolean viewModelScreenStageGetIsStageAuth = false;

        // Runs when the handler changed (0x10) or on full invalidation (0x40); with a null handler
        // the four locals stay null, and the views below then receive null listeners.
        if ((dirtyFlags & 0x50L) != 0) {

                if (actionHandler != null) {
                    // read actionHandler::onInformClick
                    if (mActionHandlerOnInformClickAndroidViewViewOnClickListener == null) {
                        // Created once and then reused; setValue points it at the current handler.
                        mActionHandlerOnInformClickAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    actionHandlerOnInformClickAndroidViewViewOnClickListener1 = mActionHandlerOnInformClickAndroidViewViewOnClickListener.setValue(actionHandler);
                    // read actionHandler::onApplyClick
                    if (mActionHandlerOnApplyClickAndroidViewViewOnClickListener == null) {
                        mActionHandlerOnApplyClickAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    }
                    actionHandlerOnApplyClickAndroidViewViewOnClickListener = mActionHandlerOnApplyClickAndroidViewViewOnClickListener.setValue(actionHandler);
                    // read actionHandler::onRegisterClick
                    if (mActionHandlerOnRegisterClickAndroidViewViewOnClickListener == null) {
                        mActionHandlerOnRegisterClickAndroidViewViewOnClickListener = new OnClickListenerImpl2();
                    }
                    actionHandlerOnRegisterClickAndroidViewViewOnClickListener = mActionHandlerOnRegisterClickAndroidViewViewOnClickListener.setValue(actionHandler);
                    // read actionHandler::onCancelClick
                    if (mActionHandlerOnCancelClickAndroidViewViewOnClickListener == null) {
                        mActionHandlerOnCancelClickAndroidViewViewOnClickListener = new OnClickListenerImpl3();
                    }
                    actionHandlerOnCancelClickAndroidViewViewOnClickListener2 = mActionHandlerOnCancelClickAndroidViewViewOnClickListener.setValue(actionHandler);
                }
        }
        // Runs when isLoading fired (0x1), the view model was replaced (0x20) or everything was
        // invalidated (0x40).
        if ((dirtyFlags & 0x61L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isLoading()
                    viewModelIsLoading = viewModel.isLoading();
                }
                // Called even when the observable is null, so that the slot always reflects the
                // current view model; it must come before the read below so that later changes
                // reach onFieldChange case 0.
                updateRegistration(0, viewModelIsLoading);


                if (viewModelIsLoading != null) {
                    // read viewModel.isLoading().get()
                    isLoadingGet = viewModelIsLoading.get();
                }
        }
        if ((dirtyFlags & 0x62L) != 0) {

                if (viewModel != null) {
                    // read viewModel.isPeriodicalMessage()
                    viewModelIsPeriodicalMessage = viewModel.isPeriodicalMessage();
                }
                // Registers slot 1 so that changes reach onFieldChange case 1; safeUnbox below
                // turns a null LiveData, or a null value, into false.
                updateLiveDataRegistration(1, viewModelIsPeriodicalMessage);


                if (viewModelIsPeriodicalMessage != null) {
                    // read viewModel.isPeriodicalMessage().getValue()
                    viewModelIsPeriodicalMessageGetValue = viewModelIsPeriodicalMessage.getValue();
                }


                // read safeUnbox(viewModel.isPeriodicalMessage().getValue())
                viewModelIsPeriodicalMessageGetValueBooleanObjectFalse = androidx.databinding.ViewDataBinding.safeUnbox(viewModelIsPeriodicalMessageGetValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

                if (viewModel != null) {
                    // read viewModel.screenStage()
                    viewModelScreenStage = viewModel.screenStage();
                }
                // Slot 2 feeds onFieldChange case 2 and bit 0x4.
                updateRegistration(2, viewModelScreenStage);


                if (viewModelScreenStage != null) {
                    // read viewModel.screenStage().get()
                    viewModelScreenStageGet = viewModelScreenStage.get();
                }


                // A null stage, for example when there is no view model, makes all three tests
                // false.
                viewModelScreenStageGetIsStageInform = viewModelScreenStageGet == MigrationStage.STAGE_INFORM;
                viewModelScreenStageGetIsStageAuth = viewModelScreenStageGet == MigrationStage.STAGE_AUTH;
                viewModelScreenStageGetIsStageMigration = viewModelScreenStageGet == MigrationStage.STAGE_MIGRATION;
            // Records in the local flags which side of the STAGE_INFORM test was taken, as 0x100
            // or 0x80, per the flag map at the end of the class.
            if ((dirtyFlags & 0x64L) != 0) {
                if (viewModelScreenStageGetIsStageInform) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
        }
        if ((dirtyFlags & 0x68L) != 0) {

                if (viewModel != null) {
                    // read viewModel.getMigrationMessage()
                    viewModelMigrationMessage = viewModel.getMigrationMessage();
                }
                // Slot 3 feeds onFieldChange case 3 and bit 0x8; without a view model the message
                // stays null.
                updateRegistration(3, viewModelMigrationMessage);


                if (viewModelMigrationMessage != null) {
                    // read viewModel.getMigrationMessage().get()
                    viewModelGetMigrationMessage = viewModelMigrationMessage.get();
                }
        }
        // Each view gets the stage test it depends on. For STAGE_AUTH every call here gets true
        // except uploadContainer; for STAGE_INFORM only applyContainer gets true; for
        // STAGE_MIGRATION only uploadContainer does.
        if ((dirtyFlags & 0x64L) != 0) {

                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.applyContainer, viewModelScreenStageGetIsStageInform || viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.authDivider, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.btnRegistration, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.doNotShowAgainDivider, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.layoutInputEmail, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.layoutInputPassword, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.tvAuthTitle, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.tvDoNotHaveAccount, viewModelScreenStageGetIsStageAuth);
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.uploadContainer, viewModelScreenStageGetIsStageMigration);
        }
        // Installs null listeners when there is no handler, because setValue returned null for
        // each of them.
        if ((dirtyFlags & 0x50L) != 0) {

                this.btnApply.setOnClickListener(actionHandlerOnApplyClickAndroidViewViewOnClickListener);
                this.btnRegistration.setOnClickListener(actionHandlerOnRegisterClickAndroidViewViewOnClickListener);
                this.cancel.setOnClickListener(actionHandlerOnCancelClickAndroidViewViewOnClickListener2);
                this.tvApplyFirebaseSubscription.setOnClickListener(actionHandlerOnInformClickAndroidViewViewOnClickListener1);
        }
        if ((dirtyFlags & 0x62L) != 0) {

                // The constraint Group at slot 12 follows the unboxed periodical-message value,
                // which is false when no value is set.
                com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.mboundView12, viewModelIsPeriodicalMessageGetValueBooleanObjectFalse);
        }
        if ((dirtyFlags & 0x61L) != 0) {

                // Uses the value read under 0x61, which is false when there is no view model or
                // observable.
                this.progressLoading.setProgressVisible(isLoadingGet);
        }
        if ((dirtyFlags & 0x68L) != 0) {

                // TextViewBindingAdapter.setText skips the update when the new text equals the
                // current text, and a null message is passed through as is.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUploadSubtitle, viewModelGetMigrationMessage);
        }
    }
    // callback impls
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler this listener forwards to; it is replaced on every rebind triggered by the
         * 0x50 mask.
         */
        private com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value;
        public OnClickListenerImpl setValue(com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value) {
            this.value = value;
            // Returning null for a null handler makes the caller install no listener, instead of
            // one whose onClick would call a null handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null here, because the listener is only installed when setValue
            // returned this.
            value.onInformClick(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, forwarding to onApplyClick.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value;
        public OnClickListenerImpl1 setValue(com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onApplyClick(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to onRegisterClick.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value;
        public OnClickListenerImpl2 setValue(com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onRegisterClick(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to onCancelClick.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value;
        public OnClickListenerImpl3 setValue(com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            value.onCancelClick(arg0); 
        }
    }
    /* flag mapping
        flag 0 (0x1L): viewModel.isLoading
        flag 1 (0x2L): viewModel.isPeriodicalMessage
        flag 2 (0x4L): viewModel.screenStage
        flag 3 (0x8L): viewModel.getMigrationMessage
        flag 4 (0x10L): actionHandler
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
        flag 7 (0x80L): viewModel.screenStage != MigrationStage.STAGE_INFORM
        flag 8 (0x100L): viewModel.screenStage == MigrationStage.STAGE_INFORM
    flag mapping end*/
}
