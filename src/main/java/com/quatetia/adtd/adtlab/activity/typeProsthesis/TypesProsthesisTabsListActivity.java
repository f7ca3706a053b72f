/*
 * Lists prosthesis types on two tabs, general and interim, each a TypesProsthesisListFragment, and
 * works in two modes set by the "mode" extra. In browse mode, a tapped type opens
 * TypeProsthesisDetailsActivity, the add button opens TypeProsthesisAddActivity, and a returned
 * non-null type reloads both lists. In select mode, a tapped type is checked by the CheckData
 * background task against existing prices for the doctor or technician that "type_price" selects.
 * If no price exists yet, PriceAddActivity is started for it and this screen closes; otherwise a
 * toast reports the duplicate. A doctor in select mode sees only the general list, without tabs or
 * add button.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.PriceAddActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.TypesProsthesisListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.adapters.ViewPagerAdapter;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class TypesProsthesisTabsListActivity extends ADTD_Activity implements TypesProsthesisListFragment.onTypeProsthesisItemClickListener {

    private static final String TAG_DEBUG = ".activity.typeProsthesis.TypesProsthesisTabsListActivity";

    private ProgressBar progressBar;

    public static final int TYPE_PROSTHESES_LIST_REQUEST_DETAILS = 901;
    public static final int TYPE_PROSTHESES_LIST_REQUEST_ADD = 902;

    /**
     * The adapter is built when the activity is constructed, before onCreate; its two pages are
     * added later in setupViewPager.
     */
    private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    ViewPager viewPager;
    /**
     * These lists are created once per activity instance. The general list serves as the first tab
     * and, in doctor select mode, also as the content of the standalone container.
     */
    TypesProsthesisListFragment generalListFragment = TypesProsthesisListFragment.newInstance("general");
    TypesProsthesisListFragment interimStageListFragment = TypesProsthesisListFragment.newInstance("interim");

    private boolean isSelectMode;
    /**
     * A value other than TYPE_PRISE_DOCTOR or TYPE_PRISE_TECHNICIAN leaves both doctor and
     * technician null; CheckData then returns 1 and startActivityPrice does nothing, so a
     * select-mode tap has no effect.
     */
    private int typePrice; //1-doctor, 2-technician
    private String typeProsthesisParam;
    /**
     * This flag is only touched on the main thread: set in onTypeProsthesisClicked and cleared in
     * onPostExecute.
     */
    private boolean isChecking;
    private Doctor doctor;
    private Technician technician;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_types_prosthesis_activity);

        Toolbar mToolbar = findViewById(R.id.v2_types_prosthesis_activity_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        Log.d(TAG_DEBUG, "onCreate");

        Intent intent = getIntent();
        isSelectMode = intent.getBooleanExtra("mode", false);
        // A missing "type_price" falls back to the doctor case.
        typePrice = intent.getIntExtra("type_price", ConstantsValues.TYPE_PRISE_DOCTOR);
        if (typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            doctor = intent.getParcelableExtra("doctor");
            // A missing doctor is replaced by an empty Doctor so that the log below and the later
            // reads of doctor._id do not dereference null.
            if (doctor == null)  doctor = new Doctor();
            Log.e(TAG_DEBUG, "isSelectMode" + isSelectMode + " doctor=" + doctor.soname);
        } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            // The technician arrives under the same "doctor" key as a doctor, and
            // startActivityPrice passes it on to PriceAddActivity under that key too.
            technician = intent.getParcelableExtra("doctor");
            if (technician ==null)  technician = new Technician();
        }

        FloatingActionButton btnAdd = findViewById(R.id.v2_types_prosthesis_tabs_activity_add);
        btnAdd.setOnClickListener(view -> onBtnAddTypeProsthesisClicked());

        viewPager = findViewById(R.id.v2_tabs_activity_viewPager);
        // setupViewPager runs in both modes, so the tabs exist even when doctor select mode hides
        // them.
        setupViewPager(viewPager);

        TabLayout tabs = findViewById(R.id.v2_tabs_activity_tabs);
        if (tabs != null) {
            tabs.setupWithViewPager(viewPager);
        }

        FrameLayout fragmentContainer = findViewById(R.id.fragment_container);

        //при isSelectMode типы протезов выбираются только для создания цены
        if(isSelectMode && typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            btnAdd.hide();
            viewPager.setVisibility(View.GONE);
            if (tabs != null) {
                tabs.setVisibility(View.GONE);
            }
            fragmentContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, generalListFragment)
                    .commit();
        } else {
            viewPager.setVisibility(View.VISIBLE);
            if (tabs != null) {
                tabs.setVisibility(View.VISIBLE);
            }
            fragmentContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume(){
        Log.d(TAG_DEBUG, "ActivityOnResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "ActivityOnPause");
        super.onPause();
    }

    private void setupViewPager(ViewPager viewPager) {
        adapter.addFragment(generalListFragment, AppDTLab.Companion.getResString(R.string.general_types));
        adapter.addFragment(interimStageListFragment, AppDTLab.Companion.getResString(R.string.interim_stages));

        viewPager.setAdapter(adapter);
        // Page 0 is the general list, because addFragment was called for it first.
        viewPager.setCurrentItem(0);
    }

    public void onBtnAddTypeProsthesisClicked() {
        // isAllowedOnSecondaryDevice, inherited from ADTD_Activity, decides whether the add screen
        // may open; when it returns false nothing opens.
        if (!isAllowedOnSecondaryDevice()) return;
        Intent intent = new Intent(this, TypeProsthesisAddActivity.class);
        startActivityForResult(intent, TYPE_PROSTHESES_LIST_REQUEST_ADD);
    }

    @Override
    public void onTypeProsthesisClicked(TypeProsthesis typeProsthesis) {
        Log.d(TAG_DEBUG, "typeProsthesisId=" + typeProsthesis._id);
        if(isSelectMode) {
            // This is kept in a field for CheckData, which reads it on a background thread. A
            // second tap before the check finishes is ignored.
            if (isChecking) return;
            isChecking = true;
            typeProsthesisParam = typeProsthesis._id;
            // A new task object is needed for each check, because an AsyncTask instance can be
            // executed only once.
            TypesProsthesisTabsListActivity.CheckData checkData = new TypesProsthesisTabsListActivity.CheckData();
            checkData.execute();
        }else {
            //вне режима выбора при нажатии на тип протеза переходим на его детальную информацию
            Intent intent = new Intent(this, TypeProsthesisDetailsActivity.class);
            intent.putExtra("typeProsthesis_data", typeProsthesis); // посылаем в детали type_prosthesis
            startActivityForResult(intent, TYPE_PROSTHESES_LIST_REQUEST_DETAILS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.e("my_logs", "onActivityResult: " );
        // Nothing happens when a child finishes without data. For the add and details screens,
        // that means the user left before a save succeeded.
        if (data !=null) {
            TypeProsthesis updatedTypeProsthesis = null;
            if (requestCode == TYPE_PROSTHESES_LIST_REQUEST_ADD) {
                android.util.Log.e("my_logs", "TYPE_PROSTHESES_LIST_REQUEST_ADD" );
                // The add and details screens use the same key string; the two branches differ
                // only in whether they name it through the constant.
                updatedTypeProsthesis = data.getParcelableExtra("type_prosthesis_changed");
            } else if (requestCode == TYPE_PROSTHESES_LIST_REQUEST_DETAILS) {
                android.util.Log.e("my_logs", "TYPE_PROSTHESES_LIST_REQUEST_DETAILS" );
                updatedTypeProsthesis = data.getParcelableExtra(TypeProsthesisDetailsActivity.EXTRA_TYPE_PROSTHESIS);
            }

            // Both lists reload whatever the type's kind, so this code does not need to know which
            // tab the change touched.
            if (updatedTypeProsthesis != null){
                android.util.Log.e("my_logs", "updatedTypeProsthesis != null" );
                generalListFragment.updateData();
                interimStageListFragment.updateData();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    // returns 1 if a price for the selected type already exists, otherwise 0
    private class CheckData extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            // The lookup key joins the "typeProsthesis:" prefix and the type id; for example, id
            // "abc" gives "typeProsthesis:abc". This matches the form
            // TypeProsthesisDetailsActivity passes to TechnicianPricesFragment and the type plus
            // objectId pair PriceAddActivity receives.
            if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
                // A missing price is recognised by a null elementId on the returned object, so the
                // data source has to return an object, not null, when nothing matches.
                if(PricesDataSource.getInstance().getPriceByDoctorVsObject(doctor._id, "typeProsthesis:" + typeProsthesisParam).elementId == null) {
                    return 0;
                }
            } else if (typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
                if(PricesForTechniciansDataSource.getInstance().getPriceByTechnicianVsObject(technician._id, "typeProsthesis:" + typeProsthesisParam).elementId == null) {
                    return 0;
                }
            }
            // Reached when a price is found, or when typePrice matches neither kind.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer check) {
            super.onPostExecute(check);
            Log.e(TAG_DEBUG, "CHECK" + check);

            // The flag is cleared before startActivityPrice so that, when a duplicate only
            // produces a toast, the user can tap another type.
            isChecking = false;
            startActivityPrice(check);
        }
    }

    private void startActivityPrice(int check) {
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR) {
            if(check == 1){
                // On a duplicate the screen stays open so another type can be chosen; only
                // starting a new price closes it.
                Toast.makeText(getApplicationContext(), AppDTLab.Companion.getResString(R.string.price_priceAlreadyExists), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(TypesProsthesisTabsListActivity.this, PriceAddActivity.class);
                // Unlike the technician branch, this branch puts no "type_price" extra.
                intent.putExtra("type", "typeProsthesis:");
                intent.putExtra("objectId", typeProsthesisParam);
                intent.putExtra("doctor", doctor);

                startActivity(intent);
                // finish removes this list from the back stack, so leaving PriceAddActivity
                // returns to the screen that opened the list.
                finish();
            }
        } else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN) {
            if(check == 1){
                Toast.makeText(getApplicationContext(), AppDTLab.Companion.getResString(R.string.price_priceForTechnicianAlreadyExists), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                intent.putExtra("type_price", typePrice);
                intent.putExtra("type", "typeProsthesis:");
                intent.putExtra("objectId", typeProsthesisParam);
                intent.putExtra("doctor", technician);

                startActivity(intent);
                finish();
            }
        }
    }
}
