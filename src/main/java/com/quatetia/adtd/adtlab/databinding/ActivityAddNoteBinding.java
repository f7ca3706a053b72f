/*
 * Gives activity_add_note a typed binding whose final fields hold the views found by id. The
 * static inflate and bind methods all end in ViewDataBinding: the forms without a component pass
 * DataBindingUtil's default one to the deprecated overloads, which either inflate the layout by
 * its id or bind an existing root. ActivityAddNoteBindingImpl maps the views to slots and hands
 * them to the protected constructor, so callers only ever get this abstract type back.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;

/**
 * Base binding for activity_add_note. The layout declares no variables, so this only exposes the
 * toolbar, the fragment container and the done button. AddEditNoteActivity uses plain
 * setContentView; only the mapper creates this binding.
 */
public abstract class ActivityAddNoteBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final FloatingActionButton fabEditNoteDone;

    @NonNull
    public final Toolbar toolbar;

    /**
     * ActivityAddNoteBindingImpl passes 0 as _localFieldCount, since there is no observable to
     * watch, and passes the views from slots 2, 3 and 1 in this order.
     */
    protected ActivityAddNoteBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                     FrameLayout contentFrame, FloatingActionButton fabEditNoteDone,
                                     Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentFrame = contentFrame;
        this.fabEditNoteDone = fabEditNoteDone;
        this.toolbar = toolbar;
    }

    @NonNull
    public static ActivityAddNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Passes the default component, so the caller need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAddNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates R.layout.activity_add_note into root, attaches it only when
        // attachToRoot is true, and returns the binding made for that layout.
        return ViewDataBinding.<ActivityAddNoteBinding>inflateInternal(inflater,
                R.layout.activity_add_note, root, attachToRoot, component);
    }

    @NonNull
    public static ActivityAddNoteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAddNoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null root and false leave the inflated view detached, so the caller must add
        // binding.getRoot() to a parent itself.
        return ViewDataBinding.<ActivityAddNoteBinding>inflateInternal(inflater,
                R.layout.activity_add_note, null, false, component);
    }

    @NonNull
    public static ActivityAddNoteBinding bind(@NonNull View view) {
        // Uses the default component, like the inflate forms without one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ActivityAddNoteBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an activity_add_note layout, since the lookup is keyed by
        // that layout id before the cast.
        return (ActivityAddNoteBinding)bind(component, view, R.layout.activity_add_note);
    }
}
