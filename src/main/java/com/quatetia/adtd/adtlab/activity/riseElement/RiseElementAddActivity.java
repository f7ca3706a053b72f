/*
 * Hosts the form fragment for creating a rise element and serves the lookup data it asks for. The
 * fragment calls back through OnRiseElementAddListener. The two load callbacks start background
 * tasks that read prosthesis elements and prosthesis types and hand them to the fragment.
 * onRiseElementCreated starts a task that inserts the element, writes an action log entry, queues
 * a sync record when nearby or SMS sync is on, and closes the screen. The two list fields are
 * shared with the loader tasks, which clear and refill them, so the fragment ends up holding these
 * same list instances.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class RiseElementAddActivity extends ADTD_Activity implements RiseElementAddFragment.OnRiseElementAddListener {

    private static final String TAG_DEBUG = ".activity.riseElement.RiseElementAddActivity";

    /**
     * Created in onCreate and read by both loader tasks when they complete; while it is null their
     * results are dropped and the lists stay empty.
     */
    private RiseElementAddFragment riseElementAddFragment;
    /**
     * Owned by the activity but emptied in the loader's constructor and refilled in its
     * onPostExecute, so it is empty until a load completes.
     */
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<ElementProsthesis>();
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<TypeProsthesis>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_rise_element_add_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.v2_rise_element_add_activity_toolbar));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        riseElementAddFragment = new RiseElementAddFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace puts the form into the container, and a new fragment instance is built each time
        // onCreate runs.
        fragmentTransaction.replace(R.id.v2_riseElement_add_activity_fragmentContainer, riseElementAddFragment);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back, returning to whichever screen started this one.
        onBackPressed();
        return true;
    }

    @Override
    public void onRiseElementCreated(RiseElement riseElement) {
        // The insert runs off the main thread, and the activity closes only when the task
        // finishes.
        new AddNewRiseElement(riseElement).execute();
    }


    /**
     * AsyncTask to add a new RiseElement
     */
    private class AddNewRiseElement extends AsyncTask<Void, Void, RiseElement> {

        private RiseElement riseElement;

        AddNewRiseElement(RiseElement riseElement) {
            this.riseElement = riseElement;
        }

        @Override
        protected RiseElement doInBackground(Void... params) {
            // The returned element replaces the one passed in, so the log entry and sync record
            // below use the _id that the data source returned.
            riseElement = RiseElementsDataSource.getInstance().createRiseElement(riseElement);
            // The log entry is keyed by the element's _id as an Integer, and the fourth argument
            // is 1 for an admin session and 0 otherwise.
            Util.newActionLog(
                    "Added new rise element",
                    Integer.valueOf(riseElement._id),
                    "Message",
                    SessionProvider.Companion.getInstance().isAdminUser() ? 1 : 0,
                    0);
            boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());
            // A sync record is queued if either channel is on, but only nearby sync also sends a
            // broadcast; with SMS sync alone no broadcast is sent.
            if (nearbySyncEnabled || smsSyncEnabled) {
                String message = SyncMessageGenerator.getRiseElementMessage(riseElement);
                // Inserts use the same sync type and mode 1 as updates made from the details
                // screen, while deletes use their own type and mode.
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RISE_ELEMENT, 1, Integer.valueOf(riseElement._id), message);
                if (nearbySyncEnabled) {
                    // Remote nearby sync
                    Intent needSyncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    needSyncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    // Sent through the application context, so the broadcast does not depend on
                    // this activity still existing.
                    AppDTLab.Companion.getContext().sendBroadcast(needSyncIntent);
                }
            }
            return riseElement;
        }

        @Override
        protected void onPostExecute(RiseElement riseElement) {
            super.onPostExecute(riseElement);
            try {
                // Closes the screen after the insert; a NullPointerException thrown here is
                // printed and not rethrown.
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRiseElementAddFragmentLoadElementsProsthesis() {
        Log.d(TAG_DEBUG, "onRiseElementAddFragmentLoadElementsProsthesis()");
        // The shared list is cleared while the task is built, before the query starts.
        new RiseElementAddActivity.LoadElementsProsthesisList(elementProsthesisList).execute();
    }

    /**
     * Async task to get ElementsProsthesis from database
     */
    private class LoadElementsProsthesisList extends AsyncTask<Void, Integer, List<ElementProsthesis>> {

        private ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();
        private List<ElementProsthesis> elementProsthesisTempList;

        LoadElementsProsthesisList(List<ElementProsthesis> elementProsthesisTempList) {
            this.elementProsthesisTempList = elementProsthesisTempList;
            // Clearing on the calling thread empties the list the fragment may already hold from
            // an earlier load before the new rows arrive.
            elementProsthesisTempList.clear();
        }


        @Override
        protected List<ElementProsthesis> doInBackground(Void... params) {
            return dataSource.getElementsProsthesisList();
        }

        @Override
        protected void onPostExecute(List<ElementProsthesis> elementsProsthesis) {

            // A null result or a missing fragment leaves the shared list empty and the fragment
            // untouched.
            if (elementsProsthesis != null) {
                if (riseElementAddFragment != null){
                    // Rows are copied into the activity's list, and that list, not the query
                    // result, is handed to the fragment.
                    elementProsthesisTempList.addAll(elementsProsthesis);
                    riseElementAddFragment.setElementsProsthesisList(elementProsthesisTempList);
                    Log.d(TAG_DEBUG, "onPostExecute " + elementProsthesisTempList.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(elementsProsthesis);
        }
    }


    @Override
    public void onRiseElementAddFragmentLoadTypesProsthesis() {
        Log.d(TAG_DEBUG, "onRiseElementAddFragmentLoadTypesProsthesis()");
        // Uses the same clear-then-refill pattern as the element loader, applied to the types
        // list.
        new RiseElementAddActivity.LoadTypesProsthesisList(typeProsthesisList).execute();
    }

    /**
     * Async task to get ProsthesisTypes from database
     */
    private class LoadTypesProsthesisList extends AsyncTask<Void, Integer, List<TypeProsthesis>> {

        private TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
        private List<TypeProsthesis> typeProsthesis;

        LoadTypesProsthesisList(List<TypeProsthesis> typeProsthesis) {
            this.typeProsthesis = typeProsthesis;
            // Cleared at construction so stale types are gone before the new query result is
            // added.
            typeProsthesis.clear();
        }


        @Override
        protected List<TypeProsthesis> doInBackground(Void... params) {
            return dataSource.getTypesProsthesis();
        }

        @Override
        protected void onPostExecute(List<TypeProsthesis> typesProsthesis) {

            // A null result or no fragment leaves the types list empty and the fragment not
            // updated.
            if (typesProsthesis != null) {
                if (riseElementAddFragment != null){
                    typeProsthesis.addAll(typesProsthesis);
                    riseElementAddFragment.setTypeProsthesisList(typeProsthesis);
                    Log.d(TAG_DEBUG, "onPostExecute " + typeProsthesis.size());
                }
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(typesProsthesis);
        }
    }
}
