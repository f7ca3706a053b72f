/*
 * Shows one CAD_CAM entry received under "cadCam_data" and handles edit, delete and call actions
 * for it. Toolbar edit and delete buttons call into the fragment, which calls back
 * onBtnEditClicked or onBtnDeleteClicked. Edit starts CAD_CAMEditActivity for a result. The
 * returned entry is shown, saved through the repository, and on success returned to the caller
 * under EXTRA_CAD_CAM before finishing. Delete removes the entry through the repository and
 * returns it under the same key. Failures show a toast and keep the screen open.
 */
package com.quatetia.adtd.adtlab.activity.cadCams;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.CAD_CAMDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo;

public class CAD_CAMDetailsActivity extends ADTD_Activity implements CAD_CAMDetailFragment.onCADCAMDetailsListener {
    /**
     * CAD_CAMsListActivity reads this key for results from both this screen and the add screen.
     */
    public static final String EXTRA_CAD_CAM = "cad_cam_changed";
    /**
     * Passed when starting the edit screen. onActivityResult does not compare it.
     */
    private static final int CODE_CAD_CAM_EDIT = 121;
    /**
     * Referenced by the toolbar button lambdas and by onActivityResult to forward actions and
     * updates.
     */
    private CAD_CAMDetailFragment cadCamDetailFragment;

    private CAD_CAM cadCam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cadCam = getIntent().getParcelableExtra("cadCam_data");

        setContentView(R.layout.v2_cad_cam_details_activity);
        Toolbar appToolbar = findViewById(R.id.v2_cad_cam_details_activity_toolbar);
        setSupportActionBar(appToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton editCadCamBtn = findViewById(R.id.imageButton_edit);
        editCadCamBtn.setOnClickListener(view -> {
            cadCamDetailFragment.editCadCam();
        });

        ImageButton deleteCadCamBtn = findViewById(R.id.imageButton_delete);
        deleteCadCamBtn.setOnClickListener(view -> {
            cadCamDetailFragment.deleteCadCam();
        });

        // A new fragment is built from the intent's entry and replaces the container on every
        // onCreate, including recreation.
        Bundle data = new Bundle();
        data.putParcelable("AppCore.service.managers.CAT_CAMsManagerGetCAT_CAM", cadCam);
        this.cadCamDetailFragment = new CAD_CAMDetailFragment();
        cadCamDetailFragment.setArguments(data);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_cadCams_details_activity_fragmentContainer, cadCamDetailFragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnEditClicked(CAD_CAM cadCam) {
        Intent intent = new Intent(this, CAD_CAMEditActivity.class);
        intent.putExtra("editedCadCam", cadCam);
        startActivityForResult(intent, CODE_CAD_CAM_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(final CAD_CAM cadCam) {
        CadCamRepo.Companion.getInstance().deleteCadCam(cadCam, new CadCamRepo.OnCadCamDeletedCallback() {
            @Override
            public void onCadCamDeleted() {
                try {
                    Intent intent = new Intent();
                    // The deleted entry is returned so the caller knows which item changed.
                    intent.putExtra(EXTRA_CAD_CAM, cadCam);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                makeToast(R.string.common_error);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result is handled, whatever the request or result code. The entry is
        // expected under "updated_CadCam", as set by CAD_CAMEditActivity.
        if(data != null) {
            final CAD_CAM editedCadCam = data.getParcelableExtra("updated_CadCam");
            // The fragment shows the edit before the save completes, so the screen reflects it
            // even if saving then fails.
            cadCamDetailFragment.setCadCam(editedCadCam);
            cadCam = editedCadCam;

            CadCamRepo.Companion.getInstance().editCadCam(cadCam, new CadCamRepo.OnCadCamSavedCallback() {
                @Override
                public void onCadCamSaved(CAD_CAM createdCadCam) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_CAD_CAM, createdCadCam);
                    setResult(Activity.RESULT_OK, intent);
                    // A successful save closes this screen too, so an edit returns straight to the
                    // list.
                    finish();
                }

                @Override
                public void onFailure() {
                    makeToast(R.string.common_error);
                }
            });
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
