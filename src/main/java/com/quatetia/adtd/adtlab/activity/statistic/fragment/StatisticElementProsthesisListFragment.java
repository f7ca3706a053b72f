/*
 * Shows the element prostheses held by the shared statistic view model in a vertical RecyclerView,
 * and keeps the scroll position when the fragment is recreated. onAttach stores the host
 * StatisticActivity. onCreateView uses that activity to get the activity-scoped view model, builds
 * the list, and subscribes setElementsList, so the adapter receives each list the view model
 * publishes. onSaveInstanceState writes the first visible position into the saved state, and
 * onActivityCreated scrolls back to it. onPause separately records the first visible index and its
 * pixel offset in the public index and top fields, unless backPressed was set before the pause.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticActivity;
import com.quatetia.adtd.adtlab.activity.statistic.StatisticViewModel;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticElementsProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticElementProsthesisListBinding;

import java.util.List;

public class StatisticElementProsthesisListFragment extends Fragment {

    private final static String TAG = "StatisticElementProsthe";

    /**
     * Set only in onAttach, and only when the host is a StatisticActivity. onCreateView needs it
     * to be non-null to reach the view model, and onDetach clears it.
     */
    StatisticActivity targetActivity;
    StatisticViewModel viewModel;

    private static final String TAG_DEBUG = ".activity.statistic.fragment.StatisticElementProsthesisListFragment";

    /**
     * The Bundle key is built from TAG_DEBUG, so it differs from the key used by the types list
     * fragment and neither fragment reads the other's position.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    private RecyclerView recyclerView;
    StatisticElementsProsthesisListRVAdapter elementsProsthesisListRVAdapter;
    private LinearLayoutManager linearLayoutManager;
    private int mActivatedPosition;

    /**
     * Filled in onPause. index is the adapter position of the first visible row, or -1 when
     * backPressed was set. top is that row's top edge minus the list's top padding (30 - 10 = 20
     * pixels), or 0 when no child is laid out.
     */
    public int index = -1;
    public int top = -1;
    /**
     * Public flag that onPause reads and then clears. When it is true, the next pause discards the
     * scroll record by setting index to -1.
     */
    public boolean backPressed = false;

    public interface onStatisticElementsLoadListener{
        void onStatisticElementsListLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {

        Log.e(TAG, "onCreateView: " );
        FragmentStatisticElementProsthesisListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_statistic_element_prosthesis_list, container, false);

        // Scoped to targetActivity, so every fragment of that activity that asks for
        // StatisticViewModel gets this same instance.
        viewModel = ViewModelProviders.of(targetActivity).get(StatisticViewModel.class);
        binding.setStatisticViewModel(viewModel);
        binding.setHandler(viewModel);
        View rootView = binding.getRoot();

        recyclerView = rootView.findViewById(R.id.statistic_element_prosthesis_list_rv);
        // setupRV has to run before observeViewModel, because the observer passes lists to the
        // adapter that setupRV creates.
        setupRV();
        observeViewModel(viewModel);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        if (getView() != null){
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // Restore the previously serialized activated item position.
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                // Otherwise scroll to the top
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(!backPressed) {
            index = this.linearLayoutManager.findFirstVisibleItemPosition();
            View v = recyclerView.getChildAt(0);
            // A child's getTop includes the list's top padding, so subtracting the padding gives
            // the offset from the content edge.
            top = (v == null) ? 0 : (v.getTop() - recyclerView.getPaddingTop());

            backPressed = false;
        } else {
            index = -1;

            backPressed = false;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StatisticActivity){
            targetActivity = (StatisticActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        viewModel = null;
        targetActivity = null;
        recyclerView = null;
    }

    /**
     * Observes the ViewModel element prostheses data
     * @param model StatisticViewModel
     */
    private void observeViewModel(StatisticViewModel model) {
        // The observer is bound to the fragment's view lifecycle, so it is removed when the view
        // is destroyed.
        model.getmElementProstheses()
                .observe(getViewLifecycleOwner(), this::setElementsList);
    }

    private void setupRV() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that adapter changes do not alter its own size, so item updates do
        // not make it lay itself out again.
        recyclerView.setHasFixedSize(true);
        elementsProsthesisListRVAdapter = new StatisticElementsProsthesisListRVAdapter();
        recyclerView.setAdapter(elementsProsthesisListRVAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
    }

    public void setElementsList(List<ElementProsthesis> elementProstheses){
        elementsProsthesisListRVAdapter.setElementsProsthesisList(elementProstheses);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The first visible position is saved while the view exists; otherwise the last known
        // value is kept.
        if (getView() != null && linearLayoutManager != null) {
            int position = linearLayoutManager.findFirstVisibleItemPosition();
            // NO_POSITION means no row is laid out, for example when the list is empty. In that
            // case the earlier position is kept rather than saving -1.
            if (position != RecyclerView.NO_POSITION) {
                mActivatedPosition = position;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
