/*
 * Hosts the form for adding a doctor or technician price and stores what the form returns.
 * onCreate reads type_price from the launching intent (1 for doctor, 2 for technician, 1 when
 * absent), puts the owner's id, type and objectId into the arguments of a PriceAddFragment, and
 * shows it. The fragment calls back through OnPriceAddListener with a finished Price or
 * PriceForTechnician, and each is handed to its own AsyncTask. Each task inserts the record off
 * the main thread, writes an action log entry, and queues a sync message when nearby or SMS sync
 * is on. The activity finishes when the task completes.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PriceAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;
import com.quatetia.adtd.adtlab.session.SessionProvider;

public class PriceAddActivity
        extends ADTD_Activity
        implements PriceAddFragment.OnPriceAddListener {

    public static final String TAG = "my_logs";

    /**
     * Set once in onCreate from the intent: 1 means a doctor price, 2 a technician price.
     */
    private int typePrice;
    /**
     * Read once from the session in onCreate; both background tasks pass it to Util.newActionLog
     * as 1 or 0.
     */
    private boolean isAdmin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_price_add_activity);
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
        setSupportActionBar(findViewById(R.id.v2_prices_add_activity_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Defaults to 1, so an intent without type_price must carry a Doctor parcel under
        // "doctor".
        typePrice = intent.getIntExtra("type_price", 1);
        String type = intent.getStringExtra("type");
        String objectId = intent.getStringExtra("objectId");
        Bundle bundle = new Bundle();
        bundle.putString("type", type);

        // Both owner kinds arrive under the same "doctor" extra and only the parcel class differs.
        // For a typePrice other than 1 or 2 no doctor_id is put in the arguments. If the parcel is
        // missing, getParcelableExtra returns null and reading _id throws a NullPointerException.
        if(typePrice == 1){
            Doctor doctor = intent.getParcelableExtra("doctor");
            bundle.putString("doctor_id", doctor._id);
        }else if(typePrice == 2){
            Technician technician = intent.getParcelableExtra("doctor");
            bundle.putString("doctor_id", technician._id);

        }
        bundle.putInt("type_price",typePrice);
        bundle.putString("objectId",objectId);

        PriceAddFragment priceAddFragment = new PriceAddFragment();
        priceAddFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_prices_add_activity_fragmentContainer, priceAddFragment)
                .commit();
        Log.d(TAG, "after getSupportFragmentManager().beginTransaction()");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onPriceCreated(Price price) {

        Log.d(TAG, "before AddNewPrice(price).execute();");
        // The insert runs on an AsyncTask so the database write stays off the main thread; the
        // activity closes only once that task's onPostExecute runs.
        new AddNewPrice(price).execute();
    }

    @Override
    public void onPriceForTechnicianCreated(PriceForTechnician price){
        Log.d(TAG, "before AddNewPriceForTechnician(price).execute();");
        new AddNewPriceForTechnician(price).execute();
    }

    /**
     * Inserts a technician price in the background, then closes the activity on the main thread.
     * As an inner class it reads isAdmin and calls finish through PriceAddActivity.this.
     */
    private class AddNewPriceForTechnician extends AsyncTask<Void, Void, PriceForTechnician> {

        private PriceForTechnician price;

        AddNewPriceForTechnician(PriceForTechnician price){
            this.price = price;
        }

        @Override
        protected PriceForTechnician doInBackground(Void... voids) {
            // From here on the code uses the record returned by createPrice, not the object passed
            // in, and takes the id for the log and the sync queue from it.
            PriceForTechnician priceForTechnician = PricesForTechniciansDataSource.getInstance().createPrice(price);
            Util.newActionLog("Added new technician price", priceForTechnician._id, "Message",isAdmin?1:0 ,0);

            boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());

            // Either sync channel queues the message, but only nearby sync sends the NEED_SYNC
            // broadcast. With SMS sync alone the entry is queued and no broadcast goes out.
            if(nearbySyncEnabled || smsSyncEnabled){
                String message = SyncMessageGenerator.getPriceMessage(priceForTechnician);
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE_FOR_TECHNICIAN, 1, Integer.valueOf(priceForTechnician._id), message);

                if(nearbySyncEnabled) {
                    Intent needSyncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    needSyncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    AppDTLab.Companion.getContext().sendBroadcast(needSyncIntent);
                }
            }

            return priceForTechnician;
        }
        @Override
        protected void onPostExecute(PriceForTechnician priceForTechnician) {
            super.onPostExecute(priceForTechnician);
            try{
                PriceAddActivity.this.finish();
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }

        }
    }

    /**
     * Follows the same steps as AddNewPriceForTechnician, but stores doctor prices through
     * PricesDataSource and queues them under TYPE_SYNC_PRICE.
     */
    private class AddNewPrice extends AsyncTask<Void, Void, Price> {

        private Price price;

        AddNewPrice(Price price){
            this.price = price;
        }

        @Override
        protected Price doInBackground(Void... voids) {
            // This local shadows the field. The record returned by createPrice is what gets
            // logged, queued and returned to onPostExecute.
            Price price = PricesDataSource.getInstance().createPrice(this.price);
            Util.newActionLog("Added new doctor price",price._id,"Message",isAdmin?1:0,0);

            boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());

            // Doctor prices are queued when either nearby or SMS sync is on, like the technician
            // path. The broadcast is sent only for nearby sync.
            if(nearbySyncEnabled || smsSyncEnabled){
                String message = SyncMessageGenerator.getPriceMessage(price);
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE, 1, Integer.valueOf(price._id), message);
                if(nearbySyncEnabled) {
                    Intent needSyncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    needSyncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    AppDTLab.Companion.getContext().sendBroadcast(needSyncIntent);
                }
            }

            return price;
        }

        @Override
        protected void onPostExecute(Price price) {
            super.onPostExecute(price);
            try{
                PriceAddActivity.this.finish();
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }
    }

}
