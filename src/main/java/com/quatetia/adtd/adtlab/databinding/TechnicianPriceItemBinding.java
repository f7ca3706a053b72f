/*
 * Binding for the technician_price_item layout that exposes five views and two bindable variables,
 * a TechnicianPriceModel and a TechnicianPriceViewHolder. Callers inflate or bind a row through
 * the static factories, then supply the variables through setPrice and setHandler, whose bodies a
 * subclass provides. The getters return whatever is held in the protected fields. The factories
 * without a component argument delegate to the deprecated forms, using the default component from
 * DataBindingUtil.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data.TechnicianPriceViewHolder;
import com.quatetia.adtd.adtlab.appCore.models.technicianPrice.TechnicianPriceModel;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public abstract class TechnicianPriceItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView btnMore;

  /**
   * This field has the app's SumInputView type, so callers can use that class's own methods
   * without a cast.
   */
  @NonNull
  public final SumInputView edtPrice;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTechnician;

  /**
   * Both variables start null and stay null until a setter assigns them, and the getters return
   * them as they are, so callers must handle null.
   */
  @Bindable
  protected TechnicianPriceModel mPrice;

  @Bindable
  protected TechnicianPriceViewHolder mHandler;

  protected TechnicianPriceItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView btnMore, SumInputView edtPrice, ConstraintLayout itemLayout,
      TextView tvPrice, TextView tvTechnician) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnMore = btnMore;
    this.edtPrice = edtPrice;
    this.itemLayout = itemLayout;
    this.tvPrice = tvPrice;
    this.tvTechnician = tvTechnician;
  }

  /**
   * getPrice reads mPrice directly, so it reflects a new value only if the subclass's setter has
   * assigned the field.
   */
  public abstract void setPrice(@Nullable TechnicianPriceModel price);

  @Nullable
  public TechnicianPriceModel getPrice() {
    return mPrice;
  }

  /**
   * This follows the same rule as setPrice for the handler variable, and null is accepted.
   */
  public abstract void setHandler(@Nullable TechnicianPriceViewHolder handler);

  @Nullable
  public TechnicianPriceViewHolder getHandler() {
    return mHandler;
  }

  @NonNull
  public static TechnicianPriceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid integration issues. Use DataBindingUtil.setDefaultComponent
   * to set a custom DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static TechnicianPriceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflation here is detached, with no parent and no attaching, so the caller must add the
    // row's root view to a parent itself.
    return ViewDataBinding.<TechnicianPriceItemBinding>inflateInternal(inflater, R.layout.technician_price_item, null, false, component);
  }

  @NonNull
  public static TechnicianPriceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This passes the default component so the four-argument form does the inflating.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid integration issues. Use DataBindingUtil.setDefaultComponent
   * to set a custom DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static TechnicianPriceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root supplies the row's layout parameters, and attachToRoot decides whether the
    // row is added to it at once.
    return ViewDataBinding.<TechnicianPriceItemBinding>inflateInternal(inflater, R.layout.technician_price_item, root, attachToRoot, component);
  }

  @NonNull
  public static TechnicianPriceItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent to avoid integration issues. Use DataBindingUtil.setDefaultComponent
   * to set a custom DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static TechnicianPriceItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base binding returned for technician_price_item to this type.
    return (TechnicianPriceItemBinding)bind(component, view, R.layout.technician_price_item);
  }
}
