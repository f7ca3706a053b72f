/*
 * Hosts the cast-creation form fragment and turns its submission into a saved cast that is
 * returned to the caller. The fragment reports the filled cast and an optional photo through
 * onCastCreated. The activity then shows the loading overlay and asks the cast repository to
 * create the record. On success it returns the saved cast under "cast_changed" as an OK result and
 * finishes, so the list screen that started it can reload. The toolbar search button only forwards
 * to the fragment.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo;

/**
 * Cast AddFragment Activity
 */
public class CastAddActivity extends ADTD_Activity implements CastAddFragment.OnCastAddListener {

    /**
     * Looked up or created in onCreate after the search listener is set; the lambda reads this
     * field only when clicked, so the later assignment is still seen.
     */
    CastAddFragment castAddFragment;
    private LinearLayout progressBar;


    //############ [Activity Framework] ############

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_cast_add_activity);
        // This may be null if the layout has no view with this id, which is why showLoading and
        // hideLoading check it first.
        progressBar = findViewById(com.quatetia.adtd.online.R.id.progressLoading);


        Toolbar toolbar = findViewById(R.id.v2_cast_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        ImageButton btnSearch = findViewById(R.id.imageButton_search);
        btnSearch.setOnClickListener(view -> castAddFragment.searchCast());
        // After recreation the fragment manager has already restored the form, so it is reused. A
        // new fragment is added only when none exists, which avoids stacking two forms in one
        // container.
        castAddFragment = (CastAddFragment) getSupportFragmentManager().findFragmentById(R.id.v2_cast_add_fragment_container);
        if (castAddFragment == null) {
            castAddFragment = new CastAddFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.v2_cast_add_fragment_container, castAddFragment)
                    .commit();
        }

    }


    //############ [Callbacks from fragment] ############

    @Override
    public void onCastCreated(Cast cast, Uri photoUri) {
        ADTD_Activity.hideKeyboard(this);
        showLoading();
        CastRepo castRepo = CastRepo.Companion.getInstance();
        // Saving is asynchronous, and the overlay stays up until one of the two callbacks hides
        // it. On failure the activity stays open with a toast, so the form keeps its input.
        castRepo.createCast(cast, photoUri, new CastRepo.OnCastSavedCallback() {
            @Override
            public void onCastSaved(Cast cast) {
                try {
                    hideLoading();
                    Intent intent_return = new Intent();
                    // This key must match what CastsListActivity reads for its add request.
                    intent_return.putExtra("cast_changed", cast);
                    setResult(Activity.RESULT_OK, intent_return);
                    finish();
                } catch (NullPointerException e) {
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


    //############ [Util] ############

    @Override
    public void showLoading() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    //############ [UI Components] ############

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
