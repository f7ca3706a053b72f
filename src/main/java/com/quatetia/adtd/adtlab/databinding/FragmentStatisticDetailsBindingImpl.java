/*
 * Binding for the statistic details layout, which has no binding expressions. It locates the three
 * views by id, stores the two variables when they are set, and its binding pass only clears the
 * dirty mask. Setting a variable neither marks a bit nor requests a rebind, so no view is updated
 * from either variable.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public class FragmentStatisticDetailsBindingImpl extends FragmentStatisticDetailsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The three views are found by id and mapped to slots 1 to 3; slot 0 is the root
        // ConstraintLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.statistic_tab_layout, 1);
        sViewsWithIds.put(R.id.statistic_details_view_pager, 2);
        sViewsWithIds.put(R.id.statistic_details_progress, 3);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // CTOR
    public FragmentStatisticDetailsBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentStatisticDetailsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 local fields because nothing in this layout is observed, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.viewpager.widget.ViewPager) bindings[2]
            , (com.google.android.material.tabs.TabLayout) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets mask 0x4 and requests a rebind, so hasPendingBindings reports true until the first
        // pass clears the mask.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 4 are the only variables this binding accepts; any other id returns false.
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

    public void setHandler(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel Handler) {
        // Only stores the reference; no dirty bit is set and no rebind is requested, and
        // setStatisticViewModel below behaves the same way.
        this.mHandler = Handler;
    }
    public void setStatisticViewModel(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel) {
        this.mStatisticViewModel = StatisticViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to refresh, so the pass only clears the mask, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
