/*
 * Shows a scrollable list of prices of one of two kinds and reports taps to the host activity. The
 * kind is chosen by the "type_price" argument, with 1 for Price and 2 for PriceForTechnician.
 * onCreateView reads the list and type from the arguments. onActivityCreated then builds the
 * matching adapter, wires the add button and scrolls to a restored position. Row taps go through
 * the adapter to a field listener, which forwards them to the onPriceItemClickListener activity
 * captured in onAttach. onSaveInstanceState stores the first visible row so the scroll position
 * survives recreation.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.data.PricesForTechnicianListRVAdapter;
import com.quatetia.adtd.adtlab.activity.prices.fragment.data.PricesListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class PricesListFragment extends Fragment {

    public static final String TAG = "my_logs";

    /**
     * Exactly one of these lists is filled by parseArguments, according to typePrice, and the
     * other stays null.
     */
    private List<Price> pricesList; //load list
    private List<PriceForTechnician> pricesForTechnicianList;
    private int typePrice;
    private String type;

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private onPriceItemClickListener listener = systemDummyListener;

    /**
     * The fragment argument representing the activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = "my_logs_position";

    /**
     * The current activated item position.
     */
    private int mActivatedPosition;
    /**
     * This is kept so onSaveInstanceState can read the first visible row. It is cleared in
     * onDetach, and after that the last stored position is saved instead.
     */
    private RecyclerView recyclerView;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface onPriceItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        void onPriceClicked(Price price);
        void onPriceForTechnicianClicked(PriceForTechnician price);
        /**
         * This is fired only by the add button, which is wired up only when the session has
         * Firebase disabled.
         */
        void onBtnAddPriceClicked();
    }

    /**
     * A dummy implementation of the {@link onPriceItemClickListener} interface that does nothing. Used only when this fragment is not attached to an activity.
     */

    private static onPriceItemClickListener systemDummyListener = new onPriceItemClickListener() {
        // These no-ops are reached only between onDetach and the next onAttach, so late clicks are
        // dropped.
        public void onPriceClicked(Price price) {
        }
        public void onPriceForTechnicianClicked(PriceForTechnician price) {
        }
        public void onBtnAddPriceClicked() {
        }
    };

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public PricesListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before inflation so the lists and type are ready when
        // onActivityCreated builds the adapter.
        parseArguments();
        return inflater.inflate(R.layout.v2_prices_list_fragment, container, false);
    }

    /**
     * Both kinds share the "pricesLoaded" key. A missing list becomes an empty one and a missing
     * type becomes "NONE:", so the adapters never receive null. With typePrice other than 1 or 2
     * nothing is read, and onActivityCreated then sets no adapter.
     */
    private void parseArguments() {
        typePrice = getArguments().getInt("type_price");
        if (typePrice == 1) {
            pricesList = getArguments().getParcelableArrayList("pricesLoaded");
            if(pricesList == null) pricesList = new ArrayList<>();
            type = getArguments().getString("type");
            if (type == null) type = "NONE:";
        }
        else if (typePrice == 2) {
            pricesForTechnicianList = getArguments().getParcelableArrayList("pricesLoaded");
            if(pricesForTechnicianList == null) pricesForTechnicianList = new ArrayList<>();
            type = getArguments().getString("type");
            if (type == null) type = "NONE:";
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getView() != null) {
            recyclerView = getView().findViewById(R.id.v2_prices_list_fragment_rv);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(llm);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

            if (typePrice == 1) {
                PricesListRVAdapter pricesListRVAdapter = new PricesListRVAdapter(pricesList, type, getContext());
                recyclerView.setAdapter(pricesListRVAdapter);
                pricesListRVAdapter.setItemClickListener(onItemClickListener);
            }
            else if (typePrice == 2) {
                // The technician adapter also gets typePrice, which is always 2 on this branch.
                PricesForTechnicianListRVAdapter adapter = new PricesForTechnicianListRVAdapter(pricesForTechnicianList, type, typePrice, getContext());
                recyclerView.setAdapter(adapter);
                adapter.setItemClickListener(onItemPriceForTechnicianClickListener);
            }

            DefaultItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);
            FloatingActionButton floatingActionButton = getView().findViewById(R.id.v2_prices_list_fragment_add);

            // When Firebase is enabled the add button is hidden and gets no click handler, so
            // onBtnAddPriceClicked cannot fire.
            if(SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
                floatingActionButton.hide();
            }
            else {
                floatingActionButton.setOnClickListener(v -> listener.onBtnAddPriceClicked());
            }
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
     * Field initialisers run when the fragment is constructed, so both item listeners exist before
     * onActivityCreated hands one to an adapter. Each reads listener at click time, so a tap
     * reaches whichever activity is attached then.
     */
    private PricesListRVAdapter.OnItemClickListener onItemClickListener = new PricesListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Price price) {
            listener.onPriceClicked(price);
        }
    };

    private PricesForTechnicianListRVAdapter.OnItemClickListener onItemPriceForTechnicianClickListener = new PricesForTechnicianListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(PriceForTechnician priceForTechnician) {
            listener.onPriceForTechnicianClicked(priceForTechnician);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Attaching to an activity without the callback interface throws here, so every later
        // listener call has a real target or the dummy.
        if (!(activity instanceof onPriceItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onPriceItemClickListener.");
        }
        listener = (onPriceItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // findFirstVisibleItemPosition returns NO_POSITION when no row is laid out, as with an
        // empty list. In that case, and after onDetach has cleared recyclerView, the previous
        // position is written instead of -1.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                mActivatedPosition = first;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
