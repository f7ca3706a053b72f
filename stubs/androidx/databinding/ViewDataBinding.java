// Stand-in for androidx.databinding.ViewDataBinding (databinding-runtime is not served): the base
// of the generated bindings. It maps tagged views, watches registered Observables and LiveData,
// and runs the subclass's executeBindings() on the main thread when something changed.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class ViewDataBinding extends BaseObservable {
    private static final String LAYOUT_TAG_PREFIX = "layout/";
    private static final String BINDING_TAG_PREFIX = "binding_";

    /** Root view to its binding; the view itself keeps the binding alive (see setRootTag). */
    private static final Map<View, WeakReference<ViewDataBinding>> BINDINGS_BY_ROOT = new WeakHashMap<>();

    private final DataBindingComponent bindingComponent;
    private final View root;
    /** One slot per local field id used with updateRegistration / updateLiveDataRegistration. */
    private final Registration[] registrations;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable rebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                rebindPosted = false;
            }
            executePendingBindings();
        }
    };
    private boolean rebindPosted;
    private boolean executing;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.bindingComponent = toBindingComponent(bindingComponent);
        this.root = root;
        this.registrations = new Registration[localFieldCount];
    }

    /** The outermost view of the bound layout. */
    public View getRoot() {
        return root;
    }

    /** Marks everything dirty and requests a rebind. */
    public abstract void invalidateAll();

    /** True if some change has not yet reached the views. */
    public abstract boolean hasPendingBindings();

    /** Sets the layout variable with this BR id; false if the layout has no such variable. */
    public abstract boolean setVariable(int variableId, Object value);

    /** Called when the Observable or LiveData registered at localFieldId changes; true = rebind. */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /** Copies the dirty values into the views. */
    protected abstract void executeBindings();

    /**
     * Runs executeBindings() now if anything is pending. Called while bindings are already
     * executing, it only requests another pass.
     */
    public void executePendingBindings() {
        if (executing) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        executing = true;
        try {
            executeBindings();
        } finally {
            executing = false;
        }
    }

    /**
     * Schedules executePendingBindings() on the main thread's Looper. Several requests before it
     * runs are folded into one pass.
     */
    protected void requestRebind() {
        synchronized (this) {
            if (rebindPosted) {
                return;
            }
            rebindPosted = true;
        }
        mainHandler.post(rebindRunnable);
    }

    /** Records this binding as the one for its root view and lets the view keep it alive. */
    protected void setRootTag(View view) {
        view.addOnAttachStateChangeListener(new BindingHolder(this));
        synchronized (BINDINGS_BY_ROOT) {
            BINDINGS_BY_ROOT.put(view, new WeakReference<>(this));
        }
    }

    /**
     * Watches observable in slot localFieldId, dropping whatever that slot watched before. Returns
     * true if the slot now watches a different object; null just clears the slot.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        return updateSlot(localFieldId, observable, observable == null ? null : new ObservableRegistration(this, localFieldId, observable));
    }

    /** As updateRegistration, for a LiveData observed with observeForever. */
    protected boolean updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        return updateSlot(localFieldId, liveData, liveData == null ? null : new LiveDataRegistration(this, localFieldId, liveData));
    }

    private boolean updateSlot(int localFieldId, Object target, Registration fresh) {
        Registration old = registrations[localFieldId];
        if (target == null) {
            if (old != null) {
                registrations[localFieldId] = null;
                old.unregister();
            }
            return false;
        }
        if (old != null && old.target == target) {
            return false;
        }
        if (old != null) {
            old.unregister();
        }
        registrations[localFieldId] = fresh;
        fresh.register();
        return true;
    }

    /** Entry point for the listeners: ignores stale slots, else asks the subclass. */
    private void handleFieldChange(Registration from, int fieldId) {
        if (registrations[from.localFieldId] != from) {
            return;
        }
        if (onFieldChange(from.localFieldId, from.target, fieldId)) {
            requestRebind();
        }
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent, toBindingComponent(bindingComponent));
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(toBindingComponent(bindingComponent), view, layoutId);
    }

    /**
     * Walks the tree under root and returns numBindings slots: slot 0 is root when its tag starts
     * with "layout/", a view tagged "binding_N" goes to slot N, and an untagged view whose id is a
     * key of viewsWithIds goes to the slot given there. Included layouts are not supported
     * (includes is always null in this app).
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapView(root, true, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapView(View view, boolean isRoot, Object[] bindings, SparseIntArray viewsWithIds) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String text = (String) tag;
            if (isRoot && text.startsWith(LAYOUT_TAG_PREFIX)) {
                index = 0;
            } else if (text.startsWith(BINDING_TAG_PREFIX)) {
                try {
                    index = Integer.parseInt(text.substring(BINDING_TAG_PREFIX.length()));
                } catch (NumberFormatException e) {
                    throw new IllegalStateException("Bad data binding tag: " + text, e);
                }
            }
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0) {
            if (index >= bindings.length) {
                throw new IllegalStateException("View " + view + " maps to slot " + index
                        + " but the binding has only " + bindings.length + " slots");
            }
            if (bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapView(group.getChildAt(i), false, bindings, viewsWithIds);
            }
        }
    }

    /** The binding already made for this root view, or null. */
    static ViewDataBinding getBinding(View root) {
        synchronized (BINDINGS_BY_ROOT) {
            WeakReference<ViewDataBinding> ref = BINDINGS_BY_ROOT.get(root);
            return ref == null ? null : ref.get();
        }
    }

    private static DataBindingComponent toBindingComponent(Object component) {
        if (component == null) {
            return null;
        }
        if (!(component instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("Not a DataBindingComponent: " + component.getClass());
        }
        return (DataBindingComponent) component;
    }

    /** Describes included layouts in the generated code; this app never has any (always null). */
    public static class IncludedLayouts {
    }

    /** Held by the root view so the binding lives as long as its views, as callers expect. */
    private static final class BindingHolder implements View.OnAttachStateChangeListener {
        @SuppressWarnings("unused")
        private final ViewDataBinding binding;

        BindingHolder(ViewDataBinding binding) {
            this.binding = binding;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    }

    /** One watched object in one slot. It holds the binding weakly, so a model cannot leak it. */
    private abstract static class Registration {
        final WeakReference<ViewDataBinding> binding;
        final int localFieldId;
        final Object target;

        Registration(ViewDataBinding binding, int localFieldId, Object target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        abstract void register();

        abstract void unregister();

        void changed(int fieldId) {
            ViewDataBinding owner = binding.get();
            if (owner == null) {
                unregister();
                return;
            }
            owner.handleFieldChange(this, fieldId);
        }
    }

    private static final class ObservableRegistration extends Registration {
        private final Observable.OnPropertyChangedCallback callback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                changed(propertyId);
            }
        };

        ObservableRegistration(ViewDataBinding binding, int localFieldId, Observable target) {
            super(binding, localFieldId, target);
        }

        @Override
        void register() {
            ((Observable) target).addOnPropertyChangedCallback(callback);
        }

        @Override
        void unregister() {
            ((Observable) target).removeOnPropertyChangedCallback(callback);
        }
    }

    private static final class LiveDataRegistration extends Registration {
        /** observeForever delivers the current value at once; executeBindings reads it anyway. */
        private boolean registering;
        private final Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                if (!registering) {
                    changed(0);
                }
            }
        };

        LiveDataRegistration(ViewDataBinding binding, int localFieldId, LiveData<?> target) {
            super(binding, localFieldId, target);
        }

        @SuppressWarnings("unchecked")
        @Override
        void register() {
            registering = true;
            try {
                ((LiveData<Object>) target).observeForever(observer);
            } finally {
                registering = false;
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        void unregister() {
            ((LiveData<Object>) target).removeObserver(observer);
        }
    }
}
