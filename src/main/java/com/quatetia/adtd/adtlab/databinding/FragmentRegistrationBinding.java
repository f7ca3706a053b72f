/*
 * Abstract view binding for the registration screen. It exposes the layout's views as final fields
 * and holds two bindable variables: a RegistrationViewModel and a RegistrationFragment that serves
 * as the click handler. Every static inflate and bind overload resolves to
 * R.layout.fragment_registration, and the short forms fill in
 * DataBindingUtil.getDefaultComponent(). The setters are abstract, so the concrete subclass stores
 * each variable and schedules the rebind. The getters here only return the protected fields that
 * subclass writes.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView;
import com.quatetia.adtd.adtlab.appCore.utils.view.OperationResultView;
import com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationFragment;
import com.quatetia.adtd.adtlab.ui.screen.auth.registration.RegistrationViewModel;

public abstract class FragmentRegistrationBinding extends ViewDataBinding {
  @NonNull
  public final TextView alreadyHasAccount;

  @NonNull
  public final AppCompatButton btnSignUp;

  @NonNull
  public final EditText inputLogin;

  @NonNull
  public final EditText inputPassword;

  @NonNull
  public final EditText inputPasswordConfirm;

  @NonNull
  public final OperationResultView operationResult;

  @NonNull
  public final LoaderView progressLoading;

  /**
   * Read by the subclass's binding pass to fetch the observables that drive the error texts and
   * visibility; it stays null until setViewModel is called.
   */
  @Bindable
  protected RegistrationViewModel mViewModel;

  /**
   * Both click listeners forward to this fragment; when it is null the subclass clears the
   * listeners on the sign-in text and the sign-up button.
   */
  @Bindable
  protected RegistrationFragment mActionHandler;

  /**
   * _localFieldCount is the number of observable slots the binding can watch; the subclass passes
   * 5, one slot per view-model observable.
   */
  protected FragmentRegistrationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView alreadyHasAccount, AppCompatButton btnSignUp, EditText inputLogin,
      EditText inputPassword, EditText inputPasswordConfirm, OperationResultView operationResult,
      LoaderView progressLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alreadyHasAccount = alreadyHasAccount;
    this.btnSignUp = btnSignUp;
    this.inputLogin = inputLogin;
    this.inputPassword = inputPassword;
    this.inputPasswordConfirm = inputPasswordConfirm;
    this.operationResult = operationResult;
    this.progressLoading = progressLoading;
  }

  public abstract void setViewModel(@Nullable RegistrationViewModel viewModel);

  @Nullable
  public RegistrationViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setActionHandler(@Nullable RegistrationFragment actionHandler);

  @Nullable
  public RegistrationFragment getActionHandler() {
    return mActionHandler;
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component, so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed registration layout into root, attaching it only if
    // attachToRoot is true, and returns the binding for it.
    return ViewDataBinding.<FragmentRegistrationBinding>inflateInternal(inflater, R.layout.fragment_registration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegistrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so layout params are not taken from a container and
    // the caller must add the root view itself.
    return ViewDataBinding.<FragmentRegistrationBinding>inflateInternal(inflater, R.layout.fragment_registration, null, false, component);
  }

  @NonNull
  public static FragmentRegistrationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentRegistrationBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the existing binding for an already inflated view or creates one; the layout id
    // fixes the binding class, so the cast holds.
    return (FragmentRegistrationBinding)bind(component, view, R.layout.fragment_registration);
  }
}
