/*
 * Hosts the CAD_CAM creation fragment and saves what it produces. The toolbar search button
 * forwards to the fragment's contact search. When the fragment reports a new entry, the repository
 * saves it. On success the saved entry is returned to the caller under
 * CAD_CAMDetailsActivity.EXTRA_CAD_CAM and the screen finishes. On failure a toast is shown and
 * the screen stays open.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo;

public class CAD_CAMAddActivity extends ADTD_Activity implements CAD_CAMAddFragment.OnCadCamAddListener {

    /**
     * Kept so the toolbar button can reach the fragment. It is set in onCreate both on first
     * creation and after recreation.
     */
    CAD_CAMAddFragment cad_camAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cad_cam_add_activity);
        Toolbar appToolbar = findViewById(R.id.v2_cad_cam_add_activity_toolbar);
        setSupportActionBar(appToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ImageButton searchBtn = findViewById(R.id.imageButton_search);
        // The lambda reads the field at click time, after onCreate has assigned it below.
        searchBtn.setOnClickListener(view -> {
            cad_camAddFragment.searchContact();
        });

        if (savedInstanceState == null) {
            this.cad_camAddFragment = new CAD_CAMAddFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.v2_cad_cam_add_fragment_container, cad_camAddFragment).commit();
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up by container instead of being added again.
            this.cad_camAddFragment = (CAD_CAMAddFragment) getSupportFragmentManager().findFragmentById(R.id.v2_cad_cam_add_fragment_container);
        }
    }

    @Override
    public void onCadCamCreated(CAD_CAM createdCadCam) {
        CadCamRepo.Companion.getInstance().createCadCam(createdCadCam, new CadCamRepo.OnCadCamSavedCallback() {
            @Override
            public void onCadCamSaved(CAD_CAM createdCadCam) {
                try {
                    Intent intent = new Intent();
                    // The key is shared with the details screen, so the list activity reads add
                    // and details results the same way.
                    intent.putExtra(CAD_CAMDetailsActivity.EXTRA_CAD_CAM, createdCadCam);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // The activity stays open on failure, so the user can retry.
                makeToast(R.string.common_error);
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
