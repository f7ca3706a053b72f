/*
 * Holds typed references to the views of the fragment_technician_detail layout, so callers reach
 * each view as a field instead of looking it up by id. The static inflate methods build the view
 * tree from that layout and return a binding over it, while bind wraps a view tree that already
 * exists. The one- and three-argument inflate forms and the one-argument bind form pass the
 * default binding component to the deprecated forms that take one explicitly. The class is
 * abstract: a subclass finds the views and hands them to the protected constructor, which only
 * stores them. No bindable variables are declared, so every field here is a view.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

/**
 * Each view field is final and marked non-null, so it is set once in the constructor and never
 * reassigned, and a subclass must supply a view for every one of the 38 fields.
 */
public abstract class FragmentTechnicianDetailBinding extends ViewDataBinding {
  @NonNull
  public final View actionsBackground;

  @NonNull
  public final View actionsDividerTop;

  @NonNull
  public final TextView additionalRole;

  @NonNull
  public final View addressDivider;

  @NonNull
  public final CardView avatarContainer;

  @NonNull
  public final ImageView btnCall;

  @NonNull
  public final ImageView btnMail;

  @NonNull
  public final TextView btnPrices;

  @NonNull
  public final TextView btnPrintPrices;

  @NonNull
  public final TextView btnSendLink;

  @NonNull
  public final TextView btnTechnicianOrders;

  @NonNull
  public final TextView btnTechnicianOrdersCounting;

  @NonNull
  public final View contactsBackground;

  @NonNull
  public final View contactsDivider;

  @NonNull
  public final TextView contactsTitle;

  @NonNull
  public final View mailDivider;

  @NonNull
  public final View noteDivider;

  @NonNull
  public final TextView noteTitle;

  @NonNull
  public final View noteTitleDivider;

  @NonNull
  public final View phoneDivider;

  @NonNull
  public final TextView phoneNumber;

  @NonNull
  public final TextView phoneTitle;

  @NonNull
  public final View pricesDivider;

  @NonNull
  public final View printPricesDivider;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final View sendLinkDivider;

  @NonNull
  public final View sendLinkDividerBottom;

  @NonNull
  public final ProgressBar sendLoginLinkProgress;

  /**
   * This is a ConstraintLayout Group, so changing its visibility gives the same visibility to
   * every view it references in the layout.
   */
  @NonNull
  public final Group technicianActionsGroup;

  @NonNull
  public final ImageView technicianAvatar;

  @NonNull
  public final TextView technicianName;

  @NonNull
  public final View technicianOrdersCountingDivider;

  @NonNull
  public final View technicianOrdersDivider;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvAddressTitle;

  @NonNull
  public final TextView tvMail;

  @NonNull
  public final TextView tvMailTitle;

  @NonNull
  public final TextView tvNote;

  /**
   * The parameters come in the same alphabetical order as the fields, and each is stored
   * unchanged. Several share the type View, so passing two of them in swapped order would still
   * compile but would bind the wrong widget.
   */
  protected FragmentTechnicianDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View actionsBackground, View actionsDividerTop,
      TextView additionalRole, View addressDivider, CardView avatarContainer, ImageView btnCall,
      ImageView btnMail, TextView btnPrices, TextView btnPrintPrices, TextView btnSendLink,
      TextView btnTechnicianOrders, TextView btnTechnicianOrdersCounting, View contactsBackground,
      View contactsDivider, TextView contactsTitle, View mailDivider, View noteDivider,
      TextView noteTitle, View noteTitleDivider, View phoneDivider, TextView phoneNumber,
      TextView phoneTitle, View pricesDivider, View printPricesDivider, ScrollView scrollView,
      View sendLinkDivider, View sendLinkDividerBottom, ProgressBar sendLoginLinkProgress,
      Group technicianActionsGroup, ImageView technicianAvatar, TextView technicianName,
      View technicianOrdersCountingDivider, View technicianOrdersDivider, TextView tvAddress,
      TextView tvAddressTitle, TextView tvMail, TextView tvMailTitle, TextView tvNote) {
    // The base class gets the binding component, the root view and the count of observable local
    // fields, which the subclass passes as 0 for this layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.actionsBackground = actionsBackground;
    this.actionsDividerTop = actionsDividerTop;
    this.additionalRole = additionalRole;
    this.addressDivider = addressDivider;
    this.avatarContainer = avatarContainer;
    this.btnCall = btnCall;
    this.btnMail = btnMail;
    this.btnPrices = btnPrices;
    this.btnPrintPrices = btnPrintPrices;
    this.btnSendLink = btnSendLink;
    this.btnTechnicianOrders = btnTechnicianOrders;
    this.btnTechnicianOrdersCounting = btnTechnicianOrdersCounting;
    this.contactsBackground = contactsBackground;
    this.contactsDivider = contactsDivider;
    this.contactsTitle = contactsTitle;
    this.mailDivider = mailDivider;
    this.noteDivider = noteDivider;
    this.noteTitle = noteTitle;
    this.noteTitleDivider = noteTitleDivider;
    this.phoneDivider = phoneDivider;
    this.phoneNumber = phoneNumber;
    this.phoneTitle = phoneTitle;
    this.pricesDivider = pricesDivider;
    this.printPricesDivider = printPricesDivider;
    this.scrollView = scrollView;
    this.sendLinkDivider = sendLinkDivider;
    this.sendLinkDividerBottom = sendLinkDividerBottom;
    this.sendLoginLinkProgress = sendLoginLinkProgress;
    this.technicianActionsGroup = technicianActionsGroup;
    this.technicianAvatar = technicianAvatar;
    this.technicianName = technicianName;
    this.technicianOrdersCountingDivider = technicianOrdersCountingDivider;
    this.technicianOrdersDivider = technicianOrdersDivider;
    this.tvAddress = tvAddress;
    this.tvAddressTitle = tvAddressTitle;
    this.tvMail = tvMail;
    this.tvMailTitle = tvMailTitle;
    this.tvNote = tvNote;
  }

  /**
   * This form inflates without a parent and delegates to the two-argument form, using the
   * component registered through DataBindingUtil.
   */
  @NonNull
  public static FragmentTechnicianDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid integration issues. Use DataBindingUtil.setDefaultComponent
   * to set a custom DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentTechnicianDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned tree stays detached and the root
    // element's layout parameters are not resolved against any parent, so the caller must add the
    // root view somewhere itself.
    return ViewDataBinding.<FragmentTechnicianDetailBinding>inflateInternal(inflater, R.layout.fragment_technician_detail, null, false, component);
  }

  /**
   * With a non-null root, the inflater builds the root's layout parameters from that parent, and
   * attachToRoot decides whether the tree is also added to it.
   */
  @NonNull
  public static FragmentTechnicianDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid integration issues. Use DataBindingUtil.setDefaultComponent
   * to set a custom DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentTechnicianDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The generic type argument fixes the return type, so callers need no cast, and the layout id
    // ties the result to fragment_technician_detail.
    return ViewDataBinding.<FragmentTechnicianDetailBinding>inflateInternal(inflater, R.layout.fragment_technician_detail, root, attachToRoot, component);
  }

  /**
   * This wraps a view tree that was already inflated from the same layout, using the default
   * component.
   */
  @NonNull
  public static FragmentTechnicianDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid integration issues. Use DataBindingUtil.setDefaultComponent
   * to set a custom DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static FragmentTechnicianDetailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base method returns a general ViewDataBinding for the given layout id and the cast
    // narrows it, so the view must come from fragment_technician_detail for the result to be this
    // type.
    return (FragmentTechnicianDetailBinding)bind(component, view, R.layout.fragment_technician_detail);
  }
}
