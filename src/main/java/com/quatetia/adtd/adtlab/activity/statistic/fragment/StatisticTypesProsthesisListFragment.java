/*
 * Displays the prosthesis types held by the shared statistic view model in a vertical
 * RecyclerView, and restores the scroll position after recreation. Once onAttach has recorded the
 * host StatisticActivity, onCreateView fetches the activity-scoped view model, builds the list
 * with setupRV, and subscribes setTypeProsthesesList, which passes each published list to the
 * adapter. onSaveInstanceState stores the first visible position under this class's own key, and
 * onActivityCreated scrolls back to it, or to the top when there is no saved state. onPause also
 * records the first visible index and its pixel offset in the public index and top fields, unless
 * backPressed was set.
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
import com.quatetia.adtd.adtlab.activity.statistic.fragment.data.StatisticTypesProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticTypesProsthesisListBinding;

import java.util.List;

public class StatisticTypesProsthesisListFragment extends Fragment {

    private final static String TAG = "StatisticTypesProsthesi";

    /**
     * Set in onAttach only for a StatisticActivity host. onCreateView depends on it to reach the
     * view model, and onDetach clears it.
     */
    StatisticActivity targetActivity;
    StatisticViewModel viewModel;

    private static final String TAG_DEBUG = ".activity.statistic.fragment.StatisticTypesProsthesisListFragment";

    /**
     * Derived from this class's TAG_DEBUG, so the saved position does not collide with the element
     * list fragment's key.
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    private RecyclerView recyclerView;
    StatisticTypesProsthesisListRVAdapter typesProsthesisListRVAdapter;
    private LinearLayoutManager linearLayoutManager;
    private int mActivatedPosition;

    /**
     * Written in onPause: index is the first visible adapter position, or -1 after a back press.
     * top is the first child's top edge minus the top padding, so 25 - 10 gives 15, and it is 0
     * without a child.
     */
    public int index = -1;
    public int top = -1;
    /**
     * Public flag that makes the next onPause reset index to -1. onPause clears it in both
     * branches.
     */
    public boolean backPressed = false;

    public interface onStatisticTypesLoadListener{
        void onStatisticTypesListLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {

        FragmentStatisticTypesProsthesisListBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_statistic_types_prosthesis_list, container, false);

        // Activity-scoped, so this is the same StatisticViewModel instance that the activity's
        // other fragments receive.
        viewModel = ViewModelProviders.of(targetActivity).get(StatisticViewModel.class);
        binding.setStatisticViewModel(viewModel);
        binding.setHandler(viewModel);
        View rootView = binding.getRoot();

        recyclerView = rootView.findViewById(R.id.statistic_type_prostheses_list_rv);
        // setupRV creates the adapter that the observer registered next writes into, so the two
        // calls must stay in this order.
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
            // Runs after onCreateView, so recyclerView and its layout manager already exist when
            // the saved position is applied.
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
     * Observes the ViewModel type prostheses data
     * @param model StatisticViewModel
     */
    private void observeViewModel(StatisticViewModel model) {
        // Bound to the view's lifecycle rather than the fragment's. The callback feeds the adapter
        // created in setupRV.
        model.getmTypeProstheses()
                .observe(getViewLifecycleOwner(), this::setTypeProsthesesList);
    }

    private void setupRV() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Adapter updates do not resize the RecyclerView itself, so it skips laying itself out
        // again when items change.
        recyclerView.setHasFixedSize(true);

        typesProsthesisListRVAdapter = new StatisticTypesProsthesisListRVAdapter();
        recyclerView.setAdapter(typesProsthesisListRVAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
    }

    public void setTypeProsthesesList(List<TypeProsthesis> typeProstheses){
        typesProsthesisListRVAdapter.setTypeProsthesesList(typeProstheses);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the first visible position while the view exists, otherwise the last known one.
        if (getView() != null && linearLayoutManager != null) {
            // findFirstVisibleItemPosition returns the topmost row that is at least partly
            // visible, for example 4 after scrolling past four rows.
            mActivatedPosition = linearLayoutManager.findFirstVisibleItemPosition();
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
