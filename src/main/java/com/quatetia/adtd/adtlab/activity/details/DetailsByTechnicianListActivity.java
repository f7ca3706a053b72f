/*
 * Lists orders for one technician, received as a parcel under "selectedTechnician". onCreate sets
 * up the toolbar with an Up button and builds a DetailsListFragment from the technician's id.
 * Tapping an order hands it to an OrdersOpener, and Up behaves like the back button.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnOrderClickListener;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.helpers.OrderLoadingMode;

public class DetailsByTechnicianListActivity extends ADTD_Activity implements OnOrderClickListener {
    private static final String TAG_DEBUG = ".activity.details.DetailsByDoctorListActivity";

    DetailsListFragment detailsListFragment;

    Technician technician;

    private TextView tvTitle;

    /**
     * Loading mode passed to the list fragment when data is reloaded.
     */
    private OrderLoadingMode mode = OrderLoadingMode.MODE_NOT_PAYED;

    private boolean removed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_details_activity);

        Intent intent = getIntent();
        technician = intent.getParcelableExtra("selectedTechnician");

        Toolbar mTopToolbar = findViewById(com.quatetia.adtd.online.R.id.v2_details_activity_toolbar);
        // 10 dp of right padding converted to pixels; for example, a density of 2.0 gives 20 px.
        mTopToolbar.setPadding(0, 0, (int) (10 * getResources().getDisplayMetrics().density), 0);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        addFragment();

        Log.d(TAG_DEBUG, "onCreate");
    }

    // creating new fragment DetailsListFragment

    private void addFragment() {
        // The fragment is built from the technician's id and the flag false.
        detailsListFragment = DetailsListFragment.newInstance(technician._id, false);
    }

    @Override
    public void onOrderClicked(Detail detail) {
        // A new opener is created for each click and decides how the order is shown.
        OrdersOpener ordersOpener = new OrdersOpener(this);
        ordersOpener.openOrder(detail);
    }

    // custom back button

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses back handling; returning true marks the event as handled.
        onBackPressed();
        return true;
    }

    private void reloadData() {
        // Reloads only once the fragment has been created.
        if (detailsListFragment != null) detailsListFragment.reloadData(mode);
    }
}
