/*
 * Hosts a screen where the orders passed in the intent get a new color mark. It binds the layout
 * to an activity-scoped OrderColorMarkViewModel, hands it the orders and attaches an orders list
 * fragment and a color picker fragment to their containers. A menu action starts the save. Once
 * the view model reports that saving has ended, the activity hides the progress view and closes
 * 300 ms later. A new intent re-runs the same setup with the new orders.
 */
package com.quatetia.adtd.adtlab.activity.ordercolors;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.ActivityUtils;
import com.quatetia.adtd.adtlab.databinding.ActivityOrderColorMarkBinding;

import java.util.ArrayList;

public class OrderColorMarkActivity extends ADTD_Activity implements OrderColorMarkNavigator {

    /**
     * Intent extra key under which the caller passes a parcelable ArrayList of the orders to
     * recolor.
     */
    public static final String ARG_ORDERS = "orders";


    /**
     * Progress view taken from the binding, hidden just before the activity finishes.
     */
    RelativeLayout progressLoading;

    OrderColorMarkViewModel viewModel;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the model to this activity lets OrdersListFragment, which asks the provider with
        // the same activity, get this same instance and its orders.
        viewModel = new ViewModelProvider(this).get(OrderColorMarkViewModel.class);
        ActivityOrderColorMarkBinding activityOrderColorMarkBinding =
                DataBindingUtil.setContentView(this, R.layout.activity_order_color_mark);
        activityOrderColorMarkBinding.setViewModel(viewModel);
        progressLoading = activityOrderColorMarkBinding.progressLoading;

        // Runs after setContentView so the toolbar and fragment containers already exist.
        setupActivity(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the model's reference to this activity, because the model can outlive it.
        viewModel.onActivityDestroyed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("my_logs","onNewIntent intent= " + intent);
        // Replaces the orders with those of the new intent. Fragments already in their containers
        // are found by id and reused rather than added again.
        setupActivity(intent);

    }


    private void setupActivity(Intent intent) {
        Toolbar toolbar = findViewById(com.quatetia.adtd.online.R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        observeViewModel(viewModel);

        // The intent must carry ARG_ORDERS, because setOrders reads the list's size.
        ArrayList orders = intent.getParcelableArrayListExtra(ARG_ORDERS);
        viewModel.setOrders(orders);

        findOrCreateOrderFragment(intent);

        findOrCreateColorsFragment();
        // The navigator is attached last, after the orders and both fragments are in place.
        viewModel.onActivityCreated(this);
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The Up arrow acts exactly like the system back action.
        onBackPressed();
        return true;
    }

    private void observeViewModel(OrderColorMarkViewModel viewModel) {

        // Bound to this activity's lifecycle, so the callback runs only while it is started and is
        // removed when it is destroyed.
        viewModel.getOrdersColorSaved().observe(this, this::onOrdersColorSaved);
    }


    /**
     * Finds/creates the {@link SelectColorFragment} and attaches it to this activity.
     *
     * @return The {@link SelectColorFragment}.
     */
    private SelectColorFragment findOrCreateColorsFragment() {

        SelectColorFragment fragment =
                (SelectColorFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.colorsContainer);
        // After recreation the fragment manager restores the fragment into its container, so
        // looking it up first avoids stacking a duplicate.
        if (fragment == null) {
            // Create the fragment
            fragment = SelectColorFragment.Companion.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), fragment, R.id.colorsContainer);
        }
        return fragment;
    }


    private OrdersListFragment findOrCreateOrderFragment(Intent intent) {

        OrdersListFragment fragment =
                (OrdersListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.ordersContainer);
        // Same find-before-create rule as for the color fragment. The intent parameter is not read
        // here.
        if (fragment == null) {
            // Create the fragment
            fragment = OrdersListFragment.newInstance();
            ActivityUtils.addFragmentToActivity(
                    getSupportFragmentManager(), fragment, R.id.ordersContainer);
        }
        return fragment;
    }


    private void onOrdersColorSaved(boolean saved) {
        if (saved) {
            // Only a true value triggers closing. new Handler() binds to the calling thread's
            // looper, here the main thread, so the view change and finish run there after 300 ms.
            new Handler().postDelayed(() -> {
                        progressLoading.setVisibility(View.GONE);
                        finish();
                    }, 300L

            );
        }
    }


//******************************************************************************************************************************************************************************************
// Toolbar menu
//******************************************************************************************************************************************************************************************

    /**
     * Инициализации меню для toolbar
     *
     * @param menu меню
     * @return {@code true} - если удачно, иначе - {@code false}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_done, menu);
        return true;
    }

    /**
     * Обработчик нажатия меню для toolbar
     *
     * @param item объект меню
     * @return {@code true} - если удачно, иначе - {@code false}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every other options item triggers a save. The Up button is handled separately by
        // onSupportNavigateUp.
        if (item.getItemId() == android.R.id.home) {
            // Home is routed to navigation, so only the other menu items trigger a save.
            return onSupportNavigateUp();
        }
        // saveColorChanges returns without doing anything while no color is selected or there are
        // no orders.
        viewModel.saveColorChanges();
        return true;
    }



}
