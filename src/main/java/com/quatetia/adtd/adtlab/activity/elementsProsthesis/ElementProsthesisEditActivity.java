/*
 * Hosts the edit fragment for the element received under "editedElementProsthesis". When the
 * fragment reports the edited element, the activity returns it under "updated_ElementProsthesis"
 * with RESULT_OK and closes. Nothing is saved here; ElementProsthesisDetailsActivity saves the
 * returned element through the repository.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementProsthesisEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

public class ElementProsthesisEditActivity extends ADTD_Activity
        implements ElementProsthesisEditFragment.OnElementProsthesisEditListener {

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.ElementProsthesisEditActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_element_prosthesis_edit_activity);
        Toolbar toolbar = findViewById(R.id.v2_element_prosthesis_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The element must be present, because its _id is logged on the next line.
        ElementProsthesis elementProsthesis = (ElementProsthesis) getIntent().getParcelableExtra("editedElementProsthesis");

        Log.d(TAG_DEBUG, elementProsthesis._id);

        Bundle bundle = new Bundle();
        // Same argument key as in ElementProsthesisDetailsActivity, so both fragments receive the
        // element under one name.
        bundle.putParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis", elementProsthesis);
        ElementProsthesisEditFragment elementDetails = new ElementProsthesisEditFragment();
        elementDetails.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_elementProsthesis_edit_activity_fragmentContainer, elementDetails).commit();
    }

    @Override
    public void onElementProsthesisEdited(ElementProsthesis elementProsthesis) {
        Intent returnIntent = new Intent();
        // ElementProsthesisDetailsActivity reads the result under this key, and any non-null data
        // makes it save.
        returnIntent.putExtra("updated_ElementProsthesis", elementProsthesis);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // No result is set here, so the details screen receives null data and keeps the element
        // unchanged.
        onBackPressed();
        return true;
    }
}
