/*
 * Lists the doctors so the user can choose one whose orders will be combined. setupList installs
 * an adapter over doctorList before any data exists, then loadData asks the doctor repository for
 * the list and, unless the screen is closing, refills doctorList, refreshes the adapter and hides
 * the progress bar. Tapping a doctor opens CheckOrdersForActionsActivity with that doctor and the
 * combine action code, leaving this screen on the back stack.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters.DoctorsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;

import java.util.ArrayList;
import java.util.List;

public class ChooseDoctorActivity extends ADTD_Activity {

    public static final String TAG = "ChooseDoctorActivity";
    DoctorsListRVAdapter doctorsListRVAdapter;
    private RecyclerView rv;
    private ProgressBar progressBar;
    /**
     * Handed to the adapter when it is created; fillList refills this same list instance rather
     * than replacing it, and then tells the adapter to refresh.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private DoctorsListRVAdapter.OnItemClickListener onItemClickListener = doctor -> {
        Log.d(TAG, "doctor_id=" + doctor._id + doctor.soname);
        onDoctorClicked(doctor);
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_doctor);

        Toolbar toolbar = findViewById(R.id.choose_doctor_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        rv = findViewById(R.id.choose_doctor_rv);
        progressBar = findViewById(R.id.v2_doctors_activity_progressBar);

        setupList();
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void setupList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.setHasFixedSize(true);

        rv.addItemDecoration(new VerticalSpaceItemDecoration(7));

        createListAdapter();
        rv.setAdapter(doctorsListRVAdapter);
        rv.setItemAnimator(new DefaultItemAnimator());
    }

    private void loadData() {
        showProgressBar();
        DoctorRepo.Companion.getInstance().getDoctorsList(doctors -> {
            // The repository answers later; when the activity is already finishing, the result is
            // dropped so the views of a closing screen are not touched.
            if (!isFinishing()) {
                fillList(doctors);
                hideProgressBar();
            }
        });
    }

    public void fillList(List<? extends Doctor> doctors) {
        this.doctorList.clear();
        this.doctorList.addAll(doctors);
        // setupList has already created the adapter, so the else branch matters only if fillList
        // is called before setupList has run.
        if (doctorsListRVAdapter != null)
            doctorsListRVAdapter.notifyDataSetChanged();
        else {
            createListAdapter();
            rv.setAdapter(doctorsListRVAdapter);
        }
    }

    private void createListAdapter() {
        doctorsListRVAdapter = new DoctorsListRVAdapter(this.doctorList);
        doctorsListRVAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * The doctor goes in under the key "doctor", the same key CheckOrdersForActionsActivity reads
     * with getParcelableExtra.
     */
    private void onDoctorClicked(Doctor doctor) {
        Intent intent = new Intent(this, CheckOrdersForActionsActivity.class);

        intent.putExtra("doctor", doctor);
        // 5 - combine orders mode
        intent.putExtra("checked_action", ConstantsValues.ITEM_ORDER_ACTION_COMBINE);

        startActivity(intent);
    }

    private void hideProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

}
