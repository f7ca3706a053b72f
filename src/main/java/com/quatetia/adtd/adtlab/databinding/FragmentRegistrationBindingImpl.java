/*
 * Keeps the registration views in sync with the view model's observables through a bit mask of
 * dirty flags. Setting a variable or an observable change sets a bit and requests a rebind.
 * executeBindings later takes and clears the mask and refreshes only the views whose bits are set.
 * The observables are re-read from the view model and registered under local slots 0 to 4, so
 * their changes come back through onFieldChange. Two cached listener classes forward clicks to the
 * fragment.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentRegistrationBindingImpl extends FragmentRegistrationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    // cached click listeners
    private OnClickListenerImpl1 mActionHandlerOnSignInClickedAndroidViewViewOnClickListener;
    /**
     * Cached across rebinds: each listener is created the first time it is needed and afterwards
     * only re-pointed at the current handler.
     */
    private OnClickListenerImpl mActionHandlerOnSignUpClickedAndroidViewViewOnClickListener;
    // CTOR
    public FragmentRegistrationBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: index 0 is the root FrameLayout, and indexes 1 to 7 are the views passed to
        // the superclass.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentRegistrationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 matches the five observable slots used with updateRegistration in executeBindings.
        super(bindingComponent, root, 5
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (android.widget.EditText) bindings[1]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView) bindings[6]
            , (com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView) bindings[7]
            );
        // Clears the tags the layout carried to locate these views, which frees the tag property
        // for ordinary use.
        this.alreadyHasAccount.setTag(null);
        this.btnSignUp.setTag(null);
        this.inputLogin.setTag(null);
        this.inputPassword.setTag(null);
        this.inputPasswordConfirm.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.operationResult.setTag(null);
        this.progressLoading.setTag(null);
        // setRootTag stores this binding on the root view, so a later bind on the same view
        // returns this instance.
        setRootTag(root);
        // Forces a full first pass: the field initializer left every bit set, and this call
        // narrows the mask to the 0x80 full-refresh bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the full-refresh bit, and every mask tested in executeBindings includes
                // it, so every view is refreshed.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, means a pass is due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false, so the caller can tell the variable does not belong to this
        // layout.
        if (1 == variableId) {
            setActionHandler((com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment) variable);
        }
        else if (5 == variableId) {
            setViewModel((com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setActionHandler(@Nullable com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment ActionHandler) {
        this.mActionHandler = ActionHandler;
        synchronized(this) {
            // Bit 0x20 marks the handler; only the 0xa0 masks test it, so a handler change rebinds
            // only the click listeners.
            mDirtyFlags |= 0x20L;
        }
        // Notifies observers of this binding that the variable changed before the rebind is
        // scheduled.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 marks a new view model; every data mask from 0xc1 to 0xd0 includes it, so
            // all five observables are re-read and re-registered while the listeners are left
            // alone.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration; slot n sets bit 1 shifted left by
        // n (slot 3 sets 0x8), and returning true requests a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelCanMoveToLogin((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelEmailError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewModelPasswordError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewModelScreenStage((androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationStage>) object, fieldId);
            case 4 :
                return onChangeViewModelPasswordRepeatError((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelCanMoveToLogin(androidx.databinding.ObservableBoolean ViewModelCanMoveToLogin, int fieldId) {
        // fieldId 0 is the whole-value change that an ObservableBoolean or ObservableField reports
        // on set; other ids are ignored and return false, and the four handlers below follow the
        // same rule.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelEmailError(androidx.databinding.ObservableField<java.lang.String> ViewModelEmailError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPasswordError(androidx.databinding.ObservableField<java.lang.String> ViewModelPasswordError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelScreenStage(androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationStage> ViewModelScreenStage, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelPasswordRepeatError(androidx.databinding.ObservableField<java.lang.String> ViewModelPasswordRepeatError, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is copied and cleared under the lock, so a change arriving during this pass
            // sets fresh bits and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelCanMoveToLogin = false;
        boolean viewModelScreenStageSuccess = false;
        com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment actionHandler = mActionHandler;
        androidx.databinding.ObservableField<java.lang.String> viewModelPasswordRepeatError = null;
        boolean viewModelScreenStageLoading = false;
        androidx.databinding.ObservableField<com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationStage> viewModelScreenStage = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelPasswordError = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelEmailError = null;
        OnClickListenerImpl actionHandlerOnSignUpClickedAndroidViewViewOnClickListener = null;
        OnClickListenerImpl1 actionHandlerOnSignInClickedAndroidViewViewOnClickListener = null;
        com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationViewModel viewModel = mViewModel;
        java.lang.String viewModelPasswordRepeatErrorGet = null;
        java.lang.String viewModelPasswordErrorGet = null;
        androidx.databinding.ObservableBoolean viewModelCanMoveToLogin_ = null;
        java.lang.String viewModelEmailErrorGet = null;

        // 0xa0 means the handler changed or a full refresh is due; with a null handler both
        // listener locals stay null and the clicks are removed below.
        if ((dirtyFlags & 0xa0L) != 0) {

                if (actionHandler != null) {
                    // read actionHandler::onSignUpClicked, reusing the cached listener
                    if (mActionHandlerOnSignUpClickedAndroidViewViewOnClickListener == null) {
                        mActionHandlerOnSignUpClickedAndroidViewViewOnClickListener = new OnClickListenerImpl();
                    }
                    actionHandlerOnSignUpClickedAndroidViewViewOnClickListener = mActionHandlerOnSignUpClickedAndroidViewViewOnClickListener.setValue(actionHandler);
                    // read actionHandler::onSignInClicked, reusing the cached listener
                    if (mActionHandlerOnSignInClickedAndroidViewViewOnClickListener == null) {
                        mActionHandlerOnSignInClickedAndroidViewViewOnClickListener = new OnClickListenerImpl1();
                    }
                    actionHandlerOnSignInClickedAndroidViewViewOnClickListener = mActionHandlerOnSignInClickedAndroidViewViewOnClickListener.setValue(actionHandler);
                }
        }
        // 0xdf covers every bit except the handler bit, so a handler-only change skips all
        // view-model reads.
        if ((dirtyFlags & 0xdfL) != 0) {


            // Example: when canMoveToLogin is set, slot 0 sets 0x1, 0x1 & 0xc1 is nonzero, and
            // only this block and the alreadyHasAccount visibility update below run.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.canMoveToLogin
                        viewModelCanMoveToLogin_ = viewModel.canMoveToLogin();
                    }
                    // Registers the observable in slot 0, replacing any previous one; a null view
                    // model passes null here, and the slot stops being watched.
                    updateRegistration(0, viewModelCanMoveToLogin_);


                    if (viewModelCanMoveToLogin_ != null) {
                        // read viewModel.canMoveToLogin.get()
                        viewModelCanMoveToLogin = viewModelCanMoveToLogin_.get();
                    }
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.emailError
                        viewModelEmailError = viewModel.emailError();
                    }
                    updateRegistration(1, viewModelEmailError);


                    if (viewModelEmailError != null) {
                        // read viewModel.emailError.get()
                        viewModelEmailErrorGet = viewModelEmailError.get();
                    }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.passwordError
                        viewModelPasswordError = viewModel.passwordError();
                    }
                    updateRegistration(2, viewModelPasswordError);


                    if (viewModelPasswordError != null) {
                        // read viewModel.passwordError.get()
                        viewModelPasswordErrorGet = viewModelPasswordError.get();
                    }
            }
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.screenStage
                        viewModelScreenStage = viewModel.screenStage();
                    }
                    updateRegistration(3, viewModelScreenStage);


                    //  read viewModel.screenStage.get()
                    com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationStage viewModelScreenStageGet = null;
                    // A null view model or a null stage leaves the value null, so both comparisons
                    // below are false.
                    if (viewModelScreenStage != null) {
                        viewModelScreenStageGet = viewModelScreenStage.get();
                    }


                    // read viewModel.screenStage.get() == RegistrationStage.STAGE_SUCCESS
                    viewModelScreenStageSuccess = (viewModelScreenStageGet) == (com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationStage.STAGE_SUCCESS);
                    // read viewModel.screenStage.get() == RegistrationStage.STAGE_LOADING
                    viewModelScreenStageLoading = (viewModelScreenStageGet) == (com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationStage.STAGE_LOADING);
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.passwordRepeatError
                        viewModelPasswordRepeatError = viewModel.passwordRepeatError();
                    }
                    updateRegistration(4, viewModelPasswordRepeatError);


                    if (viewModelPasswordRepeatError != null) {
                        // read viewModel.passwordRepeatError.get()
                        viewModelPasswordRepeatErrorGet = viewModelPasswordRepeatError.get();
                    }
            }
        }
        // Listeners are applied after all reads; setValue returned null for a null handler, so
        // setOnClickListener(null) clears the click.
        if ((dirtyFlags & 0xa0L) != 0) {

            this.alreadyHasAccount.setOnClickListener(((android.view.View.OnClickListener) actionHandlerOnSignInClickedAndroidViewViewOnClickListener));
            this.btnSignUp.setOnClickListener(((android.view.View.OnClickListener) actionHandlerOnSignUpClickedAndroidViewViewOnClickListener));
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            // viewModelCanMoveToLogin stays at its default of false when the view model or its
            // observable is null.
            com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.alreadyHasAccount, viewModelCanMoveToLogin);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // A null view model, observable or value leaves the string null, and it is passed
            // unchanged to setError.
            this.inputLogin.setError(viewModelEmailErrorGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.inputPassword.setError(viewModelPasswordErrorGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.inputPasswordConfirm.setError(viewModelPasswordRepeatErrorGet);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            // Both flags come from the same stage read, so at most one is true, since the stage
            // can equal only one of the two constants.
            com.quatetia.adtd.adtlab.appCore.utils.optional.GoneUnlessKt.goneUnless(this.operationResult, viewModelScreenStageSuccess);
            this.progressLoading.setProgressVisible(viewModelScreenStageLoading);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment value;
        /**
         * Returns null for a null fragment so the caller installs no listener; otherwise it
         * returns this same cached instance.
         */
        public OnClickListenerImpl setValue(com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards to the fragment last given to setValue, with the clicked view as arg0.
            this.value.onSignUpClicked(arg0); 
        }
    }
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment value;
        public OnClickListenerImpl1 setValue(com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the same way as OnClickListenerImpl, but to onSignInClicked; this listener
            // is bound to the alreadyHasAccount text.
            this.value.onSignInClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
