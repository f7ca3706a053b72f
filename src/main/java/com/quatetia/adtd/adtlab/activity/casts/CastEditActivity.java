/*
 * Hosts the edit form for the cast passed as "editedCast" and hands the finished edit back to
 * CastDetailsActivity. The fragment receives the cast under the same argument key the details
 * screen uses. It reports back through onCastEdited, which returns the cast as "updated_Cast" with
 * an OK result and finishes.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

/**
 * Cast Edit Activity
 */
public class CastEditActivity extends ADTD_Activity implements CastEditFragment.OnCastEditListener {

    //############ [Static Framework] ############

    private static final String TAG_DEBUG = ".adtd.adtd.activity.v2.casts.CastEditActivity";


    //############ [System] ############

    CastEditFragment castEditFragment;

    //############ [Activity Framework] ############
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cast_edit_activity);


        Toolbar toolbar = findViewById(R.id.v2_cast_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //### Fragment Manager ###
        Cast editedCast = getIntent().getParcelableExtra("editedCast");
        // This reads _id directly, so the launching intent must carry a cast under "editedCast".
        Log.d(TAG_DEBUG, editedCast._id);
        Bundle args = new Bundle();
        args.putParcelable("AppCore.service.managers.CastsManagerGetCast", editedCast);
        // On first launch a new fragment is created with the cast. On recreation the manager has
        // already restored the fragment along with its arguments and state, so it is only looked
        // up again.
        if (savedInstanceState == null) {
            castEditFragment = new CastEditFragment();
            castEditFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.v2_cast_edit_activity_fragmentContainer, castEditFragment).commit();
        } else {
            castEditFragment = (CastEditFragment) getSupportFragmentManager().findFragmentById(R.id.v2_cast_edit_activity_fragmentContainer);
        }


    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "onPause");
        super.onPause();
    }


    //############ [Callbacks from fragment] ############
    @Override
    public void onCastEdited(Cast editedCast) {

        Intent intent_return = new Intent();
        // This key must match what CastDetailsActivity.onActivityResult reads.
        intent_return.putExtra("updated_Cast", editedCast);
        setResult(Activity.RESULT_OK, intent_return);
        finish();

    }


    //############ [UI Components] ############
    @Override
    public boolean onSupportNavigateUp() {
        // Leaving by back sets no result, so the details screen gets null data and keeps showing
        // the unedited cast.
        onBackPressed();
        return true;
    }

}
