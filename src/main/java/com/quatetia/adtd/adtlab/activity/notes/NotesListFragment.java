/*
 * Shows the notes held by NotesListViewModel in a RecyclerView and forwards taps and scrolls to
 * the hosting activity. onCreateView creates the view model, binds it to the layout and observes
 * its item list with the view's lifecycle, pushing each list into the adapter; onActivityCreated
 * then subscribes to snackbarText. While resumed, the view model is started and a broadcast
 * receiver for BROADCAST_ACTION asks it to reload, so other screens can refresh this list by
 * sending that action. The host must implement OnNoteItemClickListener; implementing
 * OnScrollRVListener is optional.
 */
package com.quatetia.adtd.adtlab.activity.notes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsParentActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnScrollRVListener;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Note;
import com.quatetia.adtd.adtlab.appCore.utils.SnackbarUtils;
import com.quatetia.adtd.adtlab.databinding.FragmentNotesListBinding;

import java.util.ArrayList;
import java.util.List;

public class NotesListFragment extends Fragment {

    private static final String TAG = "NotesListFragment";
    public static final String ARGUMENT_SELECTED_DATE = "selected_date";

    private OnNoteItemClickListener onNoteItemClickListener;
    private NotesListViewModel mViewModel;
    /**
     * Filled only when the host is a DetailTabsParentActivity; cleared in onDetach.
     */
    private DetailTabsParentActivity targetActivity;

    public NotesListRVAdapter notesListRVAdapter;
    private RecyclerView recyclerView;

    private Observable.OnPropertyChangedCallback mSnackbarCallback;

    public static NotesListFragment newInstance() {
        return new NotesListFragment();
    }

    // region life cycle
    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume; the receiver is registered here and unregistered in onPause,
        // so reload broadcasts are only handled while the fragment is resumed.
        mViewModel.start();
        IntentFilter intentFilter = new IntentFilter(BROADCAST_ACTION);
        Context context = getContext();
        if (context != null) context.registerReceiver(br, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) context.unregisterReceiver(br);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
        // Runs after onCreateView, so mViewModel already exists when the callback is attached.
        setupSnackbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.e(TAG, "onCreateView");
        FragmentNotesListBinding fragmentNotesBinding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_notes_list, container, false);
        // Scoped to this fragment's ViewModelStore rather than the activity's.
        mViewModel = new ViewModelProvider(this).get(NotesListViewModel.class);
        fragmentNotesBinding.setViewModel(mViewModel);
        fragmentNotesBinding.setHandler(mViewModel);
        View root = fragmentNotesBinding.getRoot();

        recyclerView = root.findViewById(R.id.rv_notes);
        // The adapter must exist before setupRecyclerView attaches it.
        setupRVAdapter();
        setupRecyclerView();

        setHasOptionsMenu(true);
        setRetainInstance(false);

        // Observation starts only after the adapter exists, since setNotes writes into it.
        observeViewModel();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The callback is removed together with the view because it calls getView; nulling it
        // keeps onDestroy from removing it a second time.
        if (mSnackbarCallback != null) {
            mViewModel.snackbarText.removeOnPropertyChangedCallback(mSnackbarCallback);
            mSnackbarCallback = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mSnackbarCallback != null) {
            mViewModel.snackbarText.removeOnPropertyChangedCallback(mSnackbarCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that isn't an OnNoteItemClickListener fails fast with IllegalStateException; the
        // scroll listener keeps its no-op default unless the host implements OnScrollRVListener.
        if (context instanceof DetailTabsParentActivity) {
            targetActivity = (DetailTabsParentActivity) context;
        }
        if (context instanceof OnNoteItemClickListener) {
            onNoteItemClickListener = (OnNoteItemClickListener) context;
        } else {
            throw new IllegalStateException();
        }
        if (context instanceof OnScrollRVListener) {
            scrollListener = (OnScrollRVListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mViewModel is nulled here, which is why the broadcast receiver checks it before
        // reloading.
        mViewModel = null;
        targetActivity = null;
        onNoteItemClickListener = null;
    }
// endregion

    // region implements interfaces


    // This interface must be implemented by activities that contain this
    // fragment to allow an interaction in this fragment to be communicated
    // to the activity.
    public interface OnNoteItemClickListener {
        void onNoteItemClicked(Note note);
    }
// endregion

    // region class methods
    private void observeViewModel() {
        // The fragment view's lifecycle owner is used, so updates follow the fragment view's
        // lifecycle.
        mViewModel.getItems().observe(getViewLifecycleOwner(), this::setNotes
        );
    }

    private void setupSnackbar() {
        mSnackbarCallback = new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                // Fires on every snackbarText change and shows the current text under the
                // fragment's view.
                SnackbarUtils.showSnackbar(getView(), mViewModel.getSnackbarText());
            }
        };

        mViewModel.snackbarText.addOnPropertyChangedCallback(mSnackbarCallback);
    }

    private void setupRVAdapter() {
        notesListRVAdapter = new NotesListRVAdapter(new ArrayList<>());
        // Item taps go straight to the host activity captured in onAttach.
        notesListRVAdapter.setItemClickListener(notesItem -> onNoteItemClickListener.onNoteItemClicked(notesItem));

    }

    private void setupRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppDTLab.Companion.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setAdapter(notesListRVAdapter);
        // Scroll events are forwarded to scrollListener, which is either the host or the static
        // no-op listener, so no null check is needed.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                scrollListener.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                scrollListener.onScrollStateChanged(recyclerView, newState);
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void setNotes(List<Note> notes) {
        Log.e(TAG, "setNotes() notes.size() = " + notes.size());
        notesListRVAdapter.setNotes(notes);
    }

    /**
     * Only valid while mViewModel exists, that is after onCreateView and before onDetach.
     */
    public void setSelectedDate(long selectedDateInMillis) {
        mViewModel.setSelectedDate(selectedDateInMillis);
    }

    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mViewModel != null) {
                mViewModel.reloadData();
            }
        }
    };

    public static final String BROADCAST_ACTION = "com.quatetia.adtd.adtlab.activity.notes.NotesListFragment";

    /**
     * Starts as a shared no-op instance; onAttach replaces it when the host listens for scrolls.
     */
    private OnScrollRVListener scrollListener = systemDummyScrollListener;
    private static OnScrollRVListener systemDummyScrollListener = new OnScrollRVListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

        }
    };
// endregion
}
