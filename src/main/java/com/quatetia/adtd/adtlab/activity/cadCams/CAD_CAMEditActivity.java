/*
 * Hosts the edit fragment for the entry passed as "editedCadCam". When the fragment reports the
 * edited entry, it returns it with RESULT_OK under "updated_CadCam" and finishes. Saving happens
 * in CAD_CAMDetailsActivity, which receives this result.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

public class CAD_CAMEditActivity extends ADTD_Activity implements CAD_CAMEditFragment.OnCadCamEditListener {
    private static final String TAG_DEBUG = ".adtd.adtd.activity.v2.cadCams.CAD_CAMEditActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cad_cam_edit_activity);
        Toolbar appToolbar = findViewById(R.id.v2_cad_cam_edit_activity_toolbar);
        setSupportActionBar(appToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final CAD_CAM cadCam = getIntent().getParcelableExtra("editedCadCam");
        // The extra must be present, or dereferencing its id throws before any fragment is shown.
        Log.d(TAG_DEBUG, cadCam._id);
        CAD_CAMEditFragment cadCamEditFragment;

        Bundle data = new Bundle();
        data.putParcelable("AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM", cadCam);

        // The fragment is created only on first creation. After recreation the restored fragment
        // keeps its own arguments, and the bundle built above goes unused.
        if (savedInstanceState == null) {
            cadCamEditFragment = new CAD_CAMEditFragment();
            cadCamEditFragment.setArguments(data);
            getSupportFragmentManager().beginTransaction().replace(R.id.v2_cadCams_edit_activity_fragmentContainer, cadCamEditFragment).commit();
        }
    }

    @Override
    public void onCadCamEdited(CAD_CAM updatedCadCam) {
        Intent intent = new Intent();
        // This key must match the one CAD_CAMDetailsActivity.onActivityResult reads.
        intent.putExtra("updated_CadCam", updatedCadCam);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Leaving by Up sets no result, so the details screen receives null data and saves
        // nothing.
        onBackPressed();
        return true;
    }
}
