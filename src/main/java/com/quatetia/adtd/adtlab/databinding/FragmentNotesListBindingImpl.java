/*
 * Binds the notes list layout to a NotesListViewModel, which can act as both view model and click
 * handler. Setters and observable callbacks set bits in mDirtyFlags. executeBindings then reads
 * the dataLoading and selectedMonth fields, re-registers them, and updates the refresh layout, the
 * date title and the two navigation buttons. The date title works in both directions.
 * titleDateandroidTextAttrChanged is attached as a text watcher and writes edited text back into
 * selectedMonth. That write marks bit 1 and rebinds the title.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public class FragmentNotesListBindingImpl extends FragmentNotesListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Id-only views take slots 4 to 7, after slots 0 to 3, which hold the views with binding
        // expressions.
        sViewsWithIds.put(R.id.calendar_border_left, 4);
        sViewsWithIds.put(R.id.calendar_border_right, 5);
        sViewsWithIds.put(R.id.title_date_holder, 6);
        sViewsWithIds.put(R.id.rv_notes, 7);
    }

    // listeners
    @Nullable
    private OnClickListenerImpl mHandlerOnClickNextButtonAndroidViewViewOnClickListener;
    /**
     * Each click listener is created on the first bind with a non-null handler and reused
     * afterwards.
     */
    @Nullable
    private OnClickListenerImpl1 mHandlerOnClickPrevButtonAndroidViewViewOnClickListener;
    // writes the edited date text back to viewModel.selectedMonth
    private InverseBindingListener titleDateandroidTextAttrChanged = new InverseBindingListener() {
        // Does nothing when the view model or its selectedMonth field is null, so text changes
        // made before a view model is set are not stored.
        @Override
        public void onChange() {
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.selectedMonth
            androidx.databinding.ObservableField<java.lang.String> viewModelSelectedMonth = null;
            // viewModel
            com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel viewModel = mViewModel;
            // viewModel.selectedMonth != null
            boolean viewModelSelectedMonthJavaLangObjectNull = false;
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // read viewModel.selectedMonth
                viewModelSelectedMonth = viewModel.getSelectedMonth();
                // read viewModel.selectedMonth != null
                viewModelSelectedMonthJavaLangObjectNull = (viewModelSelectedMonth) != (null);
                // Setting the field notifies its observers, including this binding's slot 1, which
                // schedules the title to be rebound.
                if (viewModelSelectedMonthJavaLangObjectNull) {
                    // read this.titleDate argument
                    viewModelSelectedMonth.set(((java.lang.String) (androidx.databinding.adapters.TextViewBindingAdapter.getTextString(titleDate))));
                }
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1;

    public FragmentNotesListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the slot count: the highest index in sViewsWithIds (7) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private FragmentNotesListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observable slots, matching local field ids 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
                , (android.view.View) bindings[4]
                , (android.view.View) bindings[5]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageButton) bindings[3]
                , (com.quatetia.adtd.adtlab.appCore.utils.view.ScrollChildSwipeRefreshLayout) bindings[0]
                , (androidx.recyclerview.widget.RecyclerView) bindings[7]
                , (android.widget.TextView) bindings[1]
                , (android.widget.FrameLayout) bindings[6]
        );
        // Clears the markers that mapBindings used to find the four bound views.
        this.navHeaderBack.setTag(null);
        this.navHeaderForward.setTag(null);
        this.refreshLayout.setTag(null);
        this.titleDate.setTag(null);
        setRootTag(root);
        // Starts the first full pass, which also installs the text watcher on titleDate.
        invalidateAll();
    }

    /**
     * Sets only bit 4 (0x10). Every mask in executeBindings contains it, and the 0x10 block that
     * installs the text watcher runs only after such a full invalidation.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    /**
     * Any nonzero bit means executeBindings still has work to do.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 2 is the handler and 5 is the view model. Any other id returns false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setHandler((com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel) variable);
        } else if (5 == variableId) {
            setViewModel((com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Bit 2 (0x4) is checked only by the 0x14 block, which rebuilds the two button listeners.
     */
    @Override
    public void setHandler(@Nullable com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Bit 3 (0x8) is in masks 0x19 and 0x1a, so a new view model makes dataLoading and
     * selectedMonth be read and registered again.
     */
    @Override
    public void setViewModel(@Nullable com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    /**
     * Slot 0 is the dataLoading ObservableBoolean and slot 1 is the selectedMonth ObservableField.
     * Any other slot returns false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelDataLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelSelectedMonth((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelDataLoading(androidx.databinding.ObservableBoolean ViewModelDataLoading, int fieldId) {
        // Only fieldId 0, sent when the observable's value is set, marks bit 0.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeViewModelSelectedMonth(androidx.databinding.ObservableField<java.lang.String> ViewModelSelectedMonth, int fieldId) {
        // Same rule, marking bit 1 for the date title.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so changes arriving during the pass are
        // kept for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel handler = mHandler;
        com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel viewModel = mViewModel;
        boolean viewModelDataLoadingGet = false;
        java.lang.String viewModelSelectedMonthGet = null;
        androidx.databinding.ObservableBoolean viewModelDataLoading = null;
        androidx.databinding.ObservableField<java.lang.String> viewModelSelectedMonth = null;

        // 0x19 is the dataLoading bit, the view model bit or a full invalidate. A null view model
        // or field leaves the loading flag false.
        if ((dirtyFlags & 0x19L) != 0) {

            if (viewModel != null) {
                // read viewModel.dataLoading
                viewModelDataLoading = viewModel.dataLoading;
            }
            // A null field releases the earlier slot 0 registration.
            updateRegistration(0, viewModelDataLoading);


            if (viewModelDataLoading != null) {
                // read viewModel.dataLoading.get()
                viewModelDataLoadingGet = viewModelDataLoading.get();
            }
        }
        // 0x1a is the selectedMonth bit, the view model bit or a full invalidate. A null view
        // model leaves the title text null.
        if ((dirtyFlags & 0x1aL) != 0) {

            if (viewModel != null) {
                // read viewModel.selectedMonth
                viewModelSelectedMonth = viewModel.getSelectedMonth();
            }
            updateRegistration(1, viewModelSelectedMonth);


            if (viewModelSelectedMonth != null) {
                // read viewModel.selectedMonth.get()
                viewModelSelectedMonthGet = viewModelSelectedMonth.get();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x14L) != 0) {

            // Previous-month clicks go to OnClickListenerImpl1 and next-month clicks to
            // OnClickListenerImpl. A null handler sets both listeners to null.
            this.navHeaderBack.setOnClickListener(((handler) == (null)) ? (null) : ((mHandlerOnClickPrevButtonAndroidViewViewOnClickListener == null) ? (mHandlerOnClickPrevButtonAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mHandlerOnClickPrevButtonAndroidViewViewOnClickListener).setValue(handler));
            this.navHeaderForward.setOnClickListener(((handler) == (null)) ? (null) : ((mHandlerOnClickNextButtonAndroidViewViewOnClickListener == null) ? (mHandlerOnClickNextButtonAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnClickNextButtonAndroidViewViewOnClickListener).setValue(handler));
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Both calls take the same dataLoading value, so the layout is enabled exactly while
            // it shows the refreshing state. When the value is false, both are turned off.
            this.refreshLayout.setEnabled(viewModelDataLoadingGet);
            this.refreshLayout.setRefreshing(viewModelDataLoadingGet);
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            // TextViewBindingAdapter.setText leaves the view alone when the text already matches.
            // So a value written back by the inverse listener does not reset the view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleDate, viewModelSelectedMonthGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Runs only on a full invalidation and attaches the inverse listener. The three null
            // callbacks mean only the change notification is used.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.titleDate, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, titleDateandroidTextAttrChanged);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel value;
        /**
         * Returns this for a non-null handler and null otherwise, so the caller can pass the
         * result straight to setOnClickListener.
         */
        public OnClickListenerImpl1 setValue(com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the back button click, with its view, to onClickPrevButton.
            this.value.onClickPrevButton(arg0); 
        }
    }
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel value;
        /**
         * Same contract as OnClickListenerImpl1.setValue, used for the forward button.
         */
        public OnClickListenerImpl setValue(com.quatetia.adtd.adtlab.activity.notes.NotesListViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the forward button click, with its view, to onClickNextButton.
            this.value.onClickNextButton(arg0); 
        }
    }

    /* flag mapping
        flag 0 (0x1L): viewModel.dataLoading
        flag 1 (0x2L): viewModel.selectedMonth
        flag 2 (0x4L): handler
        flag 3 (0x8L): viewModel
        flag 4 (0x10L): null
    flag mapping end*/
}
