/*
 * Shows the note form through data binding and connects it to the activity's view model. The
 * activity must call setViewModel before the view is created, because onCreateView binds to the
 * view model and onResume starts it with the note id argument. Edit mode depends on whether the
 * arguments hold a note id, and it sets the action bar title and icon and the visibility of the
 * delete item. The floating button saves, the delete item deletes, and each change to the view
 * model's snackbar text shows a snackbar. That listener is removed in onDestroy, and onDetach
 * drops both the view model and activity references.
 */
package com.quatetia.adtd.adtlab.activity.notes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.utils.SnackbarUtils;
import com.quatetia.adtd.adtlab.databinding.FragmentAddEditNoteBinding;

public class AddEditNoteFragment extends Fragment {

    /**
     * The same key the activity uses when it builds the arguments bundle.
     */
    public static final String ARGUMENT_EDIT_NOTE_ID = "EDIT_NOTE_ID";

    /**
     * Decided in onCreateView, before onActivityCreated and the menu use it.
     */
    boolean isEditingMode;

    private AddEditNoteViewModel mViewModel;

    private AddEditNoteActivity targetActivity;

    /**
     * Kept so onDestroy can unregister exactly this callback.
     */
    private Observable.OnPropertyChangedCallback mSnackbarCallback;

    public static AddEditNoteFragment newInstance() {
        return new AddEditNoteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the calendar screen, so start is called
        // again with the same id each time.
        if (getArguments() != null) {
            mViewModel.start(getArguments().getString(ARGUMENT_EDIT_NOTE_ID));
        } else {
            mViewModel.start(null);
        }
    }

    public void setViewModel(AddEditNoteViewModel viewModel) {
        // Rejects null at once, before any lifecycle method uses the field.
        mViewModel = Preconditions.checkNotNull(viewModel);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupFab();
        setupSnackbar();
        setupActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentAddEditNoteBinding binding = DataBindingUtil.inflate(
                inflater, R.layout.fragment_add_edit_note, container, false);
        binding.setViewModel(mViewModel);
        // The same view model serves as both the layout's data and its event handler.
        binding.setHandler(mViewModel);

        // Called with 0 on every view creation, before the date from the arguments is applied.
        mViewModel.setTimeStr(0);

        if (getArguments() != null) {
            // Edit mode needs the key present with a non-null value. A missing date key gives 0
            // from getLong.
            isEditingMode = (getArguments().get(ARGUMENT_EDIT_NOTE_ID)) != null;
            mViewModel.setDate(getArguments().getLong(AddEditNoteActivity.ARG_SELECTED_DATE));
        }
        View root = binding.getRoot();
        setHasOptionsMenu(true);
        setRetainInstance(false);
        return root;
    }

    @Override
    public void onDestroy() {
        // The callback is null if onActivityCreated never ran. onDestroy runs before onDetach, so
        // mViewModel is still set at this point.
        if (mSnackbarCallback != null) {
            mViewModel.snackbarText.removeOnPropertyChangedCallback(mSnackbarCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment must be hosted by AddEditNoteActivity, because setupFab and setupActionBar
        // use targetActivity without a null check.
        if (context instanceof AddEditNoteActivity) {
            targetActivity = (AddEditNoteActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detaching, setViewModel must be called again before the view is next created.
        mViewModel = null;
        targetActivity = null;
    }

    private void setupSnackbar() {
        mSnackbarCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Each change notification shows the current text, read again at that moment.
                SnackbarUtils.showSnackbar(getView(), mViewModel.getSnackbarText());
            }
        };
        mViewModel.snackbarText.addOnPropertyChangedCallback(mSnackbarCallback);
    }

    private void setupFab() {
        // The button lives in the activity's layout, not in the fragment's view.
        FloatingActionButton fab =
                (FloatingActionButton) targetActivity.findViewById(R.id.fab_edit_note_done);
        fab.setImageResource(R.drawable.ic_done_white_24dp);
        fab.setOnClickListener(view -> mViewModel.saveNote());
    }

    private void setupActionBar() {
        ActionBar actionBar = targetActivity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        if (isEditingMode) {
            // Editing shows an empty title and a close icon instead of the up arrow; a new note
            // shows the add title.
            actionBar.setTitle("");
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        } else {
            actionBar.setTitle(R.string.notes_fragment_title_add);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Delete is shown only in edit mode, and the done item is always hidden because the
        // floating button saves.
        menu.findItem(R.id.action_remove_note).setVisible(isEditingMode);
        menu.findItem(R.id.action_done_note).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_note, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done_note:
                break;
            case R.id.action_remove_note:
                // The outcome comes back through the activity's onNoteDeleted, which returns a
                // date or closes the task.
                mViewModel.deleteNote();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
