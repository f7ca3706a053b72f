/*
 * Edits a prosthesis type received as the "editedTypeProsthesis" extra. It hosts a
 * TypeProsthesisEditFragment built from that type plus a working mode, FULL_EDIT or PRICE_EDIT.
 * The fragment reports back through onTypeProsthesisEdited, which, for a "general" type, drops its
 * id from a shared-preferences set. It then returns the object under "updated_TypeProsthesis" with
 * RESULT_OK. The type itself is not stored here; TypeProsthesisDetailsActivity saves the returned
 * object.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypeProsthesisEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.util.Set;

public class TypeProsthesisEditActivity extends ADTD_Activity implements TypeProsthesisEditFragment.OnTypeProsthesisEditListener {

    private static final String TAG_DEBUG = ".activity.typeProsthesis.TypeProsthesisEditActivity";
    /**
     * onCreate overwrites this from the intent with PRICE_EDIT as the default. A caller that sends
     * no ARG_WORKING_ACTION, as TypeProsthesisDetailsActivity does, therefore gets PRICE_EDIT
     * rather than this initial value.
     */
    private int action = TypeProsthesisEditActivity.FULL_EDIT;

    public static final String ARG_WORKING_ACTION = "working_action";
    public static final int FULL_EDIT = 101;
    public static final int PRICE_EDIT = 102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_type_prosthesis_edit_activity);

        Toolbar mToolbar = findViewById(R.id.v2_type_prosthesis_edit_activity_toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        TypeProsthesis typeProsthesis = intent.getParcelableExtra("editedTypeProsthesis");
        action = intent.getIntExtra(ARG_WORKING_ACTION, PRICE_EDIT);

        // The extra is required: _id is read here, so a launch without it fails before the
        // fragment is created.
        Log.d(TAG_DEBUG, typeProsthesis._id);
        Bundle bundle = new Bundle();
        bundle.putParcelable("AppCore.service.managers.TypesProsthesisManagerGetTypeProsthesis", typeProsthesis);
        bundle.putInt(ARG_WORKING_ACTION, action);

        TypeProsthesisEditFragment typeProsthesisEditFragment = new TypeProsthesisEditFragment();
        typeProsthesisEditFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_typeProsthesis_edit_activity_fragmentContainer, typeProsthesisEditFragment)
                .commit();
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "onPause");
        super.onPause();
    }

    @Override
    public void onTypeProsthesisEdited(TypeProsthesis editedTypeProsthesis) {
        //для общего типа протеза надо убрать его id из списка тех id, для которых не указана цена
        if (editedTypeProsthesis.kind.equals("general")) {
            // The set is changed and written back only when it holds the id, so an id that is
            // already absent causes no write.
            Set<String> needPutPriceIds = SharedPreferenceHelper.getNeedPutPriceTypeProsthesis(TypeProsthesisEditActivity.this);
            if (needPutPriceIds.contains(editedTypeProsthesis._id)) {
                needPutPriceIds.remove(editedTypeProsthesis._id);
                SharedPreferenceHelper.setNeedPutPriceTypeProsthesis(TypeProsthesisEditActivity.this, needPutPriceIds);
            }
        }
        Intent resultIntent = new Intent();
        // TypeProsthesisDetailsActivity.onActivityResult reads the result under this key.
        resultIntent.putExtra("updated_TypeProsthesis", editedTypeProsthesis);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
