/*
 * Loads the list of prosthesis elements from ElementProsthesisRepo and shows it in a RecyclerView,
 * forwarding row taps and add-button taps to the host activity. A boolean argument set through
 * newInstance chooses between read mode, which hides the add button, and editor mode. The backing
 * list is created once and refilled in place on each load. A load runs when the view is created
 * and whenever updateData is called. The first visible row is saved with instance state and
 * scrolled back to after recreation.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.data.ElementsProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;

import java.util.ArrayList;
import java.util.List;

public class ElementsProsthesisListFragment extends Fragment {
    private static final String ARG_MODE = "mode";

    private static final String STATE_ACTIVATED_POSITION = ".activity.elementsProsthesis.fragment.ElementsProsthesisListFragment_position";
    /**
     * Row index to scroll to: updated in onSaveInstanceState from the first visible row and set in
     * onActivityCreated, to 0 when nothing was saved.
     */
    private int mActivatedPosition;
    private RecyclerView recyclerView;
    private ElementsProsthesisListRVAdapter elementsProsthesisListRVAdapter;
    /**
     * This list object is handed to the adapter when it is created and afterwards only cleared and
     * refilled, never replaced.
     */
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    private ProgressBar progressLoading;

    // listeners
    private ElementsProsthesisListRVAdapter.OnItemClickListener onItemClickListener = new ElementsProsthesisListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(ElementProsthesis elementProsthesis) {
            Log.d(TAG_DEBUG, "elementProsthesis_id=" + elementProsthesis._id + elementProsthesis.name);
            listener.onElementProsthesisClicked(elementProsthesis);
        }
    };
    /**
     * Starts as the no-op so taps before onAttach are harmless.
     */
    private onElementProsthesisItemClickListener listener = systemDummyListener;
    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementsProsthesisListFragment";

    /**
     * true gives read mode with the add button hidden and false gives editor mode; onCreateView
     * reads the value back with false as the default.
     */
    public static ElementsProsthesisListFragment newInstance(boolean mode) {
        ElementsProsthesisListFragment fragment = new ElementsProsthesisListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // choice mode:true-read mode,false-editor mode
        boolean mode = getArguments().getBoolean(ARG_MODE, false);

        View rootView = inflater.inflate(R.layout.v2_elements_prosthesis_list_fragment, container, false);
        // May come back null, which is why both progress helpers check it before use.
        progressLoading = rootView.findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        // setup Adapter and RecyclerView
        this.recyclerView = rootView.findViewById(R.id.v2_elementsProsthesis_list_fragment_rv);
        // Must run before loadData below, which shows the progress bar and later fills the list
        // the adapter set up here displays.
        setupList();

        // setup btn
        FloatingActionButton btnAdd = rootView.findViewById(R.id.v2_elementsProsthesis_list_fragment_add);
        // The listener field is read at click time, so taps after detach reach the no-op listener.
        btnAdd.setOnClickListener(v -> listener.onBtnAddElementProsthesisClicked());
        if (mode) {
            btnAdd.hide();
        }

        // Runs each time the view is created, so a recreated view always reloads from the
        // repository rather than reusing old rows.
        loadData();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {

            // data from instance state
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // Restores the row saved by onSaveInstanceState; absent a saved value the list
                // starts at the top.
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            // The layout manager is the LinearLayoutManager installed by setupList in
            // onCreateView, so it is set by now.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (!(activity instanceof onElementProsthesisItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onElementProsthesisItemClickListener.");
        }

        // A host activity lacking the interface makes attaching fail with IllegalStateException.
        listener = (onElementProsthesisItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // The adapter must exist before it is attached to the RecyclerView on the next line.
        createListAdapter();
        recyclerView.setAdapter(this.elementsProsthesisListRVAdapter);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    private void createListAdapter() {
        // The adapter receives the field's list object, which fillList later mutates before
        // notifying the adapter.
        this.elementsProsthesisListRVAdapter = new ElementsProsthesisListRVAdapter(elementProsthesisList, getContext());
        this.elementsProsthesisListRVAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * Public hook that reruns the same load as view creation.
     */
    public void updateData() {
        // update list data
        loadData();
    }

    private void loadData() {
        showProgressBar();
        ElementProsthesisRepo.Companion.getInstance().getElementProsthesisList(list -> {
            // The callback may arrive after the fragment is detached; this check keeps fillList
            // and the progress bar from touching a fragment that is no longer added.
            if (isAdded()) {
                fillList(list);
                hideProgressBar();
            }
        });
    }

    private void fillList(List<? extends ElementProsthesis> fromDB) {
        // set data for adapter

        elementProsthesisList.clear();
        // Replaces the whole contents: a reload returning three elements after an earlier five
        // leaves exactly those three, in the order received.
        elementProsthesisList.addAll(fromDB);

        // setup Adapter
        if (elementsProsthesisListRVAdapter != null) {
            elementsProsthesisListRVAdapter.notifyDataSetChanged();
        } else {
            createListAdapter();
            recyclerView.setAdapter(elementsProsthesisListRVAdapter);
        }
    }

    private void hideProgressBar() {
        // Skips the change when detached or when no progress view was found in the layout.
        if (isAdded() && (progressLoading != null)) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (isAdded() && (progressLoading != null)) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the first visible row while the view exists, otherwise the position last held.
        if (getView() != null) {
            // The cast holds because setupList installs a LinearLayoutManager.
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // NO_POSITION (-1) comes back when no row is visible, for example with an empty list;
            // the earlier position is then kept instead of being overwritten.
            if (position != RecyclerView.NO_POSITION) {
                mActivatedPosition = position;
            }
        }
        // Written even without a view, so the last known position carries over to the next
        // recreation.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    public interface onElementProsthesisItemClickListener {
        void onElementProsthesisClicked(ElementProsthesis elementProsthesis);

        void onBtnAddElementProsthesisClicked();
    }

    /**
     * Shared no-op used before attach and after detach, so row and add-button taps then do
     * nothing.
     */
    private static onElementProsthesisItemClickListener systemDummyListener = new onElementProsthesisItemClickListener() {
        @Override
        public void onElementProsthesisClicked(ElementProsthesis elementProsthesis) {
        }

        @Override
        public void onBtnAddElementProsthesisClicked() {
        }
    };
}
