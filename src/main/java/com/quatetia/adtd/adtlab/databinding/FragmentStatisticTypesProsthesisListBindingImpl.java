/*
 * Keeps a list screen, rooted in a CoordinatorLayout, showing or hiding a progress bar, a
 * RecyclerView and an empty-state text from three ObservableBoolean flags of the
 * statisticViewModel variable. A new view model or a flag change ORs bits into mDirtyFlags under
 * the object lock and leads to a rebind. executeBindings takes and clears those bits, rereads only
 * the flags whose bits are set, and re-registers those observables in slots 0 to 2. It then maps
 * true to View.VISIBLE and false or missing to View.GONE on the matching view.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;

/**
 * Concrete binding for the list layout; view fields and both variables come from
 * FragmentStatisticTypesProsthesisListBinding.
 */
public class FragmentStatisticTypesProsthesisListBindingImpl extends FragmentStatisticTypesProsthesisListBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are located by id only; every bound view is found by its tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    // dirty flag
    private  long mDirtyFlags = -1;

    public FragmentStatisticTypesProsthesisListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 4-slot array, indices 0 to 3, with the root and the three views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentStatisticTypesProsthesisListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observable slots, matching localFieldId cases 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mainProgress.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.statisticTypeProsthesesListRv.setTag(null);
        this.tvNoStatistic.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is the all-values bit and is in every mask executeBindings tests (0x37,
                // 0x31, 0x32, 0x34), so the next pass sets all three visibilities.
                mDirtyFlags = 0x20L;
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
        // Variable id 2 maps to handler and 4 to statisticViewModel, the same ids the selection
        // binding uses; other ids return false.
        if (2 == variableId) {
            setHandler((StatisticViewModel) variable);
        }
        else if (4 == variableId) {
            setStatisticViewModel((StatisticViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable StatisticViewModel Handler) {
        this.mHandler = Handler;
    }
    public void setStatisticViewModel(@Nullable StatisticViewModel StatisticViewModel) {
        this.mStatisticViewModel = StatisticViewModel;
        synchronized(this) {
            // Bit 0x10 is in every flag mask, so a new view model rereads all three flags and
            // re-registers them against it.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots match the updateRegistration calls: 0 list visibility, 1 empty text, 2 progress;
        // true makes the caller schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeStatisticViewModelStatisticTypesProsthesisVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeStatisticViewModelStatisticTypesProsthesisEmptyVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeStatisticViewModelTypesProsthesisProgressVisible((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatisticViewModelStatisticTypesProsthesisVisible(androidx.databinding.ObservableBoolean StatisticViewModelStatisticTypesProsthesisVisible, int fieldId) {
        // Only field id 0, reported when the ObservableBoolean is set, marks bit 0x1; slots 1 and
        // 2 mark 0x2 and 0x4 the same way.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelStatisticTypesProsthesisEmptyVisible(androidx.databinding.ObservableBoolean StatisticViewModelStatisticTypesProsthesisEmptyVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelTypesProsthesisProgressVisible(androidx.databinding.ObservableBoolean StatisticViewModelTypesProsthesisProgressVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock means a change during this pass sets
            // new bits and causes another pass.
            mDirtyFlags = 0;
        }
        int statisticViewModelStatisticTypesProsthesisVisibleViewGONEViewVISIBLE = 0;
        int statisticViewModelStatisticTypesProsthesisEmptyVisibleViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableBoolean StatisticViewModelStatisticTypesProsthesisVisible = null;
        androidx.databinding.ObservableBoolean StatisticViewModelStatisticTypesProsthesisEmptyVisible = null;
        int statisticViewModelTypesProsthesisProgressVisibleViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableBoolean StatisticViewModelTypesProsthesisProgressVisible = null;
        com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel = mStatisticViewModel;
        // One boolean serves all three blocks; each block assigns it before reading, so no value
        // carries over from one flag to the next.
        boolean visibleGet = false;


        // 0x37 covers the three flag bits, the view-model bit and invalidate-all.
        if ((dirtyFlags & 0x37L) != 0) {


                // Example: typesProsthesisProgressVisible set to false gives dirtyFlags 0x4; 0x31
                // & 0x4 and 0x32 & 0x4 are 0, so only the 0x34 block runs and only mainProgress
                // becomes View.GONE.
                if ((dirtyFlags & 0x31L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.statisticTypesProsthesisVisible
                            StatisticViewModelStatisticTypesProsthesisVisible = StatisticViewModel.getStatisticTypesProsthesisVisible();
                        }
                        // Points slot 0 at the list flag just read, found or not, so later sets
                        // arrive at onFieldChange as localFieldId 0.
                        updateRegistration(0, StatisticViewModelStatisticTypesProsthesisVisible);

                        // read StatisticViewModel.statisticTypesProsthesisVisible.get()
                        visibleGet = StatisticViewModelStatisticTypesProsthesisVisible != null ? StatisticViewModelStatisticTypesProsthesisVisible.get() : false;
                    if((dirtyFlags & 0x31L) != 0) {
                        if(visibleGet) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.statisticTypesProsthesisVisible.get())
                        statisticViewModelStatisticTypesProsthesisVisibleViewGONEViewVISIBLE = ((visibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }


                // Empty-state flag in slot 1; a missing view model reads as false and hides the
                // text.
                if ((dirtyFlags & 0x32L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.statisticTypesProsthesisEmptyVisible
                            StatisticViewModelStatisticTypesProsthesisEmptyVisible = StatisticViewModel.getStatisticTypesProsthesisEmptyVisible();
                        }
                        updateRegistration(1, StatisticViewModelStatisticTypesProsthesisEmptyVisible);

                        // read StatisticViewModel.statisticTypesProsthesisEmptyVisible.get()
                        visibleGet = StatisticViewModelStatisticTypesProsthesisEmptyVisible != null ? StatisticViewModelStatisticTypesProsthesisEmptyVisible.get() : false;
                    if((dirtyFlags & 0x32L) != 0) {
                        if(visibleGet) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.statisticTypesProsthesisEmptyVisible.get())
                        statisticViewModelStatisticTypesProsthesisEmptyVisibleViewGONEViewVISIBLE = ((visibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }


                // Progress flag in slot 2, read and mapped the same way.
                if ((dirtyFlags & 0x34L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.typesProsthesisProgressVisible
                            StatisticViewModelTypesProsthesisProgressVisible = StatisticViewModel.getTypesProsthesisProgressVisible();
                        }
                        updateRegistration(2, StatisticViewModelTypesProsthesisProgressVisible);

                        // read StatisticViewModel.typesProsthesisProgressVisible.get()
                        visibleGet = StatisticViewModelTypesProsthesisProgressVisible != null ? StatisticViewModelTypesProsthesisProgressVisible.get() : false;
                    if((dirtyFlags & 0x34L) != 0) {
                        if(visibleGet) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.typesProsthesisProgressVisible.get())
                        statisticViewModelTypesProsthesisProgressVisibleViewGONEViewVISIBLE = ((visibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // Views are written only after all reads, each under the same mask that guarded its read,
        // so a skipped read never overwrites a view with the default 0.
        if ((dirtyFlags & 0x34L) != 0) {

            this.mainProgress.setVisibility(statisticViewModelTypesProsthesisProgressVisibleViewGONEViewVISIBLE);
        }
        // The list and the empty-state text are driven by separate flags, so this binding does not
        // itself keep them exclusive.
        if ((dirtyFlags & 0x31L) != 0) {

            this.statisticTypeProsthesesListRv.setVisibility(statisticViewModelStatisticTypesProsthesisVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.tvNoStatistic.setVisibility(statisticViewModelStatisticTypesProsthesisEmptyVisibleViewGONEViewVISIBLE);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): statisticViewModel.statisticTypesProsthesisVisible
        flag 1 (0x2L): statisticViewModel.statisticTypesProsthesisEmptyVisible
        flag 2 (0x4L): statisticViewModel.typesProsthesisProgressVisible
        flag 3 (0x8L): handler
        flag 4 (0x10L): statisticViewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): statisticViewModel.statisticTypesProsthesisEmptyVisible.get()
        flag 7 (0x80L): statisticViewModel.statisticTypesProsthesisEmptyVisible.get()
        flag 8 (0x100L): statisticViewModel.typesProsthesisProgressVisible.get()
        flag 9 (0x200L): statisticViewModel.typesProsthesisProgressVisible.get()
        flag 10 (0x400L): statisticViewModel.statisticTypesProsthesisVisible.get()
        flag 11 (0x800L): statisticViewModel.statisticTypesProsthesisVisible.get()
    flag mapping end*/
}
