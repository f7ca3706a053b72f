/*
 * Lists the orders being recolored in a RecyclerView. In onCreateView it takes the host activity's
 * OrderColorMarkViewModel, observes that model's orders for as long as its view exists and pushes
 * each published list into a DetailsByDayListRVAdapter. targetActivity is set in onAttach only
 * when the host is an OrderColorMarkActivity, and onCreateView needs it, so the fragment works
 * only inside that activity.
 */
package com.quatetia.adtd.adtlab.activity.ordercolors;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsByDayListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;

import java.util.ArrayList;
import java.util.List;

public class OrdersListFragment extends Fragment{

    private static final String TAG = OrdersListFragment.class.getSimpleName();
    /**
     * Set in onAttach and cleared in onDetach, and used to reach the activity-scoped view model.
     */
    private OrderColorMarkActivity targetActivity;
    private RecyclerView recyclerView;
    /**
     * Created empty before the RecyclerView is configured, then filled by setOrders.
     */
    public DetailsByDayListRVAdapter ordersListRVAdapter;
    private OrderColorMarkViewModel mViewModel;

    public static OrdersListFragment newInstance() {
        return new OrdersListFragment();
    }

    public OrdersListFragment() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders_list, container, false);
        // Because the provider is asked with the host activity, this returns the instance the
        // activity created, not a new one. targetActivity must already be set here.
        mViewModel = ViewModelProviders.of(targetActivity).get(OrderColorMarkViewModel.class);
        recyclerView = view.findViewById(com.quatetia.adtd.online.R.id.rvOrders);

        // The adapter must exist before setupRecyclerView, which passes it to the item decoration
        // and to setAdapter.
        setupRVAdapter();
        setupRecyclerView();
        // With false, the fragment is rebuilt with the activity on configuration changes instead
        // of being kept.
        setRetainInstance(false);

        observeViewModel();


        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OrderColorMarkActivity) {
            targetActivity = (OrderColorMarkActivity) context;

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A later attach runs onCreateView again, which fetches the view model anew.
        mViewModel = null;
        targetActivity = null;

    }

    /**
     * LiveData delivers its latest value when the observer becomes active, so orders set by the
     * activity before this view existed appear at once.
     */
    private void observeViewModel() {
        // The fragment's view is the lifecycle owner here, so this observation lasts as long as
        // the fragment's view, not the activity.
        mViewModel.getOrders().observe(getViewLifecycleOwner(),  this::setOrders);
    }





    private void setupRVAdapter() {
        ordersListRVAdapter = new DetailsByDayListRVAdapter(new ArrayList<>());
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AppDTLab.Companion.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that changes to the adapter's content do not change the list's own
        // size.
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        // The divider drawable is handed to MainOrdersItemDecoration together with the adapter.
        recyclerView.addItemDecoration(new MainOrdersItemDecoration(ordersListRVAdapter,
                AppDTLab.Companion.getContext().getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray)));
        recyclerView.setAdapter(ordersListRVAdapter);
    }


    private void setOrders(List<ListItem> orderList) {


        Log.e(TAG, "setOrders() orders.size() = " + orderList.size());
        for (ListItem listItem : orderList) Log.d(TAG, "item: " + listItem);
        // Called for the first delivery and again after each color change, replacing the adapter's
        // list each time.
        ordersListRVAdapter.updateOrdersList(orderList);

    }

}
