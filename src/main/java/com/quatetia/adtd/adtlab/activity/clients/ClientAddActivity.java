/*
 * Hosts ClientAddFragment and saves the doctor it produces. The toolbar search button calls the
 * fragment's searchContact. When the fragment reports a new doctor through onDoctorCreated, the
 * activity shows the loading view and creates the doctor with its avatar Uri through DoctorRepo.
 * On success it returns the saved doctor as RESULT_OK under ClientDetailsActivity.EXTRA_DOCTOR and
 * finishes. On failure it hides the loading view and shows an error toast.
 */
package com.quatetia.adtd.adtlab.activity.clients;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.clients.fragment.ClientAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;

public class ClientAddActivity extends ADTD_Activity implements
        ClientAddFragment.OnDoctorAddListener
{
    ClientAddFragment clientAddFragment;
    private LinearLayout progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_doctor_add_activity);
        progressBar = findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        final Toolbar toolbar = findViewById(R.id.v2_doctor_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton btnSearch = findViewById(R.id.imageButton_search);
        // The lambda reads clientAddFragment when tapped, so it sees the fragment assigned below.
        btnSearch.setOnClickListener(v -> clientAddFragment.searchContact());

        // After recreation the fragment manager has already restored the fragment, so a new one is
        // added only when none is found. Otherwise two fragments would sit in the container.
        clientAddFragment = (ClientAddFragment) getSupportFragmentManager().findFragmentById(R.id.v2_doctor_add_fragment_container);
        if (clientAddFragment == null) {
            clientAddFragment = new ClientAddFragment();

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v2_doctor_add_fragment_container, clientAddFragment)
                    .commit();
        }
    }

    @Override
    public void onDoctorCreated(Doctor newDoctor, Uri avatarUri) {
        showLoading();
        // The loading view shown above stays visible until one of the two callbacks below hides
        // it.
        DoctorRepo.Companion.getInstance().createDoctor(newDoctor, avatarUri, new DoctorRepo.OnDoctorSavedCallback() {
            @Override
            public void onDoctorSaved(Doctor savedDoctor) {
                try {
                    hideLoading();
                    Intent intent = new Intent();
                    // The repository's savedDoctor, not the newDoctor passed in, is what the
                    // caller receives.
                    intent.putExtra(ClientDetailsActivity.EXTRA_DOCTOR, savedDoctor);
                    ClientAddActivity.this.setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                hideLoading();
                makeToast(R.string.common_error);
            }
        });

    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and finishes without setting a result.
        onBackPressed();
        return true;
    }

    @Override
    public void showLoading() {
        // The null check covers a layout that has no progressLoading view.
        if(progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }
}
