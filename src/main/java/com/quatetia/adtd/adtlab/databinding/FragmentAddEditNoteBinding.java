package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.notes.AddEditNoteViewModel;
import com.quatetia.adtd.adtlab.appCore.utils.view.ScrollChildSwipeRefreshLayout;

/**
 * Base binding for fragment_add_edit_note. It exposes the views that have an id as final fields
 * and holds the handler and view model variables. The subclass writes their values into the
 * views.
 */
public abstract class FragmentAddEditNoteBinding extends ViewDataBinding {

    @NonNull
    public final EditText etNoteContent;

    @NonNull
    public final EditText etNoteTitle;

    @NonNull
    public final LinearLayout noteDate;

    @NonNull
    public final LinearLayout noteTime;

    @NonNull
    public final ScrollChildSwipeRefreshLayout refreshLayout;

    /**
     * Both variables have the type AddEditNoteViewModel. The handler supplies the date and time
     * click methods, and the view model supplies the observed text and loading state.
     */
    @Bindable
    protected AddEditNoteViewModel mViewModel;

    @Bindable
    protected AddEditNoteViewModel mHandler;

    protected FragmentAddEditNoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                         EditText etNoteContent, EditText etNoteTitle, LinearLayout noteDate,
                                         LinearLayout noteTime, ScrollChildSwipeRefreshLayout refreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etNoteContent = etNoteContent;
        this.etNoteTitle = etNoteTitle;
        this.noteDate = noteDate;
        this.noteTime = noteTime;
        this.refreshLayout = refreshLayout;
    }

    public abstract void setViewModel(@Nullable AddEditNoteViewModel viewModel);

    @Nullable
    public AddEditNoteViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setHandler(@Nullable AddEditNoteViewModel handler);

    @Nullable
    public AddEditNoteViewModel getHandler() {
        return mHandler;
    }

    @NonNull
    public static FragmentAddEditNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default binding component. root and attachToRoot behave as they do for
        // LayoutInflater.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAddEditNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentAddEditNoteBinding>inflateInternal(inflater,
                R.layout.fragment_add_edit_note, root, attachToRoot, component);
    }

    @NonNull
    public static FragmentAddEditNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAddEditNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so no parent layout params are applied to
        // the root view.
        return ViewDataBinding.<FragmentAddEditNoteBinding>inflateInternal(inflater,
                R.layout.fragment_add_edit_note, null, false, component);
    }

    @NonNull
    public static FragmentAddEditNoteBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentAddEditNoteBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of a fragment_add_edit_note layout, since the lookup is keyed
        // by that layout id before the cast.
        return (FragmentAddEditNoteBinding)bind(component, view, R.layout.fragment_add_edit_note);
    }
}
