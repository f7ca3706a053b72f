/*
 * Abstract binding for the prosthesis statistics list layout. It exposes a progress bar, a
 * RecyclerView and a TextView as final fields and holds two bindable StatisticViewModel variables.
 * Every static inflate and bind overload resolves to
 * R.layout.fragment_statistic_element_prosthesis_list, and the overloads without a component use
 * DataBindingUtil.getDefaultComponent(). Setting a variable is left to the abstract setters, and
 * the getters return the protected fields those setters store.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;

public abstract class FragmentStatisticElementProsthesisListBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar mainProgress;

  @NonNull
  public final RecyclerView statisticElementProsthesisListRv;

  @NonNull
  public final TextView tvNoStatistic;

  /**
   * Written by the concrete setStatisticViewModel; it stays null until a view model is set.
   */
  @Bindable
  protected StatisticViewModel mStatisticViewModel;

  /**
   * Separate from mStatisticViewModel even though it has the same type, so setting one does not
   * change the other.
   */
  @Bindable
  protected StatisticViewModel mHandler;

  /**
   * Keeps the views the concrete subclass located; _localFieldCount sizes the slots for the
   * observables the layout watches.
   */
  protected FragmentStatisticElementProsthesisListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar mainProgress, RecyclerView statisticElementProsthesisListRv,
      TextView tvNoStatistic) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainProgress = mainProgress;
    this.statisticElementProsthesisListRv = statisticElementProsthesisListRv;
    this.tvNoStatistic = tvNoStatistic;
  }

  public abstract void setStatisticViewModel(@Nullable StatisticViewModel statisticViewModel);

  @Nullable
  public StatisticViewModel getStatisticViewModel() {
    return mStatisticViewModel;
  }

  public abstract void setHandler(@Nullable StatisticViewModel handler);

  @Nullable
  public StatisticViewModel getHandler() {
    return mHandler;
  }

  @NonNull
  public static FragmentStatisticElementProsthesisListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Short form that fills in the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatisticElementProsthesisListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Inflates the fixed list layout into root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<FragmentStatisticElementProsthesisListBinding>inflateInternal(inflater, R.layout.fragment_statistic_element_prosthesis_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStatisticElementProsthesisListBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatisticElementProsthesisListBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root view.
    return ViewDataBinding.<FragmentStatisticElementProsthesisListBinding>inflateInternal(inflater, R.layout.fragment_statistic_element_prosthesis_list, null, false, component);
  }

  @NonNull
  public static FragmentStatisticElementProsthesisListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatisticElementProsthesisListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Finds or creates the binding for a view inflated from this layout; the layout id fixes the
    // class, so the cast holds.
    return (FragmentStatisticElementProsthesisListBinding)bind(component, view, R.layout.fragment_statistic_element_prosthesis_list);
  }
}
