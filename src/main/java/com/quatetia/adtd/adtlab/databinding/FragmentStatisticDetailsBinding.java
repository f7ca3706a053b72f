/*
 * Abstract binding for the statistic details layout. It exposes the progress bar, view pager and
 * tab layout as final fields and holds two bindable StatisticViewModel variables, one of them
 * named as a handler. All static inflate and bind overloads target
 * R.layout.fragment_statistic_details, and the ones without a component pass
 * DataBindingUtil.getDefaultComponent(). The concrete subclass implements the abstract setters,
 * and the getters only return the protected fields.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;

public abstract class FragmentStatisticDetailsBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar statisticDetailsProgress;

  @NonNull
  public final ViewPager statisticDetailsViewPager;

  @NonNull
  public final TabLayout statisticTabLayout;

  @Bindable
  protected StatisticViewModel mStatisticViewModel;

  /**
   * Has the same type as mStatisticViewModel, but the two are stored independently and may hold
   * the same instance or different ones.
   */
  @Bindable
  protected StatisticViewModel mHandler;

  /**
   * Stores the view references the subclass located; the subclass passes 0 for _localFieldCount
   * because it watches no observables.
   */
  protected FragmentStatisticDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar statisticDetailsProgress, ViewPager statisticDetailsViewPager,
      TabLayout statisticTabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.statisticDetailsProgress = statisticDetailsProgress;
    this.statisticDetailsViewPager = statisticDetailsViewPager;
    this.statisticTabLayout = statisticTabLayout;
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
  public static FragmentStatisticDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Short form that fills in the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatisticDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the fixed details layout into root, attaching it only when attachToRoot is true.
    return ViewDataBinding.<FragmentStatisticDetailsBinding>inflateInternal(inflater, R.layout.fragment_statistic_details, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStatisticDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatisticDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller is responsible for adding the returned root view.
    return ViewDataBinding.<FragmentStatisticDetailsBinding>inflateInternal(inflater, R.layout.fragment_statistic_details, null, false, component);
  }

  @NonNull
  public static FragmentStatisticDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStatisticDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Returns the binding for a view already inflated from this layout; the layout id decides the
    // class, which makes the cast hold.
    return (FragmentStatisticDetailsBinding)bind(component, view, R.layout.fragment_statistic_details);
  }
}
