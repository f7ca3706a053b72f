/*
 * Binds the visibility of a progress bar, a list and a "no statistic" text to three
 * ObservableBoolean fields of the statistic view model. Setting the view model or a change to one
 * of those observables sets bits in mDirtyFlags and requests a rebind. executeBindings later takes
 * and clears those bits under the lock, reads again only the observables whose bits are set, and
 * turns each boolean into View.VISIBLE or View.GONE. The handler is stored but sets no dirty bit,
 * so it never starts a rebind.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentStatisticElementProsthesisListBindingImpl extends FragmentStatisticElementProsthesisListBinding  {

    /**
     * No included layouts, so mapBindings has no nested bindings to create.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * No views are looked up by id here, so every slot of the bindings array is found from the
     * layout's binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    /**
     * Four slots: 0 is the root CoordinatorLayout, 1 the TextView, 2 the RecyclerView and 3 the
     * ProgressBar, matching the casts in the private constructor.
     */
    public FragmentStatisticElementProsthesisListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentStatisticElementProsthesisListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields, one for each ObservableBoolean registered with ids 0, 1 and 2 in
        // executeBindings; onFieldChange dispatches on the same ids.
        super(bindingComponent, root, 3
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tags that mapBindings used to find these views, now that the fields hold
        // them.
        this.mainProgress.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.statisticElementProsthesisListRv.setTag(null);
        this.tvNoStatistic.setTag(null);
        setRootTag(root);
        // Marks every expression dirty, so the first executeBindings sets all three visibilities.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is in each of the masks 0x31, 0x32, 0x34 and 0x37; for example 0x20 & 0x31
                // = 0x20, which is not zero, so a full invalidate reruns all three branches. This
                // value also replaces the all-ones start value of mDirtyFlags.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one added after the last executeBindings started, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only ids 2 and 4 belong to this layout; false tells the caller the variable was not
        // taken.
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
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.mHandler = Handler;
    }
    @Override
    public void setStatisticViewModel(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel) {
        // Bit 0x10 is in every mask, so a new or null view model makes all three observables be
        // read again from it.
        this.mStatisticViewModel = StatisticViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the id given to updateRegistration in executeBindings; a true result
        // makes the base class schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeStatisticViewModelStatisticElementsProsthesisEmptyVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeStatisticViewModelElementsProsthesisProgressVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeStatisticViewModelStatisticElementsProsthesisVisible((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatisticViewModelStatisticElementsProsthesisEmptyVisible(androidx.databinding.ObservableBoolean StatisticViewModelStatisticElementsProsthesisEmptyVisible, int fieldId) {
        // fieldId 0 means the observable's whole value changed, which is the only change an
        // ObservableBoolean reports here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelElementsProsthesisProgressVisible(androidx.databinding.ObservableBoolean StatisticViewModelElementsProsthesisProgressVisible, int fieldId) {
        // Same rule as above, for the progress observable and bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelStatisticElementsProsthesisVisible(androidx.databinding.ObservableBoolean StatisticViewModelStatisticElementsProsthesisVisible, int fieldId) {
        // Same rule as above, for the list observable and bit 0x4.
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
        // Takes the bits and resets them in one locked step, so a change that arrives while the
        // views are being updated sets fresh bits and causes another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int statisticViewModelStatisticElementsProsthesisEmptyVisibleBooleanVisibilityVisibilityGone = 0;
        androidx.databinding.ObservableBoolean statisticViewModelStatisticElementsProsthesisEmptyVisible = null;
        com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel statisticViewModel = mStatisticViewModel;
        int statisticViewModelElementsProsthesisProgressVisibleBooleanVisibilityVisibilityGone = 0;
        boolean statisticViewModelStatisticElementsProsthesisEmptyVisibleGet = false;
        boolean statisticViewModelElementsProsthesisProgressVisibleGet = false;
        int statisticViewModelStatisticElementsProsthesisVisibleBooleanVisibilityVisibilityGone = 0;
        androidx.databinding.ObservableBoolean statisticViewModelElementsProsthesisProgressVisible = null;
        androidx.databinding.ObservableBoolean statisticViewModelStatisticElementsProsthesisVisible = null;
        boolean statisticViewModelStatisticElementsProsthesisVisibleGet = false;

        // 0x37 is the union of the three branch masks: bits 0, 1, 2 (observables), 4 (view model)
        // and 5 (invalidate all).
        if ((dirtyFlags & 0x37L) != 0) {


                // 0x31 is bit 0 (empty observable) plus bits 4 and 5.
                if ((dirtyFlags & 0x31L) != 0) {
                    // With a null view model the observable stays null, its getter value stays
                    // false and the text becomes GONE.
                    if (statisticViewModel != null) {
                        // read statisticViewModel.statisticElementsProsthesisEmptyVisible
                        statisticViewModelStatisticElementsProsthesisEmptyVisible = statisticViewModel.getStatisticElementsProsthesisEmptyVisible();
                    }
                    // Moves listener id 0 to the current observable, or drops it when that is
                    // null, so a replaced view model's observable reports to onFieldChange case 0.
                    updateRegistration(0, statisticViewModelStatisticElementsProsthesisEmptyVisible);

                    if (statisticViewModelStatisticElementsProsthesisEmptyVisible != null) {
                        // read statisticViewModel.statisticElementsProsthesisEmptyVisible.get()
                        statisticViewModelStatisticElementsProsthesisEmptyVisibleGet = statisticViewModelStatisticElementsProsthesisEmptyVisible.get();
                    }
                    // Sets 0x100 or 0x200 only in the local copy, never in mDirtyFlags, so the
                    // choice does not outlast this call.
                    if((dirtyFlags & 0x31L) != 0) {
                        if(statisticViewModelStatisticElementsProsthesisEmptyVisibleGet) {
                                dirtyFlags |= 0x200L;
                        }
                        else {
                                dirtyFlags |= 0x100L;
                        }
                    }


                        // read statisticViewModel.statisticElementsProsthesisEmptyVisible.get() ? View.VISIBLE : View.GONE
                        statisticViewModelStatisticElementsProsthesisEmptyVisibleBooleanVisibilityVisibilityGone = ((statisticViewModelStatisticElementsProsthesisEmptyVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x32 is bit 1 (progress observable) plus bits 4 and 5.
                if ((dirtyFlags & 0x32L) != 0) {
                    if (statisticViewModel != null) {
                        // read statisticViewModel.elementsProsthesisProgressVisible
                        statisticViewModelElementsProsthesisProgressVisible = statisticViewModel.getElementsProsthesisProgressVisible();
                    }
                    // Listener id 1, handled by onFieldChange case 1.
                    updateRegistration(1, statisticViewModelElementsProsthesisProgressVisible);

                    if (statisticViewModelElementsProsthesisProgressVisible != null) {
                        // read statisticViewModel.elementsProsthesisProgressVisible.get()
                        statisticViewModelElementsProsthesisProgressVisibleGet = statisticViewModelElementsProsthesisProgressVisible.get();
                    }
                    if((dirtyFlags & 0x32L) != 0) {
                        if(statisticViewModelElementsProsthesisProgressVisibleGet) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                    }


                        // read statisticViewModel.elementsProsthesisProgressVisible.get() ? View.VISIBLE : View.GONE
                        statisticViewModelElementsProsthesisProgressVisibleBooleanVisibilityVisibilityGone = ((statisticViewModelElementsProsthesisProgressVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                // 0x34 is bit 2 (list observable) plus bits 4 and 5.
                if ((dirtyFlags & 0x34L) != 0) {
                    if (statisticViewModel != null) {
                        // read statisticViewModel.statisticElementsProsthesisVisible
                        statisticViewModelStatisticElementsProsthesisVisible = statisticViewModel.getStatisticElementsProsthesisVisible();
                    }
                    // Listener id 2, handled by onFieldChange case 2.
                    updateRegistration(2, statisticViewModelStatisticElementsProsthesisVisible);

                    if (statisticViewModelStatisticElementsProsthesisVisible != null) {
                        // read statisticViewModel.statisticElementsProsthesisVisible.get()
                        statisticViewModelStatisticElementsProsthesisVisibleGet = statisticViewModelStatisticElementsProsthesisVisible.get();
                    }
                    if((dirtyFlags & 0x34L) != 0) {
                        if(statisticViewModelStatisticElementsProsthesisVisibleGet) {
                                dirtyFlags |= 0x80L;
                        }
                        else {
                                dirtyFlags |= 0x40L;
                        }
                    }


                        // read statisticViewModel.statisticElementsProsthesisVisible.get() ? View.VISIBLE : View.GONE
                        statisticViewModelStatisticElementsProsthesisVisibleBooleanVisibilityVisibilityGone = ((statisticViewModelStatisticElementsProsthesisVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
        }
        // Only views whose inputs changed are touched: if just the progress observable changes,
        // onFieldChange sets 0x2, the check 0x2 & 0x32 passes while 0x2 & 0x34 and 0x2 & 0x31 are
        // zero, so only mainProgress is updated.
        if ((dirtyFlags & 0x32L) != 0) {

            this.mainProgress.setVisibility(statisticViewModelElementsProsthesisProgressVisibleBooleanVisibilityVisibilityGone);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            this.statisticElementProsthesisListRv.setVisibility(statisticViewModelStatisticElementsProsthesisVisibleBooleanVisibilityVisibilityGone);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.tvNoStatistic.setVisibility(statisticViewModelStatisticElementsProsthesisEmptyVisibleBooleanVisibilityVisibilityGone);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): statisticViewModel.statisticElementsProsthesisEmptyVisible
        flag 1 (0x2L): statisticViewModel.elementsProsthesisProgressVisible
        flag 2 (0x4L): statisticViewModel.statisticElementsProsthesisVisible
        flag 4 (0x10L): statisticViewModel
        flag 5 (0x20L): null
        flag 6 (0x40L): statisticViewModel.statisticElementsProsthesisVisible.get() ? View.VISIBLE : View.GONE
        flag 7 (0x80L): statisticViewModel.statisticElementsProsthesisVisible.get() ? View.VISIBLE : View.GONE
        flag 8 (0x100L): statisticViewModel.statisticElementsProsthesisEmptyVisible.get() ? View.VISIBLE : View.GONE
        flag 9 (0x200L): statisticViewModel.statisticElementsProsthesisEmptyVisible.get() ? View.VISIBLE : View.GONE
        flag 10 (0x400L): statisticViewModel.elementsProsthesisProgressVisible.get() ? View.VISIBLE : View.GONE
        flag 11 (0x800L): statisticViewModel.elementsProsthesisProgressVisible.get() ? View.VISIBLE : View.GONE
    flag mapping end*/
}
