/*
 * Shows a list of price categories and reports the chosen one to the host activity as a string id.
 * onActivityCreated builds the RecyclerView with its adapter and restores the scroll position. The
 * adapter's int id passes through a field listener to the onPricesCategoryClickListener activity
 * captured in onAttach. onSaveInstanceState records the first visible row so the list reopens at
 * the same place after recreation.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.data.PricesCategoryRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;

public class PricesSelectCategoryFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.prices.fragment.PricesSelectCategoryFragment";


    /**
     * The listener starts as the no-op dummy and returns to it in onDetach, so it is never null.
     */
    private onPricesCategoryClickListener listener = systemDummyListener;

    // keep track of saved instance state
    private static final String STATE_ACTIVATED_POSITION = ".activity.prices.fragment.PricesSelectCategoryFragment_position";

    // keep track of saved instance state
    private int mActivatedPosition;

    /**
     * The id arrives as the decimal text of the adapter's int id.
     */
    public interface onPricesCategoryClickListener {
        /**
         * Callback for when an item has been selected.
         */
        void onPricesCategoryItemClicked(String id);
    }

    /**
     * A dummy implementation of the {@link onPricesCategoryClickListener} interface that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static onPricesCategoryClickListener systemDummyListener = (String id) -> {
    };

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public PricesSelectCategoryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the price list, this fragment reads no arguments, and the adapter is built with
        // no data from this fragment.
        return inflater.inflate(R.layout.v2_prices_select_category_fragment, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // This fails at attach time if the host activity lacks the callback, so a click never
        // reaches an unsuitable object.
        if (!(activity instanceof onPricesCategoryClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onPricesCategoryClickListener.");
        }
        listener = (onPricesCategoryClickListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {

            // The RecyclerView is local rather than a field, so onSaveInstanceState looks it up
            // again through getView.
            RecyclerView recyclerView = getView().findViewById(R.id.v2_pricesSelectCategory_list_fragment_rv);
            LinearLayoutManager llm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            PricesCategoryRVAdapter adapter = new PricesCategoryRVAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setItemClickListener(onItemClickListener);

            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);

            // check for a saved position after rotation.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                // the default position is the top of the list.
                mActivatedPosition = 0;
            }
            // the position that the list will recover to is resumed here.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    /**
     * This is created with the fragment, before onActivityCreated passes it to the adapter. It
     * turns the int id into text, so 3 becomes "3", and reads listener at click time.
     */
    private PricesCategoryRVAdapter.OnItemClickListener onItemClickListener = new PricesCategoryRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int id) {
            Log.d(TAG_DEBUG, "click id=" + id);
            listener.onPricesCategoryItemClicked(""+id);
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Clicks that arrive after detaching go to the dummy and are dropped.
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a view, the position from onActivityCreated or the previous save is written
        // unchanged. A NO_POSITION result, as with an empty list, also keeps the old value.
        if (getView() != null) {
            RecyclerView recyclerView = getView().findViewById(R.id.v2_pricesSelectCategory_list_fragment_rv);
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (first != RecyclerView.NO_POSITION) {
                    mActivatedPosition = first;
                }
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
