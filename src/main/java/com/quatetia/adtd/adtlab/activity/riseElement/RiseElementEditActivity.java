/*
 * Hosts the edit fragment for an existing rise element and returns the edited element to the
 * caller as an activity result. The element arrives in the intent and is passed to the fragment as
 * an argument. When the fragment asks for prosthesis elements or types, a background task loads
 * the full list and builds a parallel array of flags. The flags mark the entries already selected,
 * as read from the element's JSON criterion field, and the list and flags go to the fragment
 * together. Saving writes nothing to the database here: onRiseElementEdited only sets RESULT_OK
 * with the element and finishes, leaving any write to whoever started this activity.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiseElementEditActivity extends ADTD_Activity implements RiseElementEditFragment.OnRiseElementEditListener {
    private static final String TAG_DEBUG = ".activity.riseElement.RiseElementEditActivity";

    private RiseElementEditFragment riseElementEditFragment;
    /**
     * Shared with the loader task, which clears it at construction and refills it when the load
     * completes.
     */
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<ElementProsthesis>();
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<TypeProsthesis>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_rise_element_edit_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.v2_rise_element_edit_activity_toolbar));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Receive data
        RiseElement riseElement = getIntent().getParcelableExtra("editedRiseElement");
        // The editedRiseElement extra must be present, because its _id is read here.
        Log.d(TAG_DEBUG, riseElement._id);

        riseElementEditFragment = new RiseElementEditFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();

        // This is the same argument key the details activity uses for its fragment.
        bundle.putParcelable(
                "AppCore.service.managers.RiseElementsManagerGetRiseElement",
                riseElement
        );

        riseElementEditFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.v2_riseElement_edit_activity_fragmentContainer, riseElementEditFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "onPause");
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onRiseElementEdited(RiseElement riseElement) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("updated_RiseElement", riseElement);
        // RESULT_OK plus the "updated_RiseElement" extra is what the details screen reads back in
        // onActivityResult.
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onRiseElementEditFragmentLoadElementsProsthesis(RiseElement riseElement) {
        Log.d(TAG_DEBUG, "onRiseElementEditFragmentLoadElementsProsthesis()");
        // The element is passed in so the task can mark which list entries it already references.
        new LoadElementsProsthesisList(elementProsthesisList, riseElement).execute();
    }

    /**
     * Async task to get ElementsProsthesis List from database
     */
    private class LoadElementsProsthesisList extends AsyncTask<Void, Integer, List<ElementProsthesis>> {

        private ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();
        private List<ElementProsthesis> elementProsthesisTempList;
        /**
         * Holds one flag per loaded element, by index. The fragment receives it with the list, so
         * the two must keep the same length and order.
         */
        private boolean[] elementsProsthesisData;
        private RiseElement riseElement;

        LoadElementsProsthesisList(List<ElementProsthesis> elementProsthesisTempList, RiseElement riseElement) {
            this.elementProsthesisTempList = elementProsthesisTempList;
            elementProsthesisTempList.clear();
            this.riseElement = riseElement;
        }


        @Override
        protected List<ElementProsthesis> doInBackground(Void... params) {
            List<ElementProsthesis> elementProsthesisList = dataSource.getElementsProsthesisList();

            String dataElementsProsthesis = riseElement.criterion_elementProsthesis;

            // Sized from the query result, so flag j lines up with entry j of the returned list.
            elementsProsthesisData = new boolean[elementProsthesisList.size()];
            for (int i = 0; i < elementsProsthesisData.length; i ++)
                elementsProsthesisData[i] = false;

            // A null or empty criterion leaves every flag false, and the whole list is still
            // returned.
            if (dataElementsProsthesis!= null && !dataElementsProsthesis.equals("")) {
                try {
                    // The expected shape is an object with an "elementsProsthesis" array of
                    // objects, each holding an element id under "elementProsthesis". For example,
                    // with list ids "1","2","3" and an array holding "3" then "1", the flags
                    // become true, false, true.
                    JSONObject allData = new JSONObject(dataElementsProsthesis);
                    JSONArray childData = allData.getJSONArray("elementsProsthesis");
                    for (int i = 0; i < childData.length(); i ++) {

                        JSONObject elementData = childData.getJSONObject(i);

                        // Scans every loaded element for each selected id. Ids with no match are
                        // ignored, and a repeated id just sets the same flag again.
                        for (int j = 0; j < elementProsthesisList.size(); j ++) {
                            if (elementProsthesisList.get(j)._id.equals(elementData.getString("elementProsthesis"))) {
                                elementsProsthesisData[j] = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return elementProsthesisList;
        }

        @Override
        protected void onPostExecute(List<ElementProsthesis> elementsProsthesis) {

            if (elementsProsthesis != null) {
                if (riseElementEditFragment != null){
                    // The fragment receives the activity's list, now holding the rows, together
                    // with the flags computed in doInBackground.
                    elementProsthesisTempList.addAll(elementsProsthesis);
                    riseElementEditFragment.setElementsProsthesisList(elementProsthesisTempList, elementsProsthesisData);
                    Log.d(TAG_DEBUG, "onPostExecute " + elementProsthesisTempList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(elementsProsthesis);
        }
    }


    @Override
    public void onRiseElementEditFragmentLoadTypesProsthesis(RiseElement riseElement) {
        Log.d(TAG_DEBUG, "onRiseElementEditFragmentLoadElementsProsthesis()");
        new RiseElementEditActivity.LoadTypeProsthesisList(typeProsthesisList, riseElement).execute();
    }

    /**
     * Async task to get Type Prosthesis List from database
     */
    private class LoadTypeProsthesisList extends AsyncTask<Void, Integer, List<TypeProsthesis>> {

        private TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
        private List<TypeProsthesis> typeProsthesisTempList;
        /**
         * Parallel to the loaded types and filled the same way from the element's type criterion.
         */
        private boolean[] typesProsthesisData;
        private RiseElement riseElement;

        LoadTypeProsthesisList(List<TypeProsthesis> typeProsthesisTempList, RiseElement riseElement) {
            this.typeProsthesisTempList = typeProsthesisTempList;
            typeProsthesisTempList.clear();
            this.riseElement = riseElement;
        }


        @Override
        protected List<TypeProsthesis> doInBackground(Void... params) {
            List<TypeProsthesis> typeProsthesisList = dataSource.getTypesProsthesis();

            String dataTypesProsthesis = riseElement.criterion_typeProsthesis;

            typesProsthesisData = new boolean[typeProsthesisList.size()];
            for (int i = 0; i < typesProsthesisData.length; i ++)
                typesProsthesisData[i] = false;

            // A null or empty criterion marks no type as selected.
            if (dataTypesProsthesis!= null && !dataTypesProsthesis.equals("")) {
                try {
                    JSONObject allData = new JSONObject(dataTypesProsthesis);
                    // Reads the "typesProsthesis" array and matches each entry's "typeProsthesis"
                    // value against the loaded types' ids.
                    JSONArray childData = allData.getJSONArray("typesProsthesis");
                    for (int i = 0; i < childData.length(); i ++) {

                        JSONObject elementData = childData.getJSONObject(i);

                        for (int j = 0; j < typeProsthesisList.size(); j ++) {
                            if (typeProsthesisList.get(j)._id.equals(elementData.getString("typeProsthesis"))) {
                                typesProsthesisData[j] = true;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return typeProsthesisList;
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> typesProsthesis) {

            if (typesProsthesis != null) {
                // With no fragment or a null list, the shared list stays empty and no flags are
                // delivered.
                if (riseElementEditFragment != null){
                    typeProsthesisTempList.addAll(typesProsthesis);
                    riseElementEditFragment.setTypeProsthesisList(typeProsthesisTempList, typesProsthesisData);
                    Log.d(TAG_DEBUG, "onPostExecute " + typeProsthesisTempList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(typesProsthesis);
        }
    }
}
