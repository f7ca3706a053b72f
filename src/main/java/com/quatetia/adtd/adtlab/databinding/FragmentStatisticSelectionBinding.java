/*
 * Declares the typed binding for the fragment_statistic_selection layout, which holds a constraint
 * barrier, a button, four spinners, two date texts and six title texts. Each view reference is
 * final and is set once by the constructor from values that a generated subclass passes in. Two
 * bindable slots both hold a StatisticViewModel, one named for the view model and one for a
 * handler; the subclass implements their setters. The static inflate and bind methods hand the
 * layout id to ViewDataBinding, which builds that subclass, with or without a parent and with the
 * default or a given component.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public abstract class FragmentStatisticSelectionBinding extends ViewDataBinding {
    /**
     * A ConstraintLayout helper view, exposed like the other views.
     */
    @NonNull
    public final Barrier barrier;
    @NonNull
    public final Button buttonChangeLogin;
    /**
     * The four spinners are exposed so code outside the binding can attach adapters and listeners.
     */
    @NonNull
    public final Spinner spinnerCadCam;
    @NonNull
    public final Spinner spinnerCast;
    @NonNull
    public final Spinner spinnerDoctor;
    @NonNull
    public final Spinner spinnerTechnician;
    /**
     * tvEndDate and tvInitialDate are the value texts; the *Title fields are their labels.
     */
    @NonNull
    public final TextView tvEndDate;
    @NonNull
    public final TextView tvEndDateTitle;
    @NonNull
    public final TextView tvInitialDate;
    @NonNull
    public final TextView tvInitialDateTitle;
    @NonNull
    public final TextView tvSelectCadCamTitle;
    @NonNull
    public final TextView tvSelectCastTitle;
    @NonNull
    public final TextView tvSelectDoctorTitle;
    @NonNull
    public final TextView tvSelectTechnicianTitle;
    /**
     * Only the subclass's setStatisticViewModel writes this field; getStatisticViewModel reads it.
     */
    @Bindable
    protected com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel mStatisticViewModel;
    /**
     * Same type as mStatisticViewModel but a separate slot; the two may hold the same or different
     * instances.
     */
    @Bindable
    protected com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel mHandler;
    /**
     * The argument order must match the order the subclass passes its bound views in, or a view
     * would be stored in the wrong field.
     */
    protected FragmentStatisticSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount, Barrier barrier, Button buttonChangeLogin, Spinner spinnerCadCam, Spinner spinnerCast, Spinner spinnerDoctor, Spinner spinnerTechnician, TextView tvEndDate, TextView tvEndDateTitle, TextView tvInitialDate, TextView tvInitialDateTitle, TextView tvSelectCadCamTitle, TextView tvSelectCastTitle, TextView tvSelectDoctorTitle, TextView tvSelectTechnicianTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.barrier = barrier;
        this.buttonChangeLogin = buttonChangeLogin;
        this.spinnerCadCam = spinnerCadCam;
        this.spinnerCast = spinnerCast;
        this.spinnerDoctor = spinnerDoctor;
        this.spinnerTechnician = spinnerTechnician;
        this.tvEndDate = tvEndDate;
        this.tvEndDateTitle = tvEndDateTitle;
        this.tvInitialDate = tvInitialDate;
        this.tvInitialDateTitle = tvInitialDateTitle;
        this.tvSelectCadCamTitle = tvSelectCadCamTitle;
        this.tvSelectCastTitle = tvSelectCastTitle;
        this.tvSelectDoctorTitle = tvSelectDoctorTitle;
        this.tvSelectTechnicianTitle = tvSelectTechnicianTitle;
    }
    /**
     * Abstract so the generated subclass can decide whether setting it marks bindings dirty.
     */
    public abstract void setStatisticViewModel(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel StatisticViewModel);
    @Nullable
    public com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel getStatisticViewModel() {
        return mStatisticViewModel;
    }
    /**
     * Abstract for the same reason; the getter below returns whatever the subclass stored.
     */
    public abstract void setHandler(@Nullable com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel Handler);
    @Nullable
    public com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel getHandler() {
        return mHandler;
    }
    @NonNull
    public static FragmentStatisticSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default component, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The layout id chooses the generated subclass; root and attachToRoot have the usual
        // LayoutInflater meaning.
        return ViewDataBinding.<FragmentStatisticSelectionBinding>inflateInternal(inflater, R.layout.fragment_statistic_selection, root, attachToRoot, component);
    }
    @NonNull
    public static FragmentStatisticSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes no parent and false, so the returned root is not attached and the caller must add
        // it.
        return ViewDataBinding.<FragmentStatisticSelectionBinding>inflateInternal(inflater, R.layout.fragment_statistic_selection, null, false, component);
    }
    @NonNull
    public static FragmentStatisticSelectionBinding bind(@NonNull View view) {
        // Binds a view that is already inflated, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentStatisticSelectionBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast holds only if the view was inflated from fragment_statistic_selection.
        return (FragmentStatisticSelectionBinding)bind(component, view, R.layout.fragment_statistic_selection);
    }
}
