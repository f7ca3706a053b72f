/*
 * Shows one cast, received as the "cast_data" extra, inside a detail fragment and routes the
 * fragment's edit, delete and call actions. Edit opens CastEditActivity and waits for its result,
 * while delete goes through the cast repository. Either outcome ends this screen with an OK result
 * carrying the affected cast under EXTRA_CAST. CastsListActivity uses that result as its signal to
 * reload the list.
 */
package com.quatetia.adtd.adtlab.activity.casts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.casts.fragment.CastDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo;

/**
 * Cast Details Activity
 */
public class CastDetailsActivity extends ADTD_Activity implements CastDetailFragment.onCastDetailsListener {

    //############ [Static Framework] ############

    private static final int CODE_CAST_EDIT =  0x79;
    /**
     * This is the same string CastAddActivity uses, so both screens return the changed cast under
     * one key.
     */
    public static final String EXTRA_CAST = "cast_changed";

    //############ [Components] ############

    private CastDetailFragment castDetailFragment;


    //############ [Data] ############

    private Cast cast;


    //############ [Activity Framework] ############

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent_got = getIntent();
        // Kept so the returned result can carry the cast; onActivityResult replaces it with the
        // edited copy.
        cast = intent_got.getParcelableExtra("cast_data");

        setContentView(R.layout.v2_cast_details_activity);


        Toolbar toolbar = findViewById(R.id.v2_cast_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton edit = findViewById(R.id.imageButton_edit);
        // The toolbar buttons only forward to the fragment. The fragment confirms a delete first,
        // then calls back into onBtnEditClicked or onBtnDeleteClicked with the cast it currently
        // shows.
        edit.setOnClickListener(view -> castDetailFragment.editCast());
        ImageButton delete = findViewById(R.id.imageButton_delete);
        delete.setOnClickListener(view -> castDetailFragment.deleteCast());
        // init fragment with details information
        Bundle args = new Bundle();
        // The fragment reads its cast from this argument key, and CastEditActivity uses the same
        // key for its form fragment.
        args.putParcelable("AppCore.service.managers.CastsManagerGetCast", cast);
        castDetailFragment = new CastDetailFragment();
        castDetailFragment.setArguments(args);
        // Every onCreate replaces whatever is in the container with a fresh fragment built from
        // the intent's cast.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_cast_details_activity_fragmentContainer, castDetailFragment)
                .commit();




    }


    //############ [Callbacks from fragment] ############

    @Override
    public void onBtnEditClicked(Cast cast) {
        Intent intent_edit = new Intent(this, CastEditActivity.class);
        intent_edit.putExtra("editedCast", cast);
        startActivityForResult(intent_edit, CODE_CAST_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(Cast cast) {
        CastRepo castRepo = CastRepo.Companion.getInstance();
        // The callback type is shared with saving. On success the cast it passes back is returned,
        // so the list knows something changed.
        castRepo.deleteCast(cast, new CastRepo.OnCastSavedCallback() {
            @Override
            public void onCastSaved(Cast cast) {
                try {
                    Intent intent_return = new Intent();
                    intent_return.putExtra(EXTRA_CAST, cast);
                    setResult(Activity.RESULT_OK, intent_return);
                    finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // On failure the screen stays open and only a toast is shown.
                makeToast(R.string.common_error);
            }
        });
    }


    //############ [Callbacks from activities] ############

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are not checked, so any non-null result data is treated as a
        // finished edit. Leaving the edit screen by back sets no result and gives null data, so
        // this screen then stays open.
        if (data != null) {
            // get updated instance
            Cast updatedCast = data.getParcelableExtra("updated_Cast");
            // set to fragment instance
            castDetailFragment.setCast(updatedCast);

            cast = updatedCast;
            // update result of activity
            Intent intent_return = new Intent();
            intent_return.putExtra(EXTRA_CAST, cast);
            setResult(Activity.RESULT_OK, intent_return);
            // Finishing straight after updating the fragment passes the edited cast back to the
            // list at once.
            finish();
        }
    }


    //############ [UI Components] ############

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    //############ [Utils] ############

    @Override
    public void jobAfterGrantedCallPermission(String phone) {
        try {
            // ACTION_CALL needs the CALL_PHONE permission. Without it startActivity throws
            // SecurityException, which is only logged.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
