/*
 * Shows one prosthesis type, passed in as the "typeProsthesis_data" extra, in a detail fragment.
 * Beside it sits a technician-prices fragment keyed by the type's _id with the "typeProsthesis:"
 * prefix. The toolbar's edit and delete buttons go through the detail fragment, which calls back
 * onBtnEditClicked or onBtnDeleteClicked. Editing opens TypeProsthesisEditActivity for a result;
 * the returned object is shown, saved through TypeProsthesisRepo, then passed back to the caller.
 * Deleting goes straight to the repository. Both paths finish with RESULT_OK and the object under
 * EXTRA_TYPE_PROSTHESIS, while a failed repository call only shows a toast.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.TechnicianPricesFragment;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypeProsthesisDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

public class TypeProsthesisDetailsActivity extends ADTD_Activity implements TypeProsthesisDetailFragment.onTypeProsthesisDetailsListener {

    /**
     * TypesProsthesisTabsListActivity reads this key for its details request; its value also
     * equals the literal key the add screen uses.
     */
    public static final String EXTRA_TYPE_PROSTHESIS = "type_prosthesis_changed";
    private static final int CODE_TYPE_PROSTHESIS_EDIT = 121;
    private TypeProsthesisDetailFragment typeProsthesisDetailFragment;
    private TypeProsthesis typeProsthesis;
    private boolean isTypeProsthesisEdited = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        typeProsthesis = intent.getParcelableExtra("typeProsthesis_data");

        setContentView(R.layout.v2_type_prosthesis_details_activity);

        Toolbar mToolbar = findViewById(R.id.v2_type_prosthesis_details_activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        ImageButton imageButtonEdit = findViewById(R.id.imageButton_edit);
        // These lambdas read the fragment field when tapped, not now, so they see the instance
        // that setTypeProsthesisFragment assigns a few lines below.
        imageButtonEdit.setOnClickListener(view -> typeProsthesisDetailFragment.editType());

        ImageButton imageButtonDelete = findViewById(R.id.imageButton_delete);
        imageButtonDelete .setOnClickListener(view -> typeProsthesisDetailFragment.deleteType(this));

        // typeProsthesis must already be read from the intent, because both fragments are built
        // from it and the prices fragment dereferences its _id.
        setTypeProsthesisFragment();
        setTechnicianPricesFragment();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnEditClicked(TypeProsthesis typeProsthesis) {
        Intent intent = new Intent(this, TypeProsthesisEditActivity.class);
        intent.putExtra("editedTypeProsthesis", typeProsthesis);
        startActivityForResult(intent, CODE_TYPE_PROSTHESIS_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(TypeProsthesis typeProsthesis) {
        TypeProsthesisRepo.Companion.getInstance().deleteTypeProsthesis(typeProsthesis, new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
            @Override
            public void onTypeProsthesisSaved(TypeProsthesis deletedTypeProsthesis) {
                try {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_TYPE_PROSTHESIS, deletedTypeProsthesis);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data is checked. The editor sets data only when it finishes through
        // onTypeProsthesisEdited, so backing out of it leaves this screen unchanged.
        if (data != null) {
            TypeProsthesis editedTypeProsthesis = data.getParcelableExtra("updated_TypeProsthesis");
            // The fragment shows the edited copy at once, before the repository confirms the save;
            // if the save fails, that copy stays displayed while the toast reports the error.
            typeProsthesisDetailFragment.setTypeProsthesis(editedTypeProsthesis);
            typeProsthesis = editedTypeProsthesis;
            isTypeProsthesisEdited = true;
            TypeProsthesisRepo.Companion.getInstance().editTypeProsthesis(typeProsthesis, new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
                @Override
                public void onTypeProsthesisSaved(TypeProsthesis editedTypeProsthesis) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA_TYPE_PROSTHESIS, editedTypeProsthesis);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }

                @Override
                public void onFailure() {
                    makeToast(R.string.common_error);
                }
            });
        }
    }

    private void setTypeProsthesisFragment() {
        Bundle bundle = new Bundle();
        // The fragment reads the type back under this key; the edit screen passes its own fragment
        // the same key.
        bundle.putParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis", typeProsthesis);

        typeProsthesisDetailFragment = new TypeProsthesisDetailFragment();
        typeProsthesisDetailFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_typeProsthesis_details_activity_fragmentContainer, typeProsthesisDetailFragment)
                .commit();
    }

    private void setTechnicianPricesFragment() {
        TechnicianPricesFragment technicianPricesFragment = TechnicianPricesFragment.newInstance(typeProsthesis._id, "typeProsthesis:");
        getSupportFragmentManager().beginTransaction().replace(R.id.technician_prices_fragmentContainer, technicianPricesFragment)
                .commit();
    }
}
