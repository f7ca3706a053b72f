/*
 * Binds the add/edit note screen to an AddEditNoteViewModel in both directions. It copies the
 * model's title, content, date and time strings and its loading flag into nine views, and writes
 * text typed into four of those views back to the model. Setters and observed-field callbacks OR
 * bits into mDirtyFlags and request a rebind. executeBindings then takes and clears those bits
 * under the lock and refreshes only the views whose bits are set. The handler model supplies the
 * click targets for the date and time rows.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.notes.AddEditNoteViewModel;
import com.quatetia.adtd.adtlab.appCore.utils.view.ScrollChildSwipeRefreshLayout;

public class FragmentAddEditNoteBindingImpl extends FragmentAddEditNoteBinding  {

    /**
     * Both are null, so mapBindings finds the nine bound views only through their binding tags,
     * with no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final LinearLayout loadingContainer;
    /**
     * Date label at binding index 3; its text follows viewModel.dateStr and is written back by
     * dateTextAttrChanged.
     */
    @NonNull
    private final TextView mboundView3;
    /**
     * Alarm icon at index 5; the drawable is chosen from the current time string.
     */
    @NonNull
    private final ImageView mboundView5;
    /**
     * Time label at index 6; its text follows viewModel.timeStr and is written back by
     * timeTextAttrChanged.
     */
    @NonNull
    private final TextView mboundView6;
    // click listeners bound to the handler
    @Nullable
    private OnClickListenerImpl timeClickListener;
    /**
     * Created on the first bind with a non-null handler and reused afterwards; setValue only swaps
     * the target model.
     */
    @Nullable
    private OnClickListenerImpl1 dateClickListener;
    // listeners
    private InverseBindingListener contentTextAttrChanged = new InverseBindingListener() {
        // Copies etNoteContent's text into viewModel.content on every text change. If either the
        // model or the field is null, the edit is dropped silently.
        @Override
        public void onChange() {
            // Inverse of viewModel.content.get()
            //         is viewModel.content.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etNoteContent);
            // localize variables for thread safety
            // viewModel.content != null
            boolean viewModelContentJavaLangObjectNull = false;
            // viewModel.content
            ObservableField<String> viewModelContent = null;
            // viewModel
            AddEditNoteViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelContent = viewModel.content;
                viewModelContentJavaLangObjectNull = (viewModelContent) != (null);
                if (viewModelContentJavaLangObjectNull) {
                    viewModelContent.set(((String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener titleTextAttrChanged = new InverseBindingListener() {
        // Same reverse path for etNoteTitle into viewModel.title.
        @Override
        public void onChange() {
            // Inverse of viewModel.title.get()
            //         is viewModel.title.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(etNoteTitle);
            // localize variables for thread safety
            // viewModel.title
            ObservableField<String> viewModelTitle = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull1 = false;
            // viewModel.title != null
            boolean viewModelTitleJavaLangObjectNull = false;
            // viewModel
            AddEditNoteViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull1 = (viewModel) != (null);
            if (viewModelJavaLangObjectNull1) {
                viewModelTitle = viewModel.title;

                viewModelTitleJavaLangObjectNull = (viewModelTitle) != (null);
                if (viewModelTitleJavaLangObjectNull) {
                    viewModelTitle.set(((String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener dateTextAttrChanged = new InverseBindingListener() {
        // Reverse path for the date label; unlike content and title it reaches the field through
        // getDateStr().
        @Override
        public void onChange() {
            // Inverse of viewModel.dateStr.get()
            //         is viewModel.dateStr.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView3);
            // localize variables for thread safety
            // viewModel.dateStr != null
            boolean viewModelDateStrJavaLangObjectNull = false;
            // viewModel.dateStr
            ObservableField<String> viewModelDateStr = null;
            // viewModel
            AddEditNoteViewModel viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModelDateStr = viewModel.getDateStr();

                viewModelDateStrJavaLangObjectNull = (viewModelDateStr) != (null);

                if (viewModelDateStrJavaLangObjectNull) {
                    viewModelDateStr.set(((String) (callbackArg_0)));
                }
            }
        }
    };
    private InverseBindingListener timeTextAttrChanged = new InverseBindingListener() {
        // Reverse path for the time label through getTimeStr(); the new value drives the next icon
        // choice in executeBindings.
        @Override
        public void onChange() {
            // Inverse of viewModel.timeStr.get()
            //         is viewModel.timeStr.set((java.lang.String) callbackArg_0)
            String callbackArg_0 = TextViewBindingAdapter.getTextString(mboundView6);
            // localize variables for thread safety
            // viewModel.timeStr
            ObservableField<String> viewModelTimeStr = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull1 = false;
            // viewModel.timeStr != null
            boolean viewModelTimeStrJavaLangObjectNull = false;
            // viewModel
            AddEditNoteViewModel viewModel = mViewModel;

            viewModelJavaLangObjectNull1 = (viewModel) != (null);
            if (viewModelJavaLangObjectNull1) {
                viewModelTimeStr = viewModel.getTimeStr();

                viewModelTimeStrJavaLangObjectNull = (viewModelTimeStr) != (null);
                if (viewModelTimeStrJavaLangObjectNull) {
                    viewModelTimeStr.set(((String) (callbackArg_0)));
                }
            }
        }
    };

    public FragmentAddEditNoteBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects nine views into an array, and the private constructor reads them
        // back by index (0 refresh layout up to 8 content editor).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentAddEditNoteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five matches the local field ids 0 to 4 that updateRegistration and onFieldChange use
        // for the observed model fields.
        super(bindingComponent, root, 5
            , (EditText) bindings[8]
            , (EditText) bindings[7]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[4]
            , (ScrollChildSwipeRefreshLayout) bindings[0]
            );
        // Clearing each tag removes the binding tag that mapBindings used to find the view, so the
        // tag is free for other use.
        this.etNoteContent.setTag(null);
        this.etNoteTitle.setTag(null);
        this.loadingContainer = (LinearLayout) bindings[1];
        this.loadingContainer.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (ImageView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.noteDate.setTag(null);
        this.noteTime.setTag(null);
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // Sets only bit 0x80, which every mask in executeBindings includes, so the first pass
        // reads every field and attaches the text watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: 0x80 alone already selects every branch of
                // executeBindings.
                mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed; executeBindings resets the flags to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // The ids 2 and 5 are the same ones passed to notifyPropertyChanged by setHandler and
        // setViewModel; any other id returns false so the caller knows the variable does not
        // belong to this layout.
        if (2 == variableId) {
            setHandler((AddEditNoteViewModel) variable);
        }
        else if (5 == variableId) {
            setViewModel((AddEditNoteViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable AddEditNoteViewModel Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x20 only matches mask 0xa0, so a new handler rebinds the click listeners and
            // nothing else.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable AddEditNoteViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x40 is in masks 0xc1, 0xc2, 0xc4, 0xc8 and 0xd0, so a new model re-reads all
            // five observed fields but leaves the click listeners alone.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings: 0 dateStr, 1
        // dataLoading, 2 timeStr, 3 content, 4 title. Returning true schedules a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelDateStr((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelDataLoading((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelTimeStr((ObservableField<String>) object, fieldId);
            case 3 :
                return onChangeViewModelContent((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangeViewModelTitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelDateStr(ObservableField<String> ViewModelDateStr, int fieldId) {
        // fieldId 0 means the observable's own value changed; each field gets its own bit, 0x1
        // here, so only the date label is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelDataLoading(ObservableBoolean ViewModelDataLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTimeStr(ObservableField<String> ViewModelTimeStr, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelContent(ObservableField<String> ViewModelContent, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelTitle(ObservableField<String> ViewModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A change that arrives while this pass
        // runs sets fresh bits and leads to another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelDateStrGet = null;
        boolean viewModelDataLoadingGet = false;
        AddEditNoteViewModel handler = mHandler;
        ObservableField<String> viewModelDateStr = null;
        String viewModelTimeStrGet = null;
        String viewModelContentGet = null;
        String viewModelTitleGet = null;
        String androidTextStringEtNoteContent = null;
        String androidTextStringEtNoteTitle = null;
        ObservableField<String> viewModelTimeStr = null;
        ObservableField<String> viewModelContent = null;
        ObservableField<String> viewModelTitle = null;
        ObservableBoolean viewModelDataLoading = null;
        String androidTextStringMboundView3 = null;
        String androidTextStringMboundView6 = null;
        Drawable viewModelTimeDrawable = null;
        OnClickListenerImpl1 handlerOnClickDate = null;
        AddEditNoteViewModel viewModel = mViewModel;
        int viewModelDataLoadingNoteView = 0;
        boolean viewModelTimeIsEmpty = false;
        OnClickListenerImpl handlerOnClickTime = null;

        // 0xa0 is bit 0x80 (full refresh) or 0x20 (new handler). With a null handler both
        // listeners stay null, and the later setOnClickListener calls clear the rows' click
        // handling.
        if ((dirtyFlags & 0xa0L) != 0) {
            if (handler != null) {
                // read handler::onClickTime
                if (timeClickListener == null) {
                    timeClickListener = new OnClickListenerImpl();
                }
                handlerOnClickTime = timeClickListener.setValue(handler);
                // read handler::onClickDate
                if (dateClickListener == null) {
                    dateClickListener = new OnClickListenerImpl1();
                }
                handlerOnClickDate = dateClickListener.setValue(handler);
            }
        }
        // 0xff covers every input bit; each inner mask adds 0x80 and 0x40 to one field bit, so for
        // example a dateStr change (0x1) enters only the 0xc1 branch.
        if ((dirtyFlags & 0xffL) != 0) {


            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dateStr
                        viewModelDateStr = viewModel.getDateStr();
                    }
                    // Re-registers slot 0 on the current dateStr object, or on null, so later
                    // changes to it call onFieldChange with id 0; the old object stops notifying.
                    updateRegistration(0, viewModelDateStr);


                if (viewModelDateStr != null) {
                    // read viewModel.dateStr.get()
                    viewModelDateStrGet = viewModelDateStr.get();
                }
            }
            // A true dataLoading gives View.GONE for loadingContainer and enables and shows
            // refreshing on refreshLayout; false gives VISIBLE and disables it.
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.dataLoading
                        viewModelDataLoading = viewModel.dataLoading;
                    }
                    updateRegistration(1, viewModelDataLoading);


                if (viewModelDataLoading != null) {
                    // read viewModel.dataLoading.get()
                    viewModelDataLoadingGet = viewModelDataLoading.get();
                }
            // Bits 0x200 and 0x100 only record which branch was taken in the local copy; nothing
            // below reads them.
            if((dirtyFlags & 0xc2L) != 0) {
                if(viewModelDataLoadingGet) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }


                    // read viewModel.dataLoading.get() ? View.GONE : View.VISIBLE
                    viewModelDataLoadingNoteView = ((viewModelDataLoadingGet) ? (View.GONE) : (View.VISIBLE));
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.timeStr
                        viewModelTimeStr = viewModel.getTimeStr();
                    }
                    updateRegistration(2, viewModelTimeStr);


                if (viewModelTimeStr != null) {
                    // read viewModel.timeStr.get()
                    viewModelTimeStrGet = viewModelTimeStr.get();
                }


                // A null time string leaves viewModelTimeIsEmpty false. Only text equal to
                // R.string.choose_time, ignoring case, counts as no time chosen.
                if(viewModelTimeStrGet != null) {
                    // read viewModel.timeStr.get().equalsIgnoreCase(mboundView5.getResources().getString(R.string.choose_time))
                    viewModelTimeIsEmpty = viewModelTimeStrGet.equalsIgnoreCase(mboundView5.getResources().getString(R.string.choose_time));
                }
                if((dirtyFlags & 0xc4L) != 0) {
                    if(viewModelTimeIsEmpty) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                    // no time chosen shows the "alarm off" icon
                    viewModelTimeDrawable = ((viewModelTimeIsEmpty) ? (AppCompatResources.getDrawable(mboundView5.getContext(), R.drawable.ic_alarm_off_24dp)) : (AppCompatResources.getDrawable(mboundView5.getContext(), R.drawable.ic_alarm_on_24dp)));
            }
            // Mask 0xc8 is content bit 0x8 plus full or model refresh; it reads the value set in
            // etNoteContent below.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.content
                        viewModelContent = viewModel.content;
                    }
                    updateRegistration(3, viewModelContent);


                if (viewModelContent != null) {
                    // read viewModel.content.get()
                    viewModelContentGet = viewModelContent.get();
                }
            }
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.title;
                    }
                    updateRegistration(4, viewModelTitle);


                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
        }
        // Text goes back into the editors only on their own bit or a full or model refresh, so
        // typing in one editor does not rewrite the others.
        if ((dirtyFlags & 0xc8L) != 0) {

            androidTextStringEtNoteContent = viewModelContentGet;
            TextViewBindingAdapter.setText(this.etNoteContent, androidTextStringEtNoteContent);
        }
        // Watchers are attached only on a full refresh (0x80), so each editor and label gets its
        // reverse listener once rather than on every rebind.
        if ((dirtyFlags & 0x80L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.etNoteContent, null, null, null, contentTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etNoteTitle, null, null, null, titleTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView3, null, null, null, dateTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView6, null, null, null, timeTextAttrChanged);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            androidTextStringEtNoteTitle = viewModelTitleGet;
            TextViewBindingAdapter.setText(this.etNoteTitle, androidTextStringEtNoteTitle);
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            this.loadingContainer.setVisibility(viewModelDataLoadingNoteView);
            // Enabled and refreshing both take the same loading value, so the refresh layout only
            // accepts gestures while loading is true.
            this.refreshLayout.setEnabled(viewModelDataLoadingGet);
            this.refreshLayout.setRefreshing(viewModelDataLoadingGet);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidTextStringMboundView3 = viewModelDateStrGet;
            TextViewBindingAdapter.setText(this.mboundView3, androidTextStringMboundView3);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            this.mboundView5.setImageDrawable(viewModelTimeDrawable);
            androidTextStringMboundView6 = viewModelTimeStrGet;
            TextViewBindingAdapter.setText(this.mboundView6, androidTextStringMboundView6);
        }
        // A null listener here comes from a null handler, since setValue returns null for a null
        // model.
        if ((dirtyFlags & 0xa0L) != 0) {

            this.noteDate.setOnClickListener(handlerOnClickDate);
            this.noteTime.setOnClickListener(handlerOnClickTime);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl1 implements View.OnClickListener{
        private AddEditNoteViewModel value;
        /**
         * Returning null for a null model lets executeBindings pass null to setOnClickListener,
         * clearing the click rather than keeping a listener with no target.
         */
        public OnClickListenerImpl1 setValue(AddEditNoteViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            // Sends the tap to the model that was current at the last bind with a non-null
            // handler.
            this.value.onClickDate(view); 
        }
    }
    public static class OnClickListenerImpl implements View.OnClickListener{
        private AddEditNoteViewModel value;
        public OnClickListenerImpl setValue(AddEditNoteViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(View view) {
            // Same forwarding for the time row, to onClickTime.
            this.value.onClickTime(view); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
