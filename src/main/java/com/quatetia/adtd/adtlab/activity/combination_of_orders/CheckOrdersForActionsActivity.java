/*
 * Lets the user pick orders of one doctor and then either combine them or print them to PDF,
 * depending on the action code passed in the intent. The doctor from the intent drives a
 * repository load whose callback, setOrders, builds the adapter and reveals the list; until then
 * only the progress bar shows. Taps toggle selection through selectItem, which keeps
 * listSelectedOrders and each item's selected flag in step, and markCombinedItems widens a tap to
 * a whole run of already combined neighbours. The floating button then hands the selected items to
 * the combine or print path, and a finished action or generated PDF closes the screen.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters.DetailsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.decorators.ChooseOrdersCombinationItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode;
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintOrdersTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckOrdersForActionsActivity extends ActionsActivity implements
        PrintOrdersTask.OnPDFGeneratedListener {

    public static final String TAG = "CombOrdersActivity";
    public RecyclerView rv;
    public ProgressBar progressBar;
    DetailsListRVAdapter detailsListRVAdapter;
    private int mode;
    private FloatingActionButton fab;
    /**
     * Selected items keyed by their detail _id; a HashMap keeps no order, so the list built from
     * its values at the button press need not follow the order on screen.
     */
    private HashMap<String, OrderItem> listSelectedOrders;
    private DetailsListRVAdapter.OnItemClickListener onItemClickListener = new DetailsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Log.d(TAG, "position =" + position);
            // проверяем объединен ли данный таб
            // если да, обрабатываем сразу все нажатия
            if (detailsListRVAdapter.getOrders().get(position).getDetail().isCombined()) {
                markCombinedItems(position);
            } else {
                selectItem(position);
            }
        }

        @Override
        public void onLongClick(int position) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listSelectedOrders = new HashMap<>();

        setContentView(R.layout.activity_combination_orders);

        Toolbar toolbar = findViewById(R.id.combination_orders_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rv = findViewById(R.id.combination_orders_rv);
        progressBar = findViewById(R.id.combination_orders_activity_progressBar);
        rv.setVisibility(View.GONE);

        fab = findViewById(R.id.fab_combination_orders_activity_done);
        fab.setOnClickListener(view -> {
            // Combining needs at least two selected orders, printing at least one. Example: in
            // combine mode with one order selected the button just closes the screen, while in
            // print mode the same selection opens the PDF dialog. With nothing selected the screen
            // closes in either mode.
            if ((listSelectedOrders.size() > 1) || ((mode == ConstantsValues.ITEM_ORDER_ACTION_PRINT) && (listSelectedOrders.size() > 0))) {
                ArrayList<OrderItem> details = new ArrayList<>(listSelectedOrders.values());
                switch (mode) {
                    case ConstantsValues.ITEM_ORDER_ACTION_PRINT:
                        showPDFModeChooseDialog(details);
                        break;
                    case ConstantsValues.ITEM_ORDER_ACTION_COMBINE:
                        combineOrders(details, null);
                        break;
                }

            } else {
                finish();
                Log.d(TAG, "listSelectedDetailsId.isEmpty()");
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Since && binds tighter than ||, any downward scroll hides the button and an
                // upward one hides it only while it is shown; it comes back once scrolling stops.
                if (dy > 0 || dy < 0 && fab.isShown())
                    fab.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        Doctor doctor = intent.getParcelableExtra("doctor");
        // Defaults to 100 when the extra is absent. The listeners above read mode only when
        // triggered, so setting it after them is enough.
        mode = intent.getIntExtra("checked_action", 100);

        loadData(doctor);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only print mode changes the title; other modes keep the toolbar's default.
        if (mode == ConstantsValues.ITEM_ORDER_ACTION_PRINT) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.to_pdf);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void loadData(Doctor doctor) {
        OrdersRepo.Companion.getInstance().getOrdersByDoctor(
                doctor._id,
                OrderLoadingMode.MODE_ALL,
                this::setOrders
        );
    }

    /**
     * Runs once the repository returns the doctor's orders: change animations are turned off on
     * the current animator, the list gets a layout manager and the adapter, and only then is the
     * progress bar swapped for the list. The raw List cast hands the items to the adapter with no
     * compile-time check, while the rest of the activity reads them back as OrderItem, so every
     * element must be an OrderItem.
     */
    public void setOrders(List<? extends ListItem> orders) {

        RecyclerView.ItemAnimator animator = rv.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setMeasurementCacheEnabled(true);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        detailsListRVAdapter = new DetailsListRVAdapter((List) orders);
        rv.setAdapter(detailsListRVAdapter);

        rv.addItemDecoration(
                new ChooseOrdersCombinationItemDecoration(
                        detailsListRVAdapter,

                        getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray)));

        detailsListRVAdapter.setOnItemClickListener(onItemClickListener);

        rv.setItemAnimator(new DefaultItemAnimator());

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        rv.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles each item in the contiguous run sharing the tapped item's combinedDetailId, first
     * forward from position, then backward from position - 1; each walk stops at the first item
     * that is not combined, belongs to another group, or lies past the list's end. Example: items
     * 3, 4 and 5 form one group and 4 is tapped; the forward walk toggles 4 and 5 and stops at 6,
     * the backward walk toggles 3 and stops at 2. Group members that are not adjacent are not
     * reached.
     */
    private void markCombinedItems(final int position) {
        OrderItem orderItem = detailsListRVAdapter.getOrders().get(position);
        String combinedDetailId = orderItem.getDetail().combinedDetailId;
        int pos = position;

        while (orderItem.getDetail().isCombined == 1 &&
               combinedDetailId.equals(orderItem.getDetail().combinedDetailId)) {

            selectItem(pos);

            // The pre-increment moves to the next index before the bounds check, so the loop never
            // reads past the last item.
            if (detailsListRVAdapter.getOrders().size() > ++pos)
                orderItem = detailsListRVAdapter.getOrders().get(pos);
            else
                break;
        }

        pos = position - 1;
        if (pos >= 0) {
            orderItem = detailsListRVAdapter.getOrders().get(pos);
            while (orderItem.getDetail().isCombined == 1 &&
                   combinedDetailId.equals(orderItem.getDetail().combinedDetailId)) {

                selectItem(pos);

                if (--pos >= 0)
                    orderItem = detailsListRVAdapter.getOrders().get(pos);
                else
                    break;
            }
        }
    }

    /**
     * Flips the item's selected flag and its entry in listSelectedOrders together so the two
     * agree, then redraws only that row. Since markCombinedItems toggles through here as well,
     * tapping a selected group again deselects all of it.
     */
    private void selectItem(final int position) {
        OrderItem orderItem = detailsListRVAdapter.getOrders().get(position);
        if (orderItem.isSelected()) {
            listSelectedOrders.remove(orderItem.getDetail()._id);
            orderItem.setSelected(false);
        } else {
            listSelectedOrders.put(orderItem.getDetail()._id, orderItem);
            orderItem.setSelected(true);
        }
        detailsListRVAdapter.notifyItemChanged(position);
    }

    @Override
    protected void onActionFinish() {
        super.onActionFinish();
        Log.v(TAG, "Combine onActionFinish() ");
        finish();
    }

    @Override
    public void showPDFModeChooseDialog(ArrayList<OrderItem> details) {
        final String[] dialogOptionsCharSequence = {
                AppDTLab.Companion.getResString(R.string.for_doctor),
                AppDTLab.Companion.getResString(R.string.for_technician)
        };

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle(AppDTLab.Companion.getResString(R.string.print_for_whom));

        // 101 - for the doctor, 102 - for the technician
        alertDialog.setItems(dialogOptionsCharSequence, (dialogInterface, which) -> {
            createPDF(details, (which == 0) ? PrintOrdersTask.FOR_DOCTOR : PrintOrdersTask.FOR_TECHNICIAN);
        });

        alertDialog.create().show();
    }

    @Override
    protected void createPDF(ArrayList<OrderItem> details, int mode) {
        new PrintOrdersTask(
                this,
                details,
                mode,
                this
        ).execute();
    }

    @Override
    public void onPDFGenerated(int mode) {
        // Drops the result when the screen is already closing, for example if the user left before
        // generation ended. Otherwise returns RESULT_OK with the PDF variant under
        // pdf_generated_mode and closes.
        if (!isFinishing()) {
            Intent intent = new Intent();
            intent.putExtra("pdf_generated_mode", mode);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCanNotGenerate(String msg) {
        showMsgDialog(msg);
    }
}
