/*
 * Keeps a statistic selection screen, rooted in a ScrollView, in step with two StatisticViewModel
 * variables. The handler variable supplies click listeners for the two date texts and the login
 * button. The statisticViewModel variable supplies the two date texts and four flags, each of
 * which shows or hides one spinner together with its title. Setters and observable callbacks only
 * OR bits into the shared mDirtyFlags under the object lock and ask for a rebind. executeBindings
 * later takes and clears those bits, reads only the values whose bits are set, re-registers the
 * observables it read, and writes the results to the views. invalidateAll runs once in the
 * constructor so that the first pass writes every view.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;

/**
 * Concrete binding for the selection layout; the view fields and the mHandler and
 * mStatisticViewModel variables it writes are inherited from FragmentStatisticSelectionBinding.
 */
public class FragmentStatisticSelectionBindingImpl extends FragmentStatisticSelectionBinding  {

    /**
     * No included layouts are bound into this one.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views 12, 13 and 14 are located by resource id instead of by binding tag; they get typed
     * references in the base class but no bound values.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_initial_date_title, 12);
        sViewsWithIds.put(R.id.tv_end_date_title, 13);
        sViewsWithIds.put(R.id.barrier, 14);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // listeners
    private OnClickListenerImpl dateClickListener;
    /**
     * Both listener objects are created lazily once and then reused; each pass only changes which
     * view model they forward to.
     */
    private OnClickListenerImpl1 moreClickListener;
    // dirty flag
    private  long mDirtyFlags = -1;

    /**
     * mapBindings walks the view tree under root and fills a 15-slot array, indices 0 to 14, which
     * the private constructor casts into the typed fields.
     */
    public FragmentStatisticSelectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private FragmentStatisticSelectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 6 is the number of observable slots, matching localFieldId cases 0 to 5 in
        // onFieldChange; each bindings index must line up with the base constructor's parameter
        // order.
        super(bindingComponent, root, 6
            , (androidx.constraintlayout.widget.Barrier) bindings[14]
            , (android.widget.Button) bindings[11]
            , (android.widget.Spinner) bindings[8]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.Spinner) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags that mapBindings used to find each bound view; the id-located views 12
        // to 14 are not touched here.
        this.buttonChangeLogin.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.spinnerCadCam.setTag(null);
        this.spinnerCast.setTag(null);
        this.spinnerDoctor.setTag(null);
        this.spinnerTechnician.setTag(null);
        this.tvEndDate.setTag(null);
        this.tvInitialDate.setTag(null);
        this.tvSelectCadCamTitle.setTag(null);
        this.tvSelectCastTitle.setTag(null);
        this.tvSelectDoctorTitle.setTag(null);
        this.tvSelectTechnicianTitle.setTag(null);
        // Attaches this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Schedules the first pass with every value marked, so all listeners, texts and
        // visibilities are written at least once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is the all-values bit: every mask tested in executeBindings contains it,
                // so assigning it rather than ORing loses no pending work.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero means a setter or observable change has arrived since executeBindings last
            // cleared the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 2 maps to handler and 4 to statisticViewModel; a wrong object type here
        // fails at the cast.
        if (2 == variableId) {
            setHandler((StatisticViewModel) variable);
        }
        else if (4 == variableId) {
            setStatisticViewModel((StatisticViewModel) variable);
        }
        else {
            // Any other id is reported back as not accepted rather than failing.
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable StatisticViewModel Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x40 is tested only by the listener blocks, so a new handler rebuilds the click
            // listeners without rereading any view-model value.
            mDirtyFlags |= 0x40L;
        }
        // Tells observers of this binding that variable 2 changed, the same id setVariable uses
        // for handler.
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    public void setStatisticViewModel(@Nullable StatisticViewModel StatisticViewModel) {
        this.mStatisticViewModel = StatisticViewModel;
        synchronized(this) {
            // Bit 0x80 is in every view-model mask, so a new view model rereads all six
            // observables and re-registers them against the new instance.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number executeBindings gave to updateRegistration; returning
        // true makes the caller schedule a rebind, false leaves the flags as they were.
        switch (localFieldId) {
            case 0 :
                return onChangeStatisticViewModelTechniciansVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeStatisticViewModelStatisticEndDateObservable((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeStatisticViewModelCastsVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeStatisticViewModelDoctorsVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeStatisticViewModelCadCamsVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeStatisticViewModelStatisticInitialDateObservable((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeStatisticViewModelTechniciansVisible(androidx.databinding.ObservableBoolean StatisticViewModelTechniciansVisible, int fieldId) {
        // Only field id 0, which an ObservableBoolean or ObservableField reports when its value is
        // set, marks bit 0x1; any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for the end date text in slot 1 with bit 0x2; the handlers below use 0x4, 0x8,
     * 0x10 and 0x20 for slots 2 to 5.
     */
    private boolean onChangeStatisticViewModelStatisticEndDateObservable(androidx.databinding.ObservableField<java.lang.String> StatisticViewModelStatisticEndDateObservable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelCastsVisible(androidx.databinding.ObservableBoolean StatisticViewModelCastsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelDoctorsVisible(androidx.databinding.ObservableBoolean StatisticViewModelDoctorsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelCadCamsVisible(androidx.databinding.ObservableBoolean StatisticViewModelCadCamsVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeStatisticViewModelStatisticInitialDateObservable(androidx.databinding.ObservableField<java.lang.String> StatisticViewModelStatisticInitialDateObservable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during this pass
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String statisticViewModelStatisticEndDateObservableGet = null;
        int statisticViewModelCastsVisibleViewGONEViewVISIBLE = 0;
        // Both variables are read once into locals, so the whole pass works from one handler and
        // one view model even if a setter runs meanwhile.
        com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel handler = mHandler;
        int statisticViewModelDoctorsVisibleViewGONEViewVISIBLE = 0;
        int statisticViewModelTechniciansVisibleViewGONEViewVISIBLE = 0;
        com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel = mStatisticViewModel;
        androidx.databinding.ObservableBoolean StatisticViewModelTechniciansVisible = null;
        java.lang.String statisticViewModelStatisticInitialDateObservableGet = null;
        int statisticViewModelCadCamsVisibleViewGONEViewVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> StatisticViewModelStatisticEndDateObservable = null;
        androidx.databinding.ObservableBoolean StatisticViewModelCastsVisible = null;
        androidx.databinding.ObservableField<java.lang.String> StatisticViewModelStatisticInitialDateObservable = null;
        androidx.databinding.ObservableBoolean StatisticViewModelCadCamsVisible = null;
        androidx.databinding.ObservableBoolean StatisticViewModelDoctorsVisible = null;
        boolean statisticViewModelTechniciansVisibleGet = false;
        boolean statisticViewModelCastsVisibleGet = false;
        boolean statisticViewModelDoctorsVisibleGet = false;
        boolean statisticViewModelCadCamsVisibleGet = false;
        OnClickListenerImpl handlerOnClickDateListener = null;
        OnClickListenerImpl1 handlerOnClickMoreListener = null;

        // 0x140 is invalidate-all or a new handler; with a null handler both listener locals stay
        // null and the three clickable views end up with no listener.
        if ((dirtyFlags & 0x140L) != 0) {

                // setValue returns null for a null model, otherwise the reused listener now
                // pointing at this handler.
                if (handler != null) {
                    // read handler::onClickDate
                    handlerOnClickDateListener = (dateClickListener == null ? (dateClickListener = new OnClickListenerImpl()) : dateClickListener).setValue(handler);
                    // read handler::onClickMore
                    handlerOnClickMoreListener = (moreClickListener == null ? (moreClickListener = new OnClickListenerImpl1()) : moreClickListener).setValue(handler);
                }
        }
        // 0x1bf covers bits 0x1 to 0x20, the view-model bit and invalidate-all, so a handler-only
        // change (0x40) skips every read below.
        if ((dirtyFlags & 0x1bfL) != 0) {


                // Example: castsVisible set to true gives dirtyFlags 0x4; 0x181 & 0x4 is 0, so
                // this block is skipped while the 0x184 block reads true and yields View.VISIBLE.
                // A missing view model or observable reads as false, which maps to View.GONE.
                if ((dirtyFlags & 0x181L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.techniciansVisible
                            StatisticViewModelTechniciansVisible = StatisticViewModel.getTechniciansVisible();
                        }
                        // Points slot 0 at the observable just read, whether or not one was found,
                        // so later sets on it arrive at onFieldChange as localFieldId 0.
                        updateRegistration(0, StatisticViewModelTechniciansVisible);

                        // read StatisticViewModel.techniciansVisible.get()
                        statisticViewModelTechniciansVisibleGet = StatisticViewModelTechniciansVisible != null ? StatisticViewModelTechniciansVisible.get() : false;
                    if((dirtyFlags & 0x181L) != 0) {
                        if(statisticViewModelTechniciansVisibleGet) {
                                dirtyFlags |= 0x400L;
                        }
                        else {
                                dirtyFlags |= 0x200L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.techniciansVisible.get())
                        statisticViewModelTechniciansVisibleViewGONEViewVISIBLE = ((statisticViewModelTechniciansVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }


                // The end date text reads as null when the view model or its field is absent, and
                // that null goes straight to setText.
                if ((dirtyFlags & 0x182L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.statisticEndDateObservable
                            StatisticViewModelStatisticEndDateObservable = StatisticViewModel.getStatisticEndDateObservable();
                        }
                        updateRegistration(1, StatisticViewModelStatisticEndDateObservable);

                        // read StatisticViewModel.statisticEndDateObservable.get()
                        statisticViewModelStatisticEndDateObservableGet = StatisticViewModelStatisticEndDateObservable != null ? StatisticViewModelStatisticEndDateObservable.get() : null;
                }


                // Same read, register and map steps for castsVisible in slot 2.
                if ((dirtyFlags & 0x184L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.castsVisible
                            StatisticViewModelCastsVisible = StatisticViewModel.getCastsVisible();
                        }
                        updateRegistration(2, StatisticViewModelCastsVisible);

                        // read StatisticViewModel.castsVisible.get()
                        statisticViewModelCastsVisibleGet = StatisticViewModelCastsVisible != null ? StatisticViewModelCastsVisible.get() : false;
                    if((dirtyFlags & 0x184L) != 0) {
                        if(statisticViewModelCastsVisibleGet) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.castsVisible.get())
                        statisticViewModelCastsVisibleViewGONEViewVISIBLE = ((statisticViewModelCastsVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }


                // Same steps for doctorsVisible in slot 3.
                if ((dirtyFlags & 0x188L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.doctorsVisible
                            StatisticViewModelDoctorsVisible = StatisticViewModel.getDoctorsVisible();
                        }
                        updateRegistration(3, StatisticViewModelDoctorsVisible);

                        // read StatisticViewModel.doctorsVisible.get()
                        statisticViewModelDoctorsVisibleGet = StatisticViewModelDoctorsVisible != null ? StatisticViewModelDoctorsVisible.get() : false;
                    if((dirtyFlags & 0x188L) != 0) {
                        if(statisticViewModelDoctorsVisibleGet) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.doctorsVisible.get())
                        statisticViewModelDoctorsVisibleViewGONEViewVISIBLE = ((statisticViewModelDoctorsVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }


                // Same steps for cadCamsVisible in slot 4.
                if ((dirtyFlags & 0x190L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.cadCamsVisible
                            StatisticViewModelCadCamsVisible = StatisticViewModel.getCadCamsVisible();
                        }
                        updateRegistration(4, StatisticViewModelCadCamsVisible);

                        // read StatisticViewModel.cadCamsVisible.get()
                        statisticViewModelCadCamsVisibleGet = StatisticViewModelCadCamsVisible != null ? StatisticViewModelCadCamsVisible.get() : false;
                    if((dirtyFlags & 0x190L) != 0) {
                        if(statisticViewModelCadCamsVisibleGet) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }


                        // read androidx.databinding.ViewDataBinding.safeUnbox(StatisticViewModel.cadCamsVisible.get())
                        statisticViewModelCadCamsVisibleViewGONEViewVISIBLE = ((statisticViewModelCadCamsVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }


                // Initial date text in slot 5, null when the view model or its field is absent.
                if ((dirtyFlags & 0x1a0L) != 0) {

                        if (StatisticViewModel != null) {
                            // read StatisticViewModel.statisticInitialDateObservable
                            StatisticViewModelStatisticInitialDateObservable = StatisticViewModel.getStatisticInitialDateObservable();
                        }
                        updateRegistration(5, StatisticViewModelStatisticInitialDateObservable);

                        // read StatisticViewModel.statisticInitialDateObservable.get()
                        statisticViewModelStatisticInitialDateObservableGet = StatisticViewModelStatisticInitialDateObservable != null ? StatisticViewModelStatisticInitialDateObservable.get() : null;
                }
        }
        // Views are written only after all reads; one listener instance serves both date texts,
        // and onClickDate receives whichever view was clicked.
        if ((dirtyFlags & 0x140L) != 0) {

            this.buttonChangeLogin.setOnClickListener(handlerOnClickMoreListener);
            this.tvEndDate.setOnClickListener(handlerOnClickDateListener);
            this.tvInitialDate.setOnClickListener(handlerOnClickDateListener);
        }
        // Each spinner and its title are set from one value in the same block, so they always show
        // or hide together.
        if ((dirtyFlags & 0x190L) != 0) {

            this.spinnerCadCam.setVisibility(statisticViewModelCadCamsVisibleViewGONEViewVISIBLE);
            this.tvSelectCadCamTitle.setVisibility(statisticViewModelCadCamsVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            this.spinnerCast.setVisibility(statisticViewModelCastsVisibleViewGONEViewVISIBLE);
            this.tvSelectCastTitle.setVisibility(statisticViewModelCastsVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            this.spinnerDoctor.setVisibility(statisticViewModelDoctorsVisibleViewGONEViewVISIBLE);
            this.tvSelectDoctorTitle.setVisibility(statisticViewModelDoctorsVisibleViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            this.spinnerTechnician.setVisibility(statisticViewModelTechniciansVisibleViewGONEViewVISIBLE);
            this.tvSelectTechnicianTitle.setVisibility(statisticViewModelTechniciansVisibleViewGONEViewVISIBLE);
        }
        // The date texts are written only when their own bit, the view-model bit or invalidate-all
        // is set.
        if ((dirtyFlags & 0x182L) != 0) {

            this.tvEndDate.setText(statisticViewModelStatisticEndDateObservableGet);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {

            this.tvInitialDate.setText(statisticViewModelStatisticInitialDateObservableGet);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        /**
         * View model the listener forwards to; replaced on each pass that rebuilds listeners.
         */
        private StatisticViewModel value;
        /**
         * Returning null for a null model lets the caller hand the result straight to
         * setOnClickListener and leave the view without a listener.
         */
        public OnClickListenerImpl1 setValue(StatisticViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickMore(arg0); 
        }
    }
    /**
     * Forwards clicks to onClickDate of the last handler passed to setValue; executeBindings
     * attaches this one instance to both date views.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private StatisticViewModel value;
        public OnClickListenerImpl setValue(StatisticViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onClickDate(arg0); 
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): statisticViewModel.techniciansVisible
        flag 1 (0x2L): statisticViewModel.statisticEndDateObservable
        flag 2 (0x4L): statisticViewModel.castsVisible
        flag 3 (0x8L): statisticViewModel.doctorsVisible
        flag 4 (0x10L): statisticViewModel.cadCamsVisible
        flag 5 (0x20L): statisticViewModel.statisticInitialDateObservable
        flag 6 (0x40L): handler
        flag 7 (0x80L): statisticViewModel
        flag 8 (0x100L): null
        flag 9 (0x200L): statisticViewModel.techniciansVisible.get()
        flag 10 (0x400L): statisticViewModel.techniciansVisible.get()
        flag 11 (0x800L): statisticViewModel.castsVisible.get()
        flag 12 (0x1000L): statisticViewModel.castsVisible.get()
        flag 13 (0x2000L): statisticViewModel.doctorsVisible.get()
        flag 14 (0x4000L): statisticViewModel.doctorsVisible.get()
        flag 15 (0x8000L): statisticViewModel.cadCamsVisible.get()
        flag 16 (0x10000L): statisticViewModel.cadCamsVisible.get()
    flag mapping end*/
}
