/*
 * Lists CAD_CAM entries through its fragment and opens the add and details screens for a result. A
 * click on an item passes the entry to the details screen as "cadCam_data". The add button starts
 * the add screen. When either screen returns an entry under CAD_CAMDetailsActivity.EXTRA_CAD_CAM,
 * the list fragment refreshes. Calls are placed after permission is granted.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

public class CAD_CAMsListActivity extends ADTD_Activity implements CAD_CAMsListFragment.onCadCamItemClickListener {
    /**
     * Codes for the add and details screens, matched in onActivityResult. Both screens return
     * their entry under the same extra.
     */
    private static final int CAD_CAM_LIST_REQUEST_ADD = 506;
    private static final int CAD_CAM_LIST_REQUEST_DETAILS = 505;
    private static final String TAG_DEBUG = ".activity.cadCams.CAD_CAMsListActivity";

    /**
     * Refreshed from onActivityResult, so it must point at the fragment currently in the
     * container.
     */
    CAD_CAMsListFragment cadCamsListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cad_cams_activity);
        Toolbar appToolbar = (Toolbar) findViewById(R.id.v2_cadCams_activity_toolbar);
        setSupportActionBar(appToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A new fragment replaces the container on every onCreate, including recreation, so the
        // field always matches the shown fragment.
        this.cadCamsListFragment = new CAD_CAMsListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_cadCams_activity_fragmentContainer, cadCamsListFragment).commit();
    }

    @Override
    public void onBtnAddCadCamClicked() {
        startActivityForResult(new Intent(this, CAD_CAMAddActivity.class), CAD_CAM_LIST_REQUEST_ADD);
    }

    @Override
    public void onCadCamClicked(CAD_CAM cadCam) {
        Log.d(TAG_DEBUG, "cadCamId=" + cadCam._id);
        Intent intent = new Intent(this, CAD_CAMDetailsActivity.class);
        intent.putExtra("cadCam_data", cadCam);
        // The details screen returns after an edit or delete, and this code routes that result
        // below.
        startActivityForResult(intent, CAD_CAM_LIST_REQUEST_DETAILS);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.e("my_logs", "onActivityResult: ");

        // A child closed with Back or Up sets no result, so data is null and the list is not
        // refreshed. resultCode is not checked.
        if (data != null) {
            CAD_CAM updatedCadCam = null;

            if (requestCode == CAD_CAM_LIST_REQUEST_ADD) {
                android.util.Log.e("my_logs", "TYPE_PROSTHESES_LIST_REQUEST_ADD");
                updatedCadCam = data.getParcelableExtra(CAD_CAMDetailsActivity.EXTRA_CAD_CAM);
            } else if (requestCode == CAD_CAM_LIST_REQUEST_DETAILS) {
                android.util.Log.e("my_logs", "TYPE_PROSTHESES_LIST_REQUEST_DETAILS");
                updatedCadCam = data.getParcelableExtra(CAD_CAMDetailsActivity.EXTRA_CAD_CAM);
            }


            // The returned entry is only a signal. It is not passed on, and the fragment's
            // updateData is called instead. A request code other than the two handled leaves
            // updatedCadCam null, so nothing happens.
            if (updatedCadCam != null && cadCamsListFragment != null) {
                android.util.Log.e("my_logs", "updatedCadCam != null");
                cadCamsListFragment.updateData();
            }
        }
    }


    @Override
    public void jobAfterGrantedCallPermission(String phoneNumber) {
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
