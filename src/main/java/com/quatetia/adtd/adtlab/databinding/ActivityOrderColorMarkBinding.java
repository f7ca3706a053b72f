/*
 * Gives activity_order_color_mark a typed binding: final fields for the toolbar, the two
 * containers and the progress overlay, plus the view model variable. setViewModel is left to
 * ActivityOrderColorMarkBindingImpl, which stores the value in mViewModel, marks it dirty and
 * rebinds, so progressLoading follows viewModel.loading. The inflate and bind methods pass
 * DataBindingUtil's default component to the deprecated overloads, which inflate the layout by its
 * id or bind an existing root, so callers only ever get this abstract type back.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.ordercolors.OrderColorMarkViewModel;

/**
 * Base binding for activity_order_color_mark. It exposes the toolbar, the two fragment containers
 * and the progress overlay, and holds the view model variable whose loading flag the subclass
 * shows on the overlay.
 */
public abstract class ActivityOrderColorMarkBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout colorsContainer;

    @NonNull
    public final FrameLayout ordersContainer;

    /**
     * The subclass sets this to VISIBLE while viewModel.loading is true and to GONE otherwise,
     * including when no view model is set.
     */
    @NonNull
    public final RelativeLayout progressLoading;

    @NonNull
    public final Toolbar toolbar;

    @Bindable
    protected OrderColorMarkViewModel mViewModel;

    /**
     * The subclass passes 1 as _localFieldCount, the single observable slot used for
     * viewModel.loading.
     */
    protected ActivityOrderColorMarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                            FrameLayout colorsContainer, FrameLayout ordersContainer,
                                            RelativeLayout progressLoading, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colorsContainer = colorsContainer;
        this.ordersContainer = ordersContainer;
        this.progressLoading = progressLoading;
        this.toolbar = toolbar;
    }

    /**
     * The subclass stores the argument, sets its dirty bit and requests a rebind; passing null
     * hides the overlay at the next rebind.
     */
    public abstract void setViewModel(@Nullable OrderColorMarkViewModel viewModel);

    @Nullable
    public OrderColorMarkViewModel getViewModel() {
        // Returns the last value given to setViewModel, or null if it has not been called.
        return mViewModel;
    }

    @NonNull
    public static ActivityOrderColorMarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrderColorMarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.activity_order_color_mark into root and attaches it only when
        // attachToRoot is true.
        return ViewDataBinding.<ActivityOrderColorMarkBinding>inflateInternal(inflater,
                R.layout.activity_order_color_mark, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityOrderColorMarkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrderColorMarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view is inflated without a parent and not attached, so the caller adds the root
        // itself.
        return ViewDataBinding.<ActivityOrderColorMarkBinding>inflateInternal(inflater,
                R.layout.activity_order_color_mark, null, false, component);
    }

    @NonNull
    public static ActivityOrderColorMarkBinding bind(@NonNull View view) {
        // Uses the default component, like the inflate forms without one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityOrderColorMarkBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an activity_order_color_mark layout, since the lookup is
        // keyed by that layout id before the cast.
        return (ActivityOrderColorMarkBinding)bind(component, view, R.layout.activity_order_color_mark);
    }
}
