/*
 * Hosts the cast list fragment and starts the add and details screens from its callbacks, each
 * under its own request code. When either screen returns data holding a cast, the list fragment is
 * told to reload. It also places the phone call once the call permission has been granted.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.Cast;

/**
 * Casts List activity
 */
public class CastsListActivity extends ADTD_Activity implements CastsListFragment.onCastItemClickListener {

    //############ [Static Framework] ############

    private static final String TAG_DEBUG = ".activity.casts.CastsListActivity";
    /**
     * The request codes tell onActivityResult which extra key to read: the add screen's literal
     * "cast_changed" or the details screen's EXTRA_CAST. Both currently hold the same string.
     */
    private static final int CAST_LIST_REQUEST_DETAILS = 0x195;
    private static final int CAST_LIST_REQUEST_ADD = 0x196;


    //############ [System] ############

    CastsListFragment castsListFragment;

    //############ [Activity Framework] ############

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_casts_activity);


        Toolbar toolbar = findViewById(R.id.v2_casts_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // A new fragment replaces the container on each onCreate, so this field refers to the
        // fragment being shown.
        castsListFragment = new CastsListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_casts_activity_fragmentContainer, castsListFragment).commit();

    }




    //############ [Callbacks from fragment] ############

    @Override
    public void onBtnAddCastClicked() {
        startActivityForResult(new Intent(this, CastAddActivity.class), CAST_LIST_REQUEST_ADD);
    }

    @Override
    public void onCastClicked(Cast cast) {
       Intent intentCastDetail = new Intent(this, CastDetailsActivity.class);
        intentCastDetail.putExtra("cast_data", cast);
        startActivityForResult(intentCastDetail, CAST_LIST_REQUEST_DETAILS);
    }


    //############ [UI Components] ############

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("my_logs", "onActivityResult: ");
        // resultCode is ignored; only the presence of a cast extra decides whether to reload, and
        // an unknown request code leaves updatedCast null. The returned cast is not merged into
        // the list; updateData is asked to refresh the list instead.
        if (data != null) {
            Cast updatedCast = null;
            if (requestCode == CAST_LIST_REQUEST_ADD) {
                updatedCast = (Cast) data.getParcelableExtra("cast_changed");
            } else if (requestCode == CAST_LIST_REQUEST_DETAILS) {
                updatedCast = (Cast) data.getParcelableExtra(CastDetailsActivity.EXTRA_CAST);
            }
            if (updatedCast != null && castsListFragment != null) {
                Log.e("my_logs", "updatedCast != null");
                castsListFragment.updateData();
            }
        }
    }

    //############ [Utils] ############

    @Override
    public void jobAfterGrantedCallPermission(String phone) {
        try {
            // Without the CALL_PHONE permission the call throws SecurityException, which is caught
            // and only logged.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
