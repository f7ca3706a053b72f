/*
 * Hosts the form fragment for a new prosthesis element. When the fragment reports a finished
 * element, the activity saves it through the repository and returns the saved copy to the calling
 * screen with RESULT_OK. The result is stored under
 * ElementProsthesisDetailsActivity.EXTRA_ELEMENT_PROSTHESIS, so the list screen reads the add and
 * details results with one key. If saving fails, a toast is shown and the screen stays open for
 * another try.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementProsthesisAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;

public class ElementProsthesisAddActivity extends ADTD_Activity
        implements ElementProsthesisAddFragment.OnElementProsthesisAddListener {

    ElementProsthesisAddFragment elementProsthesisAddFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_element_prosthesis_add_activity);
        Toolbar toolbar = findViewById(R.id.v2_element_prosthesis_add_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The fragment manager is checked first so that, when the activity is recreated, the
        // restored fragment is reused instead of a second form being added on top.
        elementProsthesisAddFragment = (ElementProsthesisAddFragment) getSupportFragmentManager().findFragmentById(R.id.v2_element_prosthesis_add_fragment_container);
        if (elementProsthesisAddFragment == null) {
            elementProsthesisAddFragment = new ElementProsthesisAddFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.v2_element_prosthesis_add_fragment_container, elementProsthesisAddFragment).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and sets no result, so the caller gets a cancel with null data and
        // does not reload.
        onBackPressed();
        return true;
    }

    @Override
    public void onElementProsthesisCreated(ElementProsthesis elementProsthesis) {
        // The element is only returned once the repository reports it saved, so the caller
        // receives the saved copy and not the unsaved form data.
        ElementProsthesisRepo.Companion.getInstance().createElementProsthesis(elementProsthesis, new ElementProsthesisRepo.OnElementProsthesisSavedCallback() {
            @Override
            public void onElementProsthesisSaved(ElementProsthesis savedElementProsthesis) {
                try {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(ElementProsthesisDetailsActivity.EXTRA_ELEMENT_PROSTHESIS, savedElementProsthesis);
                    setResult(RESULT_OK, returnIntent);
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
