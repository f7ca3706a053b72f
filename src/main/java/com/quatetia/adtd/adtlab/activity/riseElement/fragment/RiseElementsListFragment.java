/*
 * Displays a list of rise elements passed in through the fragment arguments and hands every user
 * action to the host activity. onCreateView reads the list and a mode flag from the arguments.
 * onActivityCreated then builds the RecyclerView, adapter and add button from them. The activity
 * is bound as the listener in onAttach and replaced by a no-op listener in onDetach. The first
 * visible row is saved in onSaveInstanceState and scrolled back to when the view is rebuilt.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.adapters.RiseElementsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows rise elements in a RecyclerView. Item clicks and the add button are forwarded to the host
 * activity, which must implement onRiseElementItemClickListener.
 */
public class RiseElementsListFragment extends Fragment {
    /**
     * Used both as the log tag and as the prefix of the saved-state key below.
     */
    private static final String TAG_DEBUG = ".activity.riseElement.fragment.RiseElementsListFragment";

    /**
     * When true, the add button is hidden, so the list can only be browsed and tapped.
     */
    private boolean mode = false;
    private RecyclerView recyclerView;
    /**
     * Bundle key for the saved scroll position, built as the log tag followed by "_position".
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    /**
     * Index of the row to scroll to after the view is rebuilt; it is 0 when there is no saved
     * state.
     */
    private int mActivatedPosition;
    private List<RiseElement> riseElementList;

    /**
     * The framework recreates fragments through a public no-argument constructor, so all input
     * arrives through the arguments Bundle rather than constructor parameters.
     */
    public RiseElementsListFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

            // Arguments are read again each time the view is created, so a recreated view shows
            // the same list the fragment was built with.
            riseElementList = getArguments().getParcelableArrayList("riseElementsLoaded");
            mode = getArguments().getBoolean("mode", false );

            // A missing list becomes an empty one, so the size log and the adapter below never
            // receive null.
            if(riseElementList==null) riseElementList = new ArrayList<>();
        Log.e(TAG_DEBUG, "!!!!" + riseElementList.size()  );


        return inflater.inflate(R.layout.fragment_rise_elements_list, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView returns the layout inflated in onCreateView; the guard skips all setup if no
        // view was produced.
        if (getView() != null) {
            recyclerView = getView().findViewById(com.quatetia.adtd.online.R.id.rvRiseElements);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());

            recyclerView.setLayoutManager(llm);
            // Tells the RecyclerView that changes to the adapter's contents do not change its own
            // size, so it can skip measuring itself again.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));


            // The adapter is given the same list instance held in riseElementList.
            RiseElementsListRVAdapter listRVAdapter = new RiseElementsListRVAdapter(riseElementList);
            recyclerView.setAdapter(listRVAdapter);
            // Row taps go to onItemClickListener, which relays them to whichever host listener is
            // current at tap time.
            listRVAdapter.setItemClickListener(onItemClickListener);

            DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();

            recyclerView.setItemAnimator(defaultItemAnimator);


            FloatingActionButton fabAddRiseElement = getView().findViewById(com.quatetia.adtd.online.R.id.fabAddRiseElement);
                // The tap is sent through listener, so it reaches the host activity while the
                // fragment is attached.
                fabAddRiseElement.setOnClickListener(view -> listener.onBtnAddRiseElementClicked());
                // In mode the button is only hidden; its click handler stays set.
                if(mode)
                    fabAddRiseElement.hide();

            // Restore the previously serialized activated item position.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            // With no saved state this scrolls to row 0, the top. If row 7 was first visible when
            // state was saved, the list reopens with row 7 at the top.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }


    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface onRiseElementItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        void onRiseElementClicked(RiseElement riseElement);
        /**
         * Called when the floating add button is tapped.
         */
        void onBtnAddRiseElementClicked();
    }

    /**
     * A dummy implementation of the {@link onRiseElementItemClickListener} interface that does
     * nothing. Used only when this fragment is not attached to an activity.
     */
    private static onRiseElementItemClickListener systemDummyListener = new onRiseElementItemClickListener() {

        @Override
        public void onRiseElementClicked(RiseElement riseElement) {
        }

        public void onBtnAddRiseElementClicked(){}
    };

    /**
     * Starts as the no-op listener, so any callback fired before onAttach or after onDetach is
     * dropped instead of reaching a missing activity.
     */
    private onRiseElementItemClickListener listener = systemDummyListener;

    /**
     * Bridges the adapter's click callback to the host interface. listener is read on each click,
     * not captured, so the current binding is always used.
     */
    private RiseElementsListRVAdapter.OnItemClickListener onItemClickListener = new RiseElementsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(RiseElement riseElement) {
            Log.d(TAG_DEBUG, "doctor_id=" + riseElement._id + riseElement.name);
            // Delivered to the host activity when attached, otherwise to the no-op listener.
            listener.onRiseElementClicked(riseElement);
        }
    };

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // The check uses getActivity, not the context argument. A host that does not implement the
        // interface makes attaching fail with IllegalStateException.
        if (!(activity instanceof onRiseElementItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's " +
                    "oRiseElementItemClickListener.");
        }

        // Activities containing this fragment must implement its callbacks.
        listener = (onRiseElementItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        listener = systemDummyListener;
        // Clearing the reference makes onSaveInstanceState skip the layout-manager query and save
        // the last known position instead.
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-reads the position only while a view with a LinearLayoutManager exists; otherwise the
        // previously stored value is kept.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // findFirstVisibleItemPosition returns NO_POSITION when no row is laid out, for
            // example with an empty list. In that case the old value is kept rather than saving
            // -1.
            if (first != RecyclerView.NO_POSITION) mActivatedPosition = first;
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

}
