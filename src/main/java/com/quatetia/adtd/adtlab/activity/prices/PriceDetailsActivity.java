/*
 * Shows one doctor or technician price and handles the edit and delete actions for it. onCreate
 * reads type_price (1 doctor, 2 technician, default 1) and the price_data parcel, creates an empty
 * object when the parcel is missing, and passes it to a PriceDetailFragment under a key that
 * depends on the price kind. The toolbar buttons call into the fragment, which calls back with the
 * price to edit or delete. Editing opens PriceEditActivity for a result, and onActivityResult
 * shows the returned price in the fragment and saves it through PricesRepository. Deletion goes
 * straight to the repository, and each path finishes the activity when the repository reports
 * back.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageButton;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PriceDetailFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.nearby_tasks.SyncHelper;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.SyncMessageGenerator;
import com.quatetia.adtd.adtlab.session.SessionProvider;

public class PriceDetailsActivity extends ADTD_Activity
        implements PriceDetailFragment.onPriceDetailsListener {
    private static final String TAG = "my_logs";

    /**
     * Request code passed to startActivityForResult when opening PriceEditActivity.
     */
    private static final int CODE_PRICE_EDIT = 121;

    private PriceDetailFragment priceDetailFragment;
    /**
     * Only the field that matches typePrice is filled, both in onCreate and in onActivityResult;
     * the other one stays null.
     */
    private Price price;
    private PriceForTechnician priceForTechnician;
    /**
     * Price category string taken from the intent, or "NONE:" when absent. It is forwarded both to
     * the fragment and to PriceEditActivity.
     */
    private String type;
    private int typePrice;
    /**
     * Used only by UpdaterPriceForDoctor, which passes it to the action log as 1 or 0.
     */
    private boolean isAdmin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();

        Intent intent = getIntent();
        typePrice = intent.getIntExtra("type_price", 1);
        Log.d(TAG, "PriceDetailsActivity typePrice = " + typePrice);

        // For a typePrice other than 1 or 2, both price fields stay null and type stays null, so
        // the fragment receives only type_price and a null type.
        if(typePrice == 1){
            price = intent.getParcelableExtra("price_data");
            if (price == null)
                price = new Price();
            type = intent.getStringExtra("type");
            if (type == null)
                type = "NONE:";
        }else if(typePrice == 2){
            priceForTechnician = intent.getParcelableExtra("price_data");
            if (priceForTechnician == null)
                priceForTechnician = new PriceForTechnician();
            type = intent.getStringExtra("type");
            if (type == null)
                type = "NONE:";
        }


        setContentView(R.layout.v2_price_details_activity);
        setSupportActionBar(findViewById(R.id.v2_price_details_activity_toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ImageButton btnEdit = findViewById(R.id.imageButton_edit);
        ImageButton btnDelete = findViewById(R.id.imageButton_delete);
        // The lambdas read priceDetailFragment only when clicked, so they work even though the
        // field is assigned further down in onCreate.
        btnEdit.setOnClickListener(view -> priceDetailFragment.editPrice());
        btnDelete.setOnClickListener(view -> priceDetailFragment.deletePrice());

        Bundle bundle = new Bundle();
        if(typePrice == 1){
            Log.d(TAG, "price =" + price);
            // The fragment expects a different argument key for each price kind; the technician
            // key follows below.
            bundle.putParcelable("AppCore.service.managers.PricesManagerGetPrice", price);
        }else if(typePrice == 2){
            Log.d(TAG, "price =" + priceForTechnician);
            bundle.putParcelable("AppCore.service.managers.PricesForTechniciansManagerGetPrice", priceForTechnician);
        }

        bundle.putInt("type_price", typePrice);
        bundle.putString("type", type);

        priceDetailFragment = new PriceDetailFragment();
        priceDetailFragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.v2_prices_details_activity_fragmentContainer, priceDetailFragment)
                .commit();
    }

    /**
     * Both overloads send the same extras. PriceEditActivity picks the parcel class from
     * type_price, so typePrice must match the class of the object sent.
     */
    @Override
    public void onBtnEditClicked(Price price) {
        Intent intent = new Intent(this, PriceEditActivity.class);
        intent.putExtra("editedPrice", price);
        intent.putExtra("type", type);
        intent.putExtra("type_price", typePrice);
        startActivityForResult(intent, CODE_PRICE_EDIT);
    }

    @Override
    public void onBtnEditClicked(PriceForTechnician price) {
        Intent intent = new Intent(this, PriceEditActivity.class);
        intent.putExtra("editedPrice", price);
        intent.putExtra("type", type);
        intent.putExtra("type_price", typePrice);
        startActivityForResult(intent, CODE_PRICE_EDIT);
    }

    @Override
    public void onBtnDeleteClicked(Price price) {
        // The activity closes only when the repository reports success. On failure it stays open
        // and shows an error toast.
        PricesRepository.getInstance().deletePriceForDoctor(price, new PricesRepository.OnPriceDeletedCallback() {
            @Override
            public void onPriceDeleted() {
                try{
                    finish();
                }catch (NullPointerException npe){
                    npe.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                makeToast(R.string.common_error);
            }
        });
    }

    @Override
    public void onBtnDeleteClicked(PriceForTechnician price) {
        PricesRepository.getInstance().deletePriceForTechnician(price, new PricesRepository.OnPriceDeletedCallback() {
            @Override
            public void onPriceDeleted() {
                try{
                    finish();
                }catch (NullPointerException npe){
                    npe.printStackTrace();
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
        super.onActivityResult(requestCode, resultCode, data);
        // Only a non-null data intent triggers the save, and PriceEditActivity sets one only after
        // an edit. Leaving that screen with back returns null data, so nothing is saved.
        if (data != null) {
            if(typePrice == 1){
                // The fragment shows the new values first. The activity then finishes in the
                // repository callback, whether the save succeeds or fails.
                price = data.getParcelableExtra("updated_Price");
                priceDetailFragment.setPriceForDoctor(price);
                PricesRepository.getInstance().insertOrUpdate(price, new PricesRepository.ActionCallback() {
                    @Override
                    public void onActionDone() {
                        try{
                            finish();
                        }catch (NullPointerException npe){
                            npe.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // On error the message is shown as a toast and the activity still closes,
                        // so the user returns to the previous screen either way.
                        try{
                            makeToast(error);
                            finish();
                        }catch (NullPointerException npe){
                            npe.printStackTrace();
                        }
                    }
                });
            }else if(typePrice == 2){
                priceForTechnician = data.getParcelableExtra("updated_Price");
                priceDetailFragment.setPriceForTechnician(priceForTechnician);
                PricesRepository.getInstance().insertOrUpdate(priceForTechnician, new PricesRepository.ActionCallback() {
                    @Override
                    public void onActionDone() {
                        try{
                            finish();
                        }catch (NullPointerException npe){
                            npe.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        try{
                            makeToast(error);
                            finish();
                        }catch (NullPointerException npe){
                            npe.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Updates a doctor price in the background and logs the edit. It queues a sync message when
     * nearby or SMS sync is on, sends the NEED_SYNC broadcast only for nearby sync, and finishes
     * the activity on the main thread afterwards.
     */
    private class UpdaterPriceForDoctor extends AsyncTask<Void, Void, Void> {
        private Price mPrice;

        UpdaterPriceForDoctor(Price price){
            mPrice = price;
        }
        @Override
        protected Void doInBackground(Void... voids) {
            // The record returned by updatePrice, not mPrice, supplies the id for the action log
            // and the sync entry.
            Price price = PricesDataSource.getInstance().updatePrice(mPrice);
            Util.newActionLog("Edited doctor price",price._id,"Message", isAdmin?1:0,0);

            boolean nearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean smsSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());

            if(nearbySyncEnabled || smsSyncEnabled){
                String message = SyncMessageGenerator.getPriceMessage(price);
                SyncHelper.addNeedSyncElement(ConstantsValues.TYPE_SYNC_PRICE, 1, Integer.valueOf(price._id), message);

                if(nearbySyncEnabled) {
                    Intent needSyncIntent = new Intent("com.quatetia.adtd.adtlab.appCore.receivers.NEED_SYNC_ACTION");
                    needSyncIntent.putExtra("nsd_service_action", ConstantsValues.NEED_SYNC);
                    AppDTLab.Companion.getContext().sendBroadcast(needSyncIntent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                PriceDetailsActivity.this.finish();
            }catch (NullPointerException npe){
                npe.printStackTrace();
            }

        }
    }
}
