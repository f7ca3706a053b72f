/*
 * Shows one person's orders as a scrolling list and reloads it from OrdersRepo each time the
 * fragment starts. The arguments from newInstance choose the person and whether the doctor or the
 * technician query is used, and reloadData can switch the payment mode before loading again.
 * Results come back through updateList, which refills the list the adapter already holds. The
 * first fully visible row is recorded in onPause and onSaveInstanceState and scrolled back to
 * after resume, restore and each reload. The host activity must implement OnOrderClickListener and
 * may implement OnAddOrderClickListener.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsByDayListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnAddOrderClickListener;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnOrderClickListener;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode;

import java.util.ArrayList;
import java.util.List;

public class DetailsListFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back by parseArguments.
     */
    private static final String ARG_PERSON_ID = "person_id";
    private static final String ARG_TYPE_LIST = "type_list";
    private static final String TAG_DEBUG = "DetailsListFragment";

    private final static String BUNDLE_RECYCLER_LAYOUT = "DetailsListFragment.recycler.layout";
    /**
     * Saved-state key for mActivatedPosition, the first fully visible row, read back in
     * onActivityCreated.
     */
    private static final String STATE_ACTIVATED_POSITION = "DetailsListFragment_position";

    private RecyclerView recyclerView;
    private DetailsByDayListRVAdapter detailsListRVAdapter;
    /**
     * The adapter is built on this very list, so updateList changes it in place with clear and
     * addAll instead of replacing it.
     */
    private List<ListItem> ordersList = new ArrayList<>();
    /**
     * Query mode used by both loaders until reloadData changes it, and it is kept for later
     * onStart loads.
     */
    private OrderLoadingMode mode = OrderLoadingMode.MODE_NOT_PAYED;

    private String personId;
    private boolean isDoctorOrders;
    /**
     * Row to scroll back to; 0 means the top, so every scroll step skips it.
     */
    private int mActivatedPosition;

    private FloatingActionButton floatingActionButton;
    private OnAddOrderClickListener addOrderClickListener;
    private OnOrderClickListener orderClickListener;

    private ConstraintLayout progressLoading;
    private TextView progressText;

    /**
     * Values go through the arguments Bundle rather than fields, so they are still there when the
     * system recreates the fragment.
     */
    public static DetailsListFragment newInstance(String personId, boolean isDoctorOrders){

        Bundle args = new Bundle();
        args.putString(ARG_PERSON_ID, personId);
        args.putBoolean(ARG_TYPE_LIST, isDoctorOrders);

        DetailsListFragment fragment = new DetailsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG_DEBUG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_details_list_fragment, container, false);
        // Must run before onStart calls loadData, or personId and isDoctorOrders would still hold
        // their defaults.
        parseArguments();
        recyclerView = view.findViewById(R.id.v2_details_list_fragment_rv);
        floatingActionButton = view.findViewById(R.id.details_list_fragment_add);
        progressLoading = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading);
        progressText = view.findViewById(R.id.progressText);
        return view;
    }

    /**
     * With no arguments the fields keep their defaults: a null personId and the technician query.
     */
    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null){
            isDoctorOrders = args.getBoolean(ARG_TYPE_LIST);
            personId = args.getString(ARG_PERSON_ID);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG_DEBUG, "onActivityCreated");
        if (this.getView() != null){
            LinearLayoutManager llManager = new LinearLayoutManager(this.getContext());
            recyclerView.setLayoutManager(llManager);
            recyclerView.setHasFixedSize(true);

            // The adapter shares ordersList, which is still empty here; the first data arrives
            // later from loadData in onStart.
            detailsListRVAdapter = new DetailsByDayListRVAdapter(ordersList);
            recyclerView.setAdapter(detailsListRVAdapter);
            recyclerView.addItemDecoration(
                    new MainOrdersItemDecoration(detailsListRVAdapter,
                            AppDTLab.Companion.getContext().getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray)) );

            // orderClickListener was already set in onAttach, which runs before this method.
            detailsListRVAdapter.setOrderClickListener(orderClickListener);
            RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(animator);

            // On restore, jump to the saved row; for example a saved 12 scrolls to row 12 while 0
            // leaves the list at the top.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)){
                Log.e(TAG_DEBUG, "savedInstanceState != null");
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
                if (mActivatedPosition != 0){
                    recyclerView
                            .getLayoutManager()
                            .scrollToPosition(mActivatedPosition);
                }
            }
            Log.e(TAG_DEBUG, "mActivatedPosition = " + mActivatedPosition);

            // Only doctor lists offer the add button; a click goes to addOrderClickListener, which
            // onAttach sets only when the activity implements OnAddOrderClickListener.
            if (isDoctorOrders){
                Log.e(TAG_DEBUG, "isDoctorOrders == ConstantsValues.DOCTORS_DETAILS_LIST");
                floatingActionButton.show();
                floatingActionButton.setOnClickListener( v -> {
                    Log.e(TAG_DEBUG, "onClick(View floatingActionButton)");
                    addOrderClickListener.onAddOrderClicked();
                });
            } else {
                floatingActionButton.hide();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading on every start refreshes the list whenever the screen comes back into view.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG_DEBUG, "onResume");
        // Returns to the row captured in onPause when the fragment comes back.
        if (mActivatedPosition != 0){
            recyclerView
                    .getLayoutManager()
                    .scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnOrderClickListener){
            orderClickListener = (OnOrderClickListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's onDetailItemClickListener.");
        }
        Log.d(TAG_DEBUG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! onAttach");

        if (activity instanceof OnAddOrderClickListener){
            addOrderClickListener = (OnAddOrderClickListener) activity;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is captured here so that onResume and updateList can restore it.
        mActivatedPosition = ((LinearLayoutManager) recyclerView.getLayoutManager() ).findFirstCompletelyVisibleItemPosition();
        Log.e(TAG_DEBUG, "onPause mActivatedPosition = " + mActivatedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recyclerView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both the layout manager's own state and the plain row index are written, but
        // onActivityCreated reads back only the index.
        outState.putParcelable(BUNDLE_RECYCLER_LAYOUT, recyclerView.getLayoutManager().onSaveInstanceState());
        mActivatedPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    /**
     * The new mode is stored before loading, so later onStart reloads use it too.
     */
    public void reloadData(OrderLoadingMode mode) {
        this.mode = mode;
        loadData();
    }

    private void loadData(){
        // getString needs an attached fragment, so the overlay is skipped when the fragment is not
        // added; the query still runs.
        if (isAdded()) {
            showLoading(getString(R.string.data_loading));
        }
        if(isDoctorOrders ){
            loadDoctorOrders();
        } else {
            loadTechnicianOrders();
        }
    }

    private void loadTechnicianOrders() {
        OrdersRepo.Companion.getInstance().getOrdersByTechnician(personId, mode,  listRes -> updateList(listRes));
    }

    private void loadDoctorOrders() {
        OrdersRepo.Companion.getInstance().getOrdersByDoctor(personId, mode, listRes -> updateList(listRes));
    }

    /**
     * Results that arrive after the fragment has been detached are ignored. Otherwise the overlay
     * is hidden, the shared list is refilled, the adapter is told everything changed, and the
     * saved row is scrolled back into view.
     */
    private void updateList(List<ListItem> newOrdersList) {
        if (isAdded()) {
            hideLoading();
            ordersList.clear();
            ordersList.addAll(newOrdersList);

            if (detailsListRVAdapter != null) {
                detailsListRVAdapter.notifyDataSetChanged();
            }
            if (recyclerView != null) {
                if(mActivatedPosition != 0) {
                    recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
                }
            }
        }
    }

    /**
     * The add button is hidden while the overlay shows. Nothing happens unless the views from
     * onCreateView exist.
     */
    private void showLoading(String text) {
        if (isAdded() && progressLoading != null && floatingActionButton != null) {
            floatingActionButton.hide();
            progressText.setText(text);
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The add button comes back only for doctor lists, matching what onActivityCreated set up.
     */
    private void hideLoading(){
        if (isAdded() && progressLoading != null && floatingActionButton != null) {
            progressLoading.setVisibility(View.GONE);
            if (isDoctorOrders) {
                floatingActionButton.show();
            }
        }
    }
}
