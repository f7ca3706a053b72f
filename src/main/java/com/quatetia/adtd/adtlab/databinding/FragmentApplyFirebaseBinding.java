/*
 * Declares the binding type for the fragment_apply_firebase layout. It holds final references to
 * the layout's views and two bindable variables, a view model and an action handler, whose setters
 * a subclass implements. The static inflate and bind methods create or attach an instance through
 * ViewDataBinding, using DataBindingUtil's default component unless one is passed. Callers
 * normally inflate, then set both variables so the layout's expressions have data and click
 * targets.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView;
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseActionHandler;
import com.quatetia.adtd.adtlab.ui.screen.apply_firebase.ApplyFirebaseViewModel;

public abstract class FragmentApplyFirebaseBinding extends ViewDataBinding {
  @NonNull
  public final ScrollView applyContainer;

  @NonNull
  public final View authDivider;

  @NonNull
  public final Button btnApply;

  @NonNull
  public final Button btnRegistration;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final CheckBox doNotShowAgain;

  @NonNull
  public final View doNotShowAgainDivider;

  @NonNull
  public final EditText inputEmail;

  @NonNull
  public final EditText inputPassword;

  @NonNull
  public final TextInputLayout layoutInputEmail;

  @NonNull
  public final TextInputLayout layoutInputPassword;

  @NonNull
  public final LoaderView progressLoading;

  @NonNull
  public final ProgressBar progressUploading;

  @NonNull
  public final TextView tvApplyFirebaseSubscription;

  @NonNull
  public final TextView tvApplySubtitle;

  @NonNull
  public final TextView tvApplyTitle;

  @NonNull
  public final TextView tvAuthTitle;

  @NonNull
  public final TextView tvDoNotHaveAccount;

  @NonNull
  public final TextView tvUploadDescription;

  @NonNull
  public final TextView tvUploadSubtitle;

  @NonNull
  public final TextView tvUploadTitle;

  @NonNull
  public final ConstraintLayout uploadContainer;

  /**
   * Read by the layout's binding expressions; changed only through setViewModel so the subclass
   * can mark the binding dirty.
   */
  @Bindable
  protected ApplyFirebaseViewModel mViewModel;

  /**
   * Target for the screen's click actions; set through setActionHandler for the same reason as the
   * view model.
   */
  @Bindable
  protected ApplyFirebaseActionHandler mActionHandler;

  /**
   * The view arguments arrive in the order the subclass maps them from the layout.
   * _localFieldCount is the number of observable slots the subclass tracks.
   */
  protected FragmentApplyFirebaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ScrollView applyContainer, View authDivider, Button btnApply, Button btnRegistration,
      TextView cancel, CheckBox doNotShowAgain, View doNotShowAgainDivider, EditText inputEmail,
      EditText inputPassword, TextInputLayout layoutInputEmail, TextInputLayout layoutInputPassword,
      LoaderView progressLoading, ProgressBar progressUploading, TextView tvApplyFirebaseSubscription,
      TextView tvApplySubtitle, TextView tvApplyTitle, TextView tvAuthTitle,
      TextView tvDoNotHaveAccount, TextView tvUploadDescription, TextView tvUploadSubtitle,
      TextView tvUploadTitle, ConstraintLayout uploadContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.applyContainer = applyContainer;
    this.authDivider = authDivider;
    this.btnApply = btnApply;
    this.btnRegistration = btnRegistration;
    this.cancel = cancel;
    this.doNotShowAgain = doNotShowAgain;
    this.doNotShowAgainDivider = doNotShowAgainDivider;
    this.inputEmail = inputEmail;
    this.inputPassword = inputPassword;
    this.layoutInputEmail = layoutInputEmail;
    this.layoutInputPassword = layoutInputPassword;
    this.progressLoading = progressLoading;
    this.progressUploading = progressUploading;
    this.tvApplyFirebaseSubscription = tvApplyFirebaseSubscription;
    this.tvApplySubtitle = tvApplySubtitle;
    this.tvApplyTitle = tvApplyTitle;
    this.tvAuthTitle = tvAuthTitle;
    this.tvDoNotHaveAccount = tvDoNotHaveAccount;
    this.tvUploadDescription = tvUploadDescription;
    this.tvUploadSubtitle = tvUploadSubtitle;
    this.tvUploadTitle = tvUploadTitle;
    this.uploadContainer = uploadContainer;
  }

  public ApplyFirebaseViewModel getViewModel() {
    return mViewModel;
  }

  public ApplyFirebaseActionHandler getActionHandler() {
    return mActionHandler;
  }

  public abstract void setViewModel(@Nullable ApplyFirebaseViewModel viewModel);

  public abstract void setActionHandler(@Nullable ApplyFirebaseActionHandler actionHandler);

  /**
   * Inflates fragment_apply_firebase into root; attachToRoot has the usual LayoutInflater meaning,
   * and root may be null.
   */
  @NonNull
  public static FragmentApplyFirebaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Overload that takes an explicit binding component; the non-deprecated forms pass the default
   * one.
   */
  @NonNull
  @Deprecated
  public static FragmentApplyFirebaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentApplyFirebaseBinding>inflateInternal(inflater, R.layout.fragment_apply_firebase, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the caller adds the root view itself.
   */
  @NonNull
  public static FragmentApplyFirebaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentApplyFirebaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentApplyFirebaseBinding>inflateInternal(inflater, R.layout.fragment_apply_firebase, null, false, component);
  }

  /**
   * Binds an existing view that was already inflated from fragment_apply_firebase rather than
   * inflating a new one.
   */
  public static FragmentApplyFirebaseBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentApplyFirebaseBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the layout id check done by the base bind, which returns the binding type
    // registered for fragment_apply_firebase.
    return (FragmentApplyFirebaseBinding)bind(component, view, R.layout.fragment_apply_firebase);
  }
}
