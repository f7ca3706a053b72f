/*
 * Shows one prosthesis element taken from the intent, together with a technician prices fragment
 * for it, and lets the user edit or delete it. The toolbar's edit and delete buttons call into the
 * detail fragment, which calls back onBtnEditClicked or onBtnDeleteClicked with the element. Edit
 * opens ElementProsthesisEditActivity for a result; the returned element is shown, saved through
 * the repository, and then returned to the caller under EXTRA_ELEMENT_PROSTHESIS before this
 * screen finishes. Delete goes through the repository and returns the deleted element the same
 * way, so the caller sees RESULT_OK with an element after either change.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementProsthesisDetailFragment;
import com.quatetia.adtd.adtlab.activity.prices.TechnicianPricesFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;

public class ElementProsthesisDetailsActivity  extends ADTD_Activity
        implements ElementProsthesisDetailFragment.onElementProsthesisDetailsListener{

    private ElementProsthesis elementProsthesis;
    private ElementProsthesisDetailFragment elementProsthesisDetailFragment;

    /**
     * Request code passed with the edit screen launch; onActivityResult does not compare against
     * it.
     */
    private static final int CODE_ELEMENT_PROSTHESIS_EDIT = 121;
    /**
     * Result key shared with the add activity and read by the list activity for both its add and
     * details returns.
     */
    public static final String EXTRA_ELEMENT_PROSTHESIS = "element_prosthesis_changed";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragments are built because both setup methods use this field.
        // setTechnicianPricesFragment reads its _id, so the intent must carry the element.
        elementProsthesis = getIntent().getParcelableExtra("elementProsthesis_data");
        setContentView(R.layout.v2_element_prosthesis_details_activity);
        Toolbar toolbar = findViewById(R.id.v2_element_prosthesis_details_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((ImageButton)findViewById(R.id.imageButton_edit)).setOnClickListener(view -> elementProsthesisDetailFragment.editElement());
        ((ImageButton)findViewById(R.id.imageButton_delete)).setOnClickListener(view -> elementProsthesisDetailFragment.deleteElement());

        // Both fragments are created with replace on every onCreate, so after recreation fresh
        // instances replace any restored ones.
        setElementProsthesisDetailFragment();
        setTechnicianPricesFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnEditClicked(ElementProsthesis elementProsthesis) {
        Intent intent = new Intent(this, ElementProsthesisEditActivity.class);
        // This key must match the one ElementProsthesisEditActivity reads.
        intent.putExtra("editedElementProsthesis", elementProsthesis);
        startActivityForResult(intent, CODE_ELEMENT_PROSTHESIS_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(ElementProsthesis elementProsthesis) {
        ElementProsthesisRepo.Companion.getInstance().deleteElementProsthesis(elementProsthesis, new ElementProsthesisRepo.OnElementProsthesisSavedCallback() {
            @Override
            public void onElementProsthesisSaved(ElementProsthesis deletedElementProsthesis) {
                try {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRA_ELEMENT_PROSTHESIS, deletedElementProsthesis);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither request code nor result code is checked: any non-null data is treated as an edit
        // result. Leaving the edit screen with Up sets no result, so data is null and nothing
        // happens.
        if (data != null) {
            // The key matches the one ElementProsthesisEditActivity puts its result under.
            ElementProsthesis updatedElementProsthesis = data.getParcelableExtra("updated_ElementProsthesis");
            // The fragment shows the new values before the save completes, so they stay visible
            // even if saving fails.
            elementProsthesisDetailFragment.setElementProsthesis(updatedElementProsthesis);
            elementProsthesis = updatedElementProsthesis;

            ElementProsthesisRepo.Companion.getInstance().updateElementProsthesis(elementProsthesis,new ElementProsthesisRepo.OnElementProsthesisSavedCallback() {
                @Override
                public void onElementProsthesisSaved(ElementProsthesis savedElementProsthesis) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(EXTRA_ELEMENT_PROSTHESIS, savedElementProsthesis);
                    setResult(RESULT_OK, returnIntent);
                    // After a successful save the screen closes, and the list activity reloads
                    // because the data carries the element.
                    finish();
                }

                @Override
                public void onFailure() {
                    // On failure the screen stays open and no result is set.
                    makeToast(R.string.common_error);
                }
            });
        }
    }

    private void setElementProsthesisDetailFragment(){
        Bundle bundle = new Bundle();
        // The same argument key is used by ElementProsthesisEditActivity when it passes the
        // element to its fragment.
        bundle.putParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis", elementProsthesis);
        elementProsthesisDetailFragment = new ElementProsthesisDetailFragment();
        elementProsthesisDetailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_elementProsthesis_details_activity_fragmentContainer, elementProsthesisDetailFragment).commit();
    }
    private void setTechnicianPricesFragment(){
        // The "elementProsthesis:" type prefix is the same one the list activity prepends to the
        // element id when it looks up prices.
        TechnicianPricesFragment prices = TechnicianPricesFragment.newInstance(elementProsthesis._id, "elementProsthesis:");
        getSupportFragmentManager().beginTransaction().replace(R.id.technician_prices_fragmentContainer, prices).commit();
    }
}
