/*
 * Declares the typed view references and the two StatisticViewModel variables for the statistic
 * types prosthesis list layout, plus static factories that inflate or bind that layout. Each
 * overload without a component delegates with DataBindingUtil's default component. The component
 * overloads pass R.layout.fragment_statistic_types_prosthesis_list to ViewDataBinding and return
 * the result as this type.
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
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;

public abstract class FragmentStatisticTypesProsthesisListBinding extends ViewDataBinding {
    /**
     * View references are fixed in the constructor and never reassigned.
     */
    @NonNull
    public final ProgressBar mainProgress;
    @NonNull
    public final RecyclerView statisticTypeProsthesesListRv;
    @NonNull
    public final TextView tvNoStatistic;
    /**
     * Bindable variables written by the subclass setters; the getters return these fields as
     * stored.
     */
    @Bindable
    protected StatisticViewModel mStatisticViewModel;
    @Bindable
    protected StatisticViewModel mHandler;
    /**
     * _localFieldCount is the number of observable slots the subclass registers in its update
     * pass.
     */
    protected FragmentStatisticTypesProsthesisListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ProgressBar mainProgress, RecyclerView statisticTypeProsthesesListRv, TextView tvNoStatistic
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mainProgress = mainProgress;
        this.statisticTypeProsthesesListRv = statisticTypeProsthesesListRv;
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
    public static FragmentStatisticTypesProsthesisListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticTypesProsthesisListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentStatisticTypesProsthesisListBinding>inflateInternal(inflater, R.layout.fragment_statistic_types_prosthesis_list, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentStatisticTypesProsthesisListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticTypesProsthesisListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentStatisticTypesProsthesisListBinding>inflateInternal(inflater, R.layout.fragment_statistic_types_prosthesis_list, null, false, component);
    }
    /**
     * Binds a view that was already inflated from this layout.
     */
    public static FragmentStatisticTypesProsthesisListBinding bind(@NonNull View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentStatisticTypesProsthesisListBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentStatisticTypesProsthesisListBinding)bind(component, view, R.layout.fragment_statistic_types_prosthesis_list);
    }
}
