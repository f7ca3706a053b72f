/*
 * Shows one rise element, received through the launching intent, in a detail fragment next to a
 * technician prices fragment, and handles editing and deleting it. The edit and delete buttons
 * forward to the detail fragment, and the fragment's callbacks either start the edit screen for a
 * result or run a background delete. When the edit screen returns an element, it is pushed into
 * the detail fragment, stored in the riseElement field and written back in the background. The
 * delete and update tasks both log the action, queue a sync record when nearby or SMS sync is
 * enabled, and then close this screen.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.TechnicianPricesFragment;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;
import com.quatetia.adtd.adtlab.session.SessionProvider;

public class RiseElementDetailsActivity extends ADTD_Activity  implements RiseElementDetailFragment.onRiseElementDetailsListener {

    /**
     * Request code for the edit screen, which is the only activity this class starts for a result.
     */
    private static final int CODE_RISE_ELEMENT_EDIT = 121;
    private RiseElementDetailFragment riseElementDetailFragment;

    /**
     * The element being shown. It is read from the intent in onCreate and replaced by the edited
     * copy when the edit screen returns.
     */
    private RiseElement riseElement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting Data
        riseElement = getIntent().getParcelableExtra("riseElement_data");

        setContentView(R.layout.v2_rise_element_details_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.v2_rise_element_details_activity_toolbar));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton btnEdit = (ImageButton) findViewById(R.id.imageButton_edit);
        // Clicks are handed to the detail fragment rather than handled here. The fragment field is
        // assigned by setRiseElementDetailFragment before onCreate returns, so it is set before
        // any click can arrive.
        btnEdit.setOnClickListener((l) -> riseElementDetailFragment.editElement());
        ImageButton btnDelete = (ImageButton) findViewById(R.id.imageButton_delete);
        btnDelete.setOnClickListener((l) -> riseElementDetailFragment.deleteElement());

        // The detail fragment is created first, and the button lambdas read the field this call
        // sets.
        setRiseElementDetailFragment();
        setTechnicianPricesFragment();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnEditClicked(RiseElement riseElement) {
        Intent toEditRiseElement = new Intent(this, RiseElementEditActivity.class);
        // The element travels under the key the edit activity reads in its onCreate.
        toEditRiseElement.putExtra("editedRiseElement",riseElement);
        // The edited element comes back in onActivityResult under the "updated_RiseElement" key.
        startActivityForResult(toEditRiseElement, CODE_RISE_ELEMENT_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(RiseElement riseElement) {
        // Deletion runs in the background and finishes this activity when it is done.
        new RiseElementDetailsActivity.Deleter(riseElement).execute();
    }

    // Getting result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);

        // Leaving the edit screen without setting a result delivers a null intent, so nothing is
        // updated.
        if (resultIntent != null) {
            RiseElement riseElement = resultIntent.getParcelableExtra("updated_RiseElement");
            // The fragment is updated before the write so the new values show at once, even though
            // the Updater closes this screen after the write completes.
            riseElementDetailFragment.setRiseElement(riseElement);
            this.riseElement = riseElement;
            // Persists the element just stored in the field; when the write completes, this
            // details screen closes too.
            new RiseElementDetailsActivity.Updater(this.riseElement).execute();
        }
    }

    /**
     * Set RiseElementDetailFragment to activity
     */
    private void setRiseElementDetailFragment() {

        Bundle bundle = new Bundle();
        // This key matches the one the edit activity uses for its own fragment argument.
        bundle.putParcelable(
                "AppCore.service.managers.RiseElementsManagerGetRiseElement",
                riseElement
        );

        riseElementDetailFragment = new RiseElementDetailFragment();
        riseElementDetailFragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Each fragment goes into its own container through a separate transaction.
        fragmentTransaction.replace(R.id.v2_riseElement_details_activity_fragmentContainer, riseElementDetailFragment);

        fragmentTransaction.commit();
    }

    /**
     * Set TechnicianPricesFragment to activity
     */
    private void setTechnicianPricesFragment() {
        // The prices fragment receives the element's _id together with the "riseElements:" string.
        TechnicianPricesFragment technicianPricesFragment = TechnicianPricesFragment.newInstance(riseElement._id, "riseElements:");

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.technician_prices_fragmentContainer, technicianPricesFragment);

        fragmentTransaction.commit();
    }

    /**
     * ASync task for deleting rise element from database
     */
    private class Deleter extends AsyncTask<Void, Void, Void> {

        private RiseElement riseElement;

        // Note the following will produce memory leak!
        //
        // 1- On Orientation-Change the AsyncTask will hold reference to the activity because
        // its created inside the activity, making the entire activity to stay alive.
        //
        // 2- When we get a new instance upon rotation to the activity the old one will also
        // stay alive  because the async-task hold a reference.

        Deleter(RiseElement riseElement) {
            this.riseElement = riseElement;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The log entry and sync message below use the element as it was passed in, since the
            // delete call returns nothing.
            RiseElementsDataSource.getInstance().deleteRiseElement(riseElement);
            Util.newActionLog(
                    "Deleted rise element",
                    Integer.valueOf(riseElement._id),
                    "Message",
                    SessionProvider.Companion.getInstance().isAdminUser() ? 1 : 0,
                    0);
            boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());
            if (nearbySyncEnabled || smsSyncEnabled) {
                String message = SyncMessageGenerator.getRiseElementDeleteMessage(riseElement);
                // Deletes carry their own sync type and MODE_SYNC_DELETE, unlike inserts and
                // updates, which share a type and mode 1.
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_DELETE_RISE_ELEMENT, ConstantsValues.MODE_SYNC_DELETE, Integer.valueOf(riseElement._id), message);
                // Only nearby sync sends an immediate broadcast; with SMS sync alone the record is
                // queued and no broadcast is sent.
                if (nearbySyncEnabled) {
                    // Remote nearby sync
                    Intent needSyncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    needSyncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    AppDTLab.Companion.getContext().sendBroadcast(needSyncIntent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Finish activity after the deletion of the rise element
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ASync task for updating rise element in database
     */
    private class Updater extends AsyncTask<Void, Void, Void> {

        private RiseElement riseElement;

        Updater(RiseElement riseElement) {
            this.riseElement = riseElement;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The log and sync steps use the element returned by updateRiseElement, not the one
            // passed in.
            RiseElement updatedRiseElement = RiseElementsDataSource.getInstance().updateRiseElement(riseElement);
            Util.newActionLog(
                    "Edited rise element",
                    Integer.valueOf(updatedRiseElement._id),
                    "Message",
                    SessionProvider.Companion.getInstance().isAdminUser() ? 1 : 0,
                    0);
            boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());
            if (nearbySyncEnabled || smsSyncEnabled) {
                String message = SyncMessageGenerator.getRiseElementMessage(updatedRiseElement);
                // Uses the same sync type and mode as a newly added element.
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_RISE_ELEMENT, 1, Integer.valueOf(updatedRiseElement._id), message);
                if (nearbySyncEnabled) {
                    // Remote nearby sync
                    Intent needSyncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    needSyncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    AppDTLab.Companion.getContext().sendBroadcast(needSyncIntent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Finish activity after the update of the rise element
                finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
