/*
 * Implements the orders-list binding with no binding expressions: it registers no observables, its
 * setters only store values, and executeBindings only clears the dirty bits. The list, text and
 * progress views are found by id through sViewsWithIds, not through binding tags. invalidateAll
 * and executeBindings still keep hasPendingBindings true until a binding pass has run.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public class FragmentStatisticOrdersListBindingImpl extends FragmentStatisticOrdersListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers must match the casts in the private constructor: 1 is the TextView, 2 the
        // RecyclerView, 3 the ProgressBar; slot 0 is the root.
        sViewsWithIds.put(R.id.tvNoStatistic, 1);
        sViewsWithIds.put(R.id.rvStatisticOrdersList, 2);
        // The progress bar id comes from the R class of the com.quatetia.adtd.online package, not
        // from adtlab.
        sViewsWithIds.put(com.quatetia.adtd.online.R.id.progressLoading, 3);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public FragmentStatisticOrdersListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three views listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentStatisticOrdersListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields, in line with the empty onFieldChange switch.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Only the root had a binding tag; the other views were found by id, so their tags are
        // left alone.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the only bit used, and it serves only to make hasPendingBindings true
                // until executeBindings runs.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, including the all-ones start value, means a pass has not yet run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts ids 2 and 4 and returns false for any other id.
        boolean variableSet = true;
        // 2: handler, 4: statisticViewModel
        if (2 == variableId) {
            setHandler((com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel) variable);
        }
        else if (4 == variableId) {
            setStatisticViewModel((com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel Handler) {
        // Stores only; no rebind follows.
        this.mHandler = Handler;
    }
    @Override
    public void setStatisticViewModel(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel) {
        // Stores only, with no dirty bit and no notification, so no view changes when the view
        // model is set.
        this.mStatisticViewModel = StatisticViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so every field change is ignored and this always returns
        // false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the bits is the whole pass; no view is updated.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
