/*
 * Declares the views and variables of the notes list layout, and leaves the variable setters
 * abstract for FragmentNotesListBindingImpl. The static inflate and bind methods all end in
 * ViewDataBinding.inflateInternal or bind with the layout id fragment_notes_list. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent(). Handler and view model share the
 * type NotesListViewModel, so one instance can fill both variables.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel;
import com.quatetia.adtd.adtlab.appCore.utils.view.ScrollChildSwipeRefreshLayout;

public abstract class FragmentNotesListBinding extends ViewDataBinding {

    @NonNull
    public final View calendarBorderLeft;

    @NonNull
    public final View calendarBorderRight;

    @NonNull
    public final ImageView navHeaderBack;

    @NonNull
    public final ImageButton navHeaderForward;

    @NonNull
    public final ScrollChildSwipeRefreshLayout refreshLayout;

    @NonNull
    public final RecyclerView rvNotes;

    @NonNull
    public final TextView titleDate;

    @NonNull
    public final FrameLayout titleDateHolder;

    /**
     * Target of the previous and next month clicks. It is stored apart from mViewModel even though
     * it has the same type.
     */
    @Bindable
    protected NotesListViewModel mHandler;

    @Bindable
    protected NotesListViewModel mViewModel;

    /**
     * _localFieldCount tells the superclass how many observable slots the subclass may register.
     * Every view argument is kept in a final field, so the views are fixed for the life of the
     * binding.
     */
    protected FragmentNotesListBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                       View calendarBorderLeft, View calendarBorderRight, ImageView navHeaderBack,
                                       ImageButton navHeaderForward, ScrollChildSwipeRefreshLayout refreshLayout,
                                       RecyclerView rvNotes, TextView titleDate, FrameLayout titleDateHolder) {
        super(_bindingComponent, _root, _localFieldCount);
        this.calendarBorderLeft = calendarBorderLeft;
        this.calendarBorderRight = calendarBorderRight;
        this.navHeaderBack = navHeaderBack;
        this.navHeaderForward = navHeaderForward;
        this.refreshLayout = refreshLayout;
        this.rvNotes = rvNotes;
        this.titleDate = titleDate;
        this.titleDateHolder = titleDateHolder;
    }

    public abstract void setHandler(@Nullable NotesListViewModel handler);

    public abstract void setViewModel(@Nullable NotesListViewModel viewModel);

    public NotesListViewModel getViewModel() {
        return mViewModel;
    }

    public NotesListViewModel getHandler() {
        return mHandler;
    }

    /**
     * If attachToRoot is true, the inflated view is added to root. The default binding component
     * is used.
     */
    @NonNull
    public static FragmentNotesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflation goes through ViewDataBinding so that the matching binding class is built for
        // fragment_notes_list.
        return ViewDataBinding.<FragmentNotesListBinding>inflateInternal(inflater,
                R.layout.fragment_notes_list, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching to one.
     */
    @NonNull
    public static FragmentNotesListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentNotesListBinding>inflateInternal(inflater,
                R.layout.fragment_notes_list, null, false, component);
    }

    /**
     * Wraps an already inflated fragment_notes_list view, using the default component.
     */
    @NonNull
    public static FragmentNotesListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentNotesListBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from fragment_notes_list.
        return (FragmentNotesListBinding)bind(component, view, R.layout.fragment_notes_list);
    }
}
