/*
 * Declares the typed binding for the fragment_statistic_orders_list layout: three view references,
 * set once in the constructor, and two bindable slots that both take a StatisticViewModel. Its
 * static inflate and bind methods pass the layout id to ViewDataBinding, which creates the
 * concrete subclass; that subclass implements the two abstract setters.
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

public abstract class FragmentStatisticOrdersListBinding extends ViewDataBinding {
    @NonNull
    public final ProgressBar progressLoading;
    @NonNull
    public final RecyclerView rvStatisticOrdersList;
    @NonNull
    public final TextView tvNoStatistic;
    /**
     * Read by getStatisticViewModel; only the subclass setter writes it.
     */
    @Bindable
    protected com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel mStatisticViewModel;
    /**
     * Same type as the view model slot, held separately under the name handler.
     */
    @Bindable
    protected com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel mHandler;
    /**
     * _localFieldCount is the number of observables the subclass may register; the three views
     * come from the subclass's mapped bindings array.
     */
    protected FragmentStatisticOrdersListBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressBar progressLoading, RecyclerView rvStatisticOrdersList, TextView tvNoStatistic) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressLoading = progressLoading;
        this.rvStatisticOrdersList = rvStatisticOrdersList;
        this.tvNoStatistic = tvNoStatistic;
    }
    public abstract void setStatisticViewModel(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel);
    @Nullable
    public com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel getStatisticViewModel() {
        return mStatisticViewModel;
    }
    public abstract void setHandler(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel Handler);
    @Nullable
    public com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel getHandler() {
        return mHandler;
    }
    @NonNull
    public static FragmentStatisticOrdersListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticOrdersListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id chooses the generated subclass; root and attachToRoot have the usual
        // LayoutInflater meaning.
        return ViewDataBinding.<FragmentStatisticOrdersListBinding>inflateInternal(inflater, R.layout.fragment_statistic_orders_list, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentStatisticOrdersListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticOrdersListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the root view.
        return ViewDataBinding.<FragmentStatisticOrdersListBinding>inflateInternal(inflater, R.layout.fragment_statistic_orders_list, null, false, component);
    }
    @NonNull
    public static FragmentStatisticOrdersListBinding bind(@NonNull View view) {
        // Binds a view that is already inflated from this layout, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticOrdersListBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only if the view was inflated from fragment_statistic_orders_list.
        return (FragmentStatisticOrdersListBinding)bind(component, view, R.layout.fragment_statistic_orders_list);
    }
}
