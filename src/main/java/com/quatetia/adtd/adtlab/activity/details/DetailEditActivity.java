/*
 * Runs a detail-editing flow that swaps two fragments in one container: a list of prosthesis types
 * (DetailAddFragment) and a teeth-selection step (DetailAddFragmentPart1). Picking a type either
 * opens a dialog that can launch TypeProsthesisEditActivity for a result, or hands a clone of the
 * type and the current params string to the second fragment. When that fragment reports its
 * selection, the user can go back for more types or finish, returning the detail with its teeth
 * set to that selection. The params field carries the selection between rounds, and the detail
 * field is the object returned at the end.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragment;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart1;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypeProsthesisEditActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

public class DetailEditActivity extends ADTD_Activity implements DetailAddFragment.OnTypeProsthesisItemClickListener,
                                                                    DetailAddFragmentPart1.OnDetailAddFragmentPart1Listener{

    private static final String TAG_DEBUG = ".adtd.adtd.activity.details.DetailEditActivity";

    private Toolbar toolbar;
    private DetailAddFragment detailAddFragment;
    private DetailAddFragmentPart1 detailAddFragmentPart1;
    /**
     * Starts empty and is replaced on every onFinishSelection call, null included; the current
     * value is passed to Part1 each time a type is chosen.
     */
    private String params = "";
    private int typeDetail = 0;
    private Detail detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_detail_add_activity);

        toolbar = findViewById(R.id.v2_detail_add_activity_toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Both fragments are created once and reused, so each replace transaction shows the same
        // instance again.
        detailAddFragment = new DetailAddFragment();
        detailAddFragmentPart1 = new DetailAddFragmentPart1();

        Intent intent = getIntent();
        if (intent != null){
            // The hasExtra check keeps params at "" instead of null when the caller sends no
            // "teeth_returned" extra.
            if (intent.hasExtra("teeth_returned")){
                this.params = intent.getStringExtra("teeth_returned");
            }
            this.typeDetail = intent.getIntExtra("not_confirmed_detail", 0);
            this.detail = intent.getParcelableExtra("detail");
        }

        // The type list is always the first screen shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                .commit();
    }


    /**
     * Back asks for confirmation; "yes" finishes without calling setResult, so the caller receives
     * RESULT_CANCELED, and "no" just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(AppDTLab.Companion.getResString(R.string.dialog_exit_title))
                .setPositiveButton(AppDTLab.Companion.getResString(android.R.string.yes),
                        (dialogInterface, i) -> {finish();})
                .setNegativeButton(AppDTLab.Companion.getResString(android.R.string.no),
                        (dialogInterface, i) -> {})
                .show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the presence of data decides whether to save; requestCode and resultCode are not
        // read.
        if (data!=null){
            TypeProsthesis typeProsthesisResult = data.getParcelableExtra("updated_TypeProsthesis");
            // The saved type is not used here; on success the list is reloaded so it shows the
            // edited values.
            TypeProsthesisRepo.Companion.getInstance().editTypeProsthesis(typeProsthesisResult,
                    new TypeProsthesisRepo.OnTypeProsthesisSavedCallback() {
                        @Override
                        public void onTypeProsthesisSaved(TypeProsthesis newTypeProsthesis) {
                            DetailEditActivity.this.onTypeProsthesisUpdated();
                        }

                        @Override
                        public void onFailure() {
                            DetailEditActivity.this.makeToast(R.string.common_error);
                        }
                    });
        }
    }

    @Override
    public void onChooseTypeProsthesis(TypeProsthesis typeProsthesis) {
        try {
            // When checkTypeProsthesis() returns true, the user gets the need-price dialog instead
            // of moving on to teeth selection.
            if (typeProsthesis.checkTypeProsthesis()){
                showMsgNeedPutPrice(typeProsthesis);
            } else {
                // Part1 receives a clone, not the instance passed in from the list.
                TypeProsthesis selectedTypeProsthesis = (TypeProsthesis)typeProsthesis.clone();
                detailAddFragmentPart1.setTypeProsthesis(selectedTypeProsthesis);
                detailAddFragmentPart1.setParams(this.params);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragmentPart1)
                        .commit();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinishSelection(String params) {

        // Stored before the null check, so a null selection also clears params to null, and that
        // null is what Part1 receives on the next type choice.
        this.params = params;

        // A null selection shows a hint toast and returns the user to the type list.
        if (params == null){
            Toast.makeText(getApplicationContext(),
                    AppDTLab.Companion.getResString(R.string.details_add_selectTypeProsthesisAndTeeth),
                    Toast.LENGTH_LONG).show();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                    .commit();
        } else {
            String[] btnNames = {AppDTLab.Companion.getResString(R.string.details_add_dialog_btn_chooseMore),
                    AppDTLab.Companion.getResString(R.string.details_add_dialog_btn_nextStep)};
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(AppDTLab.Companion.getResString(R.string.details_add_dialog_title_add_moreTypeProsthesis));
            ad.setIcon(R.mipmap.ic_launcher);
            // The index of the tapped item matches btnNames: 0 returns to the type list for
            // another type, 1 finishes with the current selection.
            ad.setItems(btnNames, (dialog, which) -> {
                if (which == 0){
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.v2_detail_add_activity_fragmentContainer, detailAddFragment)
                            .commit();
                }
                if (which == 1){
                    // The selection is written into the detail and also sent as the "teeth" extra,
                    // with "page" set to "Step1", before the activity closes with RESULT_OK.
                    this.detail.teeth = params;
                    Intent intent = new Intent();
                    intent.putExtra("teeth", params);
                    intent.putExtra("page", "Step1");
                    intent.putExtra("editedDetail", this.detail);
                    setResult(RESULT_OK, intent);
                    DetailEditActivity.this.finish();
                }
            });
            ad.create().show();
        }
    }


    public void onTypeProsthesisUpdated() {
        // loadData runs only while the list fragment is attached; if Part1 is showing, the reload
        // is skipped.
        if (detailAddFragment != null && detailAddFragment.isAdded())
            detailAddFragment.loadData();
    }

    private void showMsgNeedPutPrice(final TypeProsthesis typeProsthesis) {
        // setup the alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.getString(R.string.sorry));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.need_put_price_message)
                .setNegativeButton(this.getString(R.string.cancel),
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton(this.getString(R.string.add),
                        (dialog, which) -> {
                            dialog.cancel();
                            Intent intent = new Intent(this, TypeProsthesisEditActivity.class);
                            intent.putExtra("editedTypeProsthesis", typeProsthesis);

                            // Request code 1; the edited type comes back through onActivityResult
                            // under "updated_TypeProsthesis".
                            startActivityForResult(intent, 1);
                        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
