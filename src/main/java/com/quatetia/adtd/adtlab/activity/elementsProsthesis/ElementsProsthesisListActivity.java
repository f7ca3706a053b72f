/*
 * Lists prosthesis elements in one of two modes, chosen by the boolean "mode" extra. In browse
 * mode a click opens the details screen and the add button opens the add screen; whenever either
 * returns an element, the list fragment reloads. In selection mode a click runs CheckData in the
 * background to see whether the doctor or technician given in the intent already has a price for
 * "elementProsthesis:" plus the element id. If no price exists, PriceAddActivity is opened for
 * that element and this screen finishes; otherwise a toast is shown. typePrice decides which
 * person is used and which price table is read.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.ElementsProsthesisListFragment;
import com.quatetia.adtd.adtlab.activity.prices.PriceAddActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class ElementsProsthesisListActivity extends ADTD_Activity
        implements ElementsProsthesisListFragment.onElementProsthesisItemClickListener{

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.ElementsProsthesisListActivity";

    /**
     * The two request codes let onActivityResult tell a return from details apart from a return
     * from add.
     */
    private static final int ELEMENT_PROSTHESIS_LIST_REQUEST_DETAILS = 909;
    private static final int ELEMENT_PROSTHESIS_LIST_REQUEST_ADD = 911;

    ElementsProsthesisListFragment elementsProsthesisListFragment;

    /**
     * true means selection mode (pick an element to price) and false means browse mode. It is
     * passed to the fragment as well.
     */
    private boolean mode;

    private Doctor doctor;
    private Technician technician;

    /**
     * Id of the element clicked in selection mode. It is set before CheckData starts, and both the
     * task and startActivityPrice read it later.
     */
    private String elementProsthesisParam;
    /**
     * Decides whether the doctor or the technician field is filled, which price table CheckData
     * reads, and which toast or extras startActivityPrice uses.
     */
    private int typePrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_elements_prosthesis_activity);
        Toolbar toolbar = findViewById(R.id.v2_elementProsthesis_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Log.d(TAG_DEBUG, "onCreate");


        Intent intent = getIntent();
        mode = intent.getBooleanExtra("mode", false);
        // With no "type_price" extra the screen works in doctor pricing mode.
        typePrice = intent.getIntExtra("type_price",ConstantsValues.TYPE_PRISE_DOCTOR);

        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
            doctor = intent.getParcelableExtra("doctor");
            if (doctor == null) {
                // An empty Doctor stands in when none was passed, so the later reads of doctor._id
                // and doctor.soname have an object to read.
                doctor = new Doctor();
            }
            Log.e(TAG_DEBUG,"mode"+mode+" doctor="+doctor.soname);
        }
        else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            // The technician is read from the "doctor" extra as well, and startActivityPrice
            // passes it back under the same key.
            technician = intent.getParcelableExtra("doctor");
            if (technician == null) {
                technician = new Technician();
            }
        }

        // If typePrice matches neither constant, both doctor and technician stay null. CheckData
        // then returns its initial 1, and startActivityPrice does nothing.
        elementsProsthesisListFragment = ElementsProsthesisListFragment.newInstance(mode);

        getSupportFragmentManager().beginTransaction().replace(R.id.v2_elementProsthesis_activity_fragmentContainer, elementsProsthesisListFragment).commit();

    }

    @Override
    public void onBtnAddElementProsthesisClicked() {
        if (!isAllowedOnSecondaryDevice()) {
            // The add screen opens only when the base activity's isAllowedOnSecondaryDevice check
            // passes; otherwise the click is ignored here.
            return;
        }
        Intent intent = new Intent(this, ElementProsthesisAddActivity.class);
        startActivityForResult(intent, ELEMENT_PROSTHESIS_LIST_REQUEST_ADD);
    }

    @Override
    public void onElementProsthesisClicked(ElementProsthesis elementProsthesis) {
        Log.d(TAG_DEBUG, "elementProsthesisId=" + elementProsthesis._id);

        if(mode){
            // Stored in a field because CheckData takes no parameters and reads the id from the
            // activity.
            elementProsthesisParam = elementProsthesis._id;
            new CheckData().execute();
        }else {
            Intent intent = new Intent(this, ElementProsthesisDetailsActivity.class);
            intent.putExtra("elementProsthesis_data", elementProsthesis);
            startActivityForResult(intent, ELEMENT_PROSTHESIS_LIST_REQUEST_DETAILS);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        android.util.Log.e("my_logs","onActivityResult: ");
        // A null data means the child screen closed without a result, so the list is left as is.
        if(data!=null){
            ElementProsthesis updatedElementProsthesis = null;

            //Возврат с экрана добавления протезного элемента
            if(requestCode == ELEMENT_PROSTHESIS_LIST_REQUEST_ADD){
                android.util.Log.e("my_logs","TYPE_PROSTHESES_LIST_REQUEST_ADD");
                updatedElementProsthesis = data.getParcelableExtra(ElementProsthesisDetailsActivity.EXTRA_ELEMENT_PROSTHESIS);
            }

            //Возврат с экрана деталей протезного элемента
            else if(requestCode == ELEMENT_PROSTHESIS_LIST_REQUEST_DETAILS){
                android.util.Log.e("my_logs","TYPE_PROSTHESES_LIST_REQUEST_DETAILS");
                updatedElementProsthesis = data.getParcelableExtra(ElementProsthesisDetailsActivity.EXTRA_ELEMENT_PROSTHESIS);
            }

            // Both request codes lead to the same full reload. The returned element is only
            // checked for null and is not merged into the list.
            if(updatedElementProsthesis!=null && elementsProsthesisListFragment!=null){
                android.util.Log.e("my_logs","updatedElementProsthesis != null");

                elementsProsthesisListFragment.updateData();
            }
        }
    }

    /**
     * Runs the price lookup off the main thread and returns 1 when a price already exists and 0
     * when it does not. The result is handled on the main thread in onPostExecute. As an inner
     * class it holds the activity and reads its doctor, technician, typePrice and
     * elementProsthesisParam fields.
     */
    private class CheckData extends AsyncTask<Void, Long, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts at 1, so any typePrice other than the two known ones counts as an existing
            // price and opens nothing.
            long priceExists =1;
            if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
                // A lookup result whose elementId is null counts as no price. For example, element
                // id 7 is looked up as "elementProsthesis:7" against doctor._id.
                if(PricesDataSource.getInstance().getPriceByDoctorVsObject(doctor._id, "elementProsthesis:"+elementProsthesisParam).elementId == null){
                    priceExists = 0;
                }else {
                    priceExists = 1;
                }

            } else if(typePrice ==ConstantsValues.TYPE_PRISE_TECHNICIAN){
                if(PricesForTechniciansDataSource.getInstance().getPriceByTechnicianVsObject(technician._id, "elementProsthesis:"+elementProsthesisParam).elementId == null){
                    priceExists = 0;
                }else {
                    priceExists = 1;
                }
            }
            // The value is only ever 0 or 1, so narrowing it to int loses nothing.
            return (int) priceExists;
        }

        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            Log.e(TAG_DEBUG, "CHECK" + s);
            startActivityPrice(s);
        }
    }

    /**
     * result 1 shows a toast for the matching person type and stays on the list, and 0 opens the
     * price form.
     */
    private void startActivityPrice(int result) {
        if(typePrice == ConstantsValues.TYPE_PRISE_DOCTOR){
            if (result == 1) {
                Toast.makeText(getApplicationContext(), AppDTLab.Companion.getResString(R.string.price_priceAlreadyExists), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                intent.putExtra("type_price",typePrice);
                // The type prefix and the element id are sent as separate extras, while CheckData
                // searched with them joined.
                intent.putExtra("type", "elementProsthesis:" );
                Log.d("my_logs", "elementProsthesisParam = "+ elementProsthesisParam );
                intent.putExtra("objectId", elementProsthesisParam);

                intent.putExtra("doctor", doctor);
                startActivity(intent);
                // Finishing after the price screen opens means Back from it does not return to
                // this selection list.
                finish();
            }
        }else if(typePrice == ConstantsValues.TYPE_PRISE_TECHNICIAN){
            if (result == 1) {
                Toast.makeText(getApplicationContext(), AppDTLab.Companion.getResString(R.string.price_priceForTechnicianAlreadyExists), Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                intent.putExtra("type_price",typePrice);
                intent.putExtra("type", "elementProsthesis:" );
                Log.d("my_logs", "elementProsthesisParam = "+ elementProsthesisParam );
                intent.putExtra("objectId", elementProsthesisParam);

                // The technician goes under the "doctor" key, the same key onCreate read it from.
                intent.putExtra("doctor", technician);
                startActivity(intent);
                finish();
            }
        }

    }
}
