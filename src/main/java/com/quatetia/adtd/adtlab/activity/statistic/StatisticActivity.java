package com.quatetia.adtd.adtlab.activity.statistic;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.StatisticDetailsFragment;
import com.quatetia.adtd.adtlab.activity.statistic.fragment.StatisticSelectionFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.Calendar;

/**
 * Work statistic screen. It owns the StatisticViewModel that all statistic fragments share: the
 * selection fragment (period and filters) comes first, and its "more" button opens the details
 * with the types, elements and orders tabs. Clicks in the orders list come back here through
 * {@link StatisticOrdersNavigator}.
 */
public class StatisticActivity extends ADTD_Activity implements StatisticOrdersNavigator {

    private static final String STATE_DATE_INTERVAL = "statistic_date_interval";

    private Toolbar toolbar;
    private StatisticViewModel viewModel;
    /**
     * Period shown as the toolbar subtitle while the details are open.
     */
    private String dateInterval;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        toolbar = findViewById(R.id.statistic_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.statistic_title);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Activity scope: the fragments get this same instance through their
        // ViewModelProvider(targetActivity).
        viewModel = new ViewModelProvider(this).get(StatisticViewModel.class);
        viewModel.onActivityCreated(this);
        observeViewModel(viewModel);

        getSupportFragmentManager().addOnBackStackChangedListener(this::updateSubtitle);
        if (savedInstanceState == null) {
            // The selection is the root screen, kept off the back stack, so Back on it finishes.
            replaceFragment(new StatisticSelectionFragment(), false);
        } else {
            dateInterval = savedInstanceState.getString(STATE_DATE_INTERVAL);
            updateSubtitle();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_DATE_INTERVAL, dateInterval);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up leaves the details first, like Back, and closes the screen from the selection.
        onBackPressed();
        return true;
    }

    @Override
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        transaction.replace(R.id.statistic_fragment_container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void observeViewModel(StatisticViewModel model) {
        model.getInitialDateClick().observe(this, time -> showDatePicker(time, true));
        model.getEndDateClick().observe(this, time -> showDatePicker(time, false));
        model.getOnMoreClick().observe(this, this::showStatisticDetails);
    }

    /**
     * Opens the details tabs for the current selection. Each opening makes new list fragments,
     * so they load with the period and filters chosen now.
     */
    private void showStatisticDetails(String interval) {
        dateInterval = interval;
        replaceFragment(StatisticDetailsFragment.newInstance(), true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(dateInterval);
        }
    }

    private void updateSubtitle() {
        if (getSupportActionBar() == null) return;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportActionBar().setSubtitle(dateInterval);
        } else {
            getSupportActionBar().setSubtitle(null);
        }
    }

    /**
     * The initial date becomes the start of the chosen day and the end date its last
     * millisecond, so orders of both boundary days are counted.
     */
    private void showDatePicker(Long time, boolean initialDate) {
        if (time == null) return;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, dayOfMonth, 0, 0, 0);
            if (initialDate) {
                long start = chosen.getTimeInMillis();
                if (start > viewModel.getStatisticEndDateLong()) {
                    makeToast(R.string.statistic_wrong_period);
                    return;
                }
                viewModel.setStatisticInitialDate(start);
            } else {
                chosen.add(Calendar.DAY_OF_MONTH, 1);
                long end = chosen.getTimeInMillis() - 1L;
                if (end < viewModel.getStatisticInitialDateLong()) {
                    makeToast(R.string.statistic_wrong_period);
                    return;
                }
                viewModel.setStatisticEndDate(end);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .show();
    }

    // StatisticOrdersNavigator

    @Override
    public void onOrderItemClicked(Detail order) {
        new OrdersOpener(this).openOrder(order);
    }

    @Override
    public void onDoctorItemClicked(Doctor doctor) {
        Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
        intent.putExtra(DetailsByDoctorListActivity.EXTRA_DOCTOR, doctor);
        startActivity(intent);
    }

    /**
     * A long click offers to call the doctor, where the device can call.
     */
    @Override
    public void onDoctorLongClicked(Doctor doctor) {
        if (AppDTLab.Companion.hasTelephony()) {
            showConfirmCallDialog(doctor.phone);
        } else {
            makeToast(R.string.not_supported_in_your_device);
        }
    }
}
