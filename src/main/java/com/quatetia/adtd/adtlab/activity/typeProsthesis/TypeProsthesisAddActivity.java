/*
 * Lets the user create a new prosthesis type. The hosted TypeProsthesisAddFragment collects the
 * data and calls back onTypeProsthesisCreated, which hands the object to the TypeProsthesisRepo
 * singleton. On a successful save, the saved object goes back to the caller under the
 * "type_prosthesis_changed" extra with RESULT_OK, and the screen closes. On failure, only a toast
 * is shown and the screen stays open.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypeProsthesisAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

public class TypeProsthesisAddActivity extends ADTD_Activity implements TypeProsthesisAddFragment.OnTypeProsthesisAddListener {

    TypeProsthesisAddFragment typeProsthesisAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_type_prosthesis_add_activity);

        Toolbar mToolbar = findViewById(R.id.v2_type_prosthesis_add_activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The fragment is added only on first creation. After a recreation the fragment manager
        // has already restored it, so it is looked up by container id instead; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            typeProsthesisAddFragment = new TypeProsthesisAddFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.v2_type_prosthesis_add_fragment_container, typeProsthesisAddFragment).commit();
        } else {
            typeProsthesisAddFragment = (TypeProsthesisAddFragment) getSupportFragmentManager().findFragmentById(R.id.v2_type_prosthesis_add_fragment_container);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTypeProsthesisCreated(TypeProsthesis typeProsthesis){
        TypeProsthesisRepo.Companion.getInstance().createTypeProsthesis(typeProsthesis, new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
            @Override
            public void onTypeProsthesisSaved(TypeProsthesis savedTypeProsthesis) {
                try {
                    Intent resultIntent = new Intent();
                    // This key must match the one TypesProsthesisTabsListActivity reads for its
                    // add request, where a non-null object makes both lists reload.
                    resultIntent.putExtra("type_prosthesis_changed", savedTypeProsthesis);
                    setResult(RESULT_OK, resultIntent);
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
}
