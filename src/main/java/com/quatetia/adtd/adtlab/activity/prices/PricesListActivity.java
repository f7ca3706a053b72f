/*
 * Shows the price list for one category, either for a doctor or for a technician, chosen by the
 * integer "type_price" extra (1 or 2) and the category string "selectedType". onCreate reads the
 * intent once. Every onResume sets the toolbar title and reloads prices from PricesRepository, and
 * the repository callback replaces the container's content with a fresh PricesListFragment that
 * carries the loaded list. The removed flag is cleared on resume and set on pause, so a callback
 * that arrives after pausing commits no fragment. Clicks reported by the fragment either open
 * PriceDetailsActivity for one price or, through the add button, open the selection activity for
 * the current category, passing along the same person and price kind.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.elementsProsthesis.ElementsProsthesisListActivity;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PricesListFragment;
import com.quatetia.adtd.adtlab.activity.riseElement.RiseElementsListActivity;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.TypesProsthesisTabsListActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository;

import java.util.ArrayList;

public class PricesListActivity extends ADTD_Activity
        implements PricesListFragment.onPriceItemClickListener
{
    private Toolbar toolbar;
    private ProgressBar progressBar;

    private String type;
    private int typePrice;
    private Doctor doctor;
    private Technician technician;
    /**
     * True between onPause and the next onResume; openListPricesFragment checks it before touching
     * the fragment manager.
     */
    private boolean removed;
    
    //
    //                                                                   Activity control
    //    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_prices_activity);
        toolbar = findViewById(R.id.v2_prices_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = findViewById(R.id.v2_prices_activity_progressBar);
        
        Intent intent = getIntent();
        // 1 - prices for a doctor, 2 - prices for a technician
        typePrice = intent.getIntExtra("type_price", 1);
        // Only 1 and 2 are handled; any other value sets none of the fields here, so type stays
        // null.
        if(typePrice == 1) {
            doctor = intent.getParcelableExtra("doctor");
            if (doctor == null) {
                doctor = new Doctor();
            }
            type = intent.getStringExtra("selectedType");
            if(type == null)
            {
                // A missing category becomes "NONE:". It matches no case in setTitle, so the title
                // is left unchanged, and in onBtnAddPriceClicked it reaches the default branch,
                // which throws.
                type="NONE:";
            }
        }else if(typePrice == 2){
            // The technician is read from the same "doctor" key, which is the key putTypePrice and
            // PricesSelectCategoryActivity write for both kinds.
            technician = intent.getParcelableExtra("doctor");
            if (technician == null) {
                technician = new Technician();
            }
            type = intent.getStringExtra("selectedType");
            if(type == null)
            {
                type="NONE:";
            }
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared before the load below starts, so its callback is allowed to build the fragment.
        removed = false;
        setTitle();

        if(typePrice == 1) {
            loadDoctorsPrices();
        }else if(typePrice == 2){
            loadTechniciansPrices();
        }
    }
    
    @Override
    public void onPause()
    {
        // Set before the superclass call, so any repository callback arriving after the pause
        // skips the fragment transaction.
        removed = true;
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onBtnAddPriceClicked()
    {
        // Nothing happens unless the inherited isAllowedOnSecondaryDevice check returns true.
        if( isAllowedOnSecondaryDevice() )
        {

            // The category string decides which list activity opens. Each one gets "mode" true
            // plus the person and price kind, and any other string, including "NONE:", throws.
            switch (type)
            {
                case "typeProsthesis:":
                    Intent intent = new Intent(this, TypesProsthesisTabsListActivity.class);
                    intent.putExtra("mode", true);
                    putTypePrice(intent);
                    startActivity(intent);
                    break;

                case "riseElements:":
                    intent = new Intent(this, RiseElementsListActivity.class);
                    intent.putExtra("mode", true);
                    putTypePrice(intent);
                    startActivity(intent);
                    break;

                case "elementProsthesis:":
                    intent = new Intent(this, ElementsProsthesisListActivity.class);
                    intent.putExtra("mode", true);
                    putTypePrice(intent);
                    startActivity(intent);
                    break;

                default:
                    throw new IllegalArgumentException("unknown type");
            }
        }
    }

    @Override
    public void onPriceClicked(Price price)
    {
        Log.d("my_logs", "price = " +price);
        Intent intent = new Intent(this, PriceDetailsActivity.class);
        // Always sends 1, because this callback carries a doctor Price; the technician callback
        // below sends 2 so PriceDetailsActivity knows which parcelable "price_data" holds.
        intent.putExtra("type_price", 1);
        intent.putExtra("price_data", price);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    @Override
    public void onPriceForTechnicianClicked(PriceForTechnician priceForTechnician) {
        Intent intent = new Intent(this, PriceDetailsActivity.class);
        intent.putExtra("type_price", 2);
        intent.putExtra("price_data", priceForTechnician);
        intent.putExtra("type", type);
        startActivity(intent);
    }


    /**
     * Writes whichever person matches typePrice under the shared "doctor" key, then typePrice
     * itself, so the receiving activity knows which type to read back.
     */
    private void putTypePrice(Intent intent){
        if(typePrice == 1){
            intent.putExtra("doctor", doctor);
        }else if(typePrice == 2){
            intent.putExtra("doctor",technician);
        }
        intent.putExtra("type_price", typePrice);
    }

    /**
     * Has no default branch, so an unrecognised category keeps whatever title the toolbar already
     * shows.
     */
    private void setTitle()
    {
        switch (type)
        {
            case "typeProsthesis:":
                toolbar.setTitle( getResources().getString(R.string.price_for_doctor_typeProsthesisAdminText) );
                break;
            case "riseElements:":
                toolbar.setTitle( getResources().getString(R.string.price_for_doctor_riseElementAdminText) );
                break;
            case "elementProsthesis:":
                toolbar.setTitle( getResources().getString(R.string.price_for_doctor_elementProsthesisAdminText) );
                break;
        }
    }


    @Override
    public void showLoading()
    {
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading()
    {
        if(progressBar!=null)
            progressBar.setVisibility(View.GONE);
    }


    private void loadDoctorsPrices()
    {
        showLoading();
        // On failure the fragment is still opened, with an empty list, so hideLoading runs and the
        // screen shows an empty list instead of a spinning progress bar.
        PricesRepository.getInstance().getPricesByDoctor(doctor, type, new PricesRepository.LoadPricesByDoctorCallback() {
            @Override
            public void onPricesLoaded(ArrayList<Price> result) {
                openListPricesFragment(1, null, result);
            }

            @Override
            public void onDataNotAvailable() {
                openListPricesFragment(1, null,new ArrayList<Price>());
                Log.e("my_logs", "onDataNotAvailable: ");
            }
        });
    }

    private void loadTechniciansPrices()
    {
        showLoading();
        // The technician list goes in the first list argument and null in the second, matching the
        // parameter order of openListPricesFragment.
        PricesRepository.getInstance().getPricesByTechnician(technician, type, new PricesRepository.LoadPricesByTechnicianCallback() {
            @Override
            public void onPricesLoaded(ArrayList<PriceForTechnician> pricesLoaded) {
                openListPricesFragment(2, pricesLoaded, null);
            }

            @Override
            public void onDataNotAvailable() {
                openListPricesFragment(2, new ArrayList<PriceForTechnician>(), null);
                Log.e("my_logs", "onDataNotAvailable: ");
            }
        });
    }

    /**
     * The int parameter hides the type field, which is why the category is read as this.type. For
     * example, kind 2 with three technician prices and category "riseElements:" gives the bundle
     * type_price=2, pricesLoaded=those three, type="riseElements:".
     */
    private void openListPricesFragment(int type, ArrayList<PriceForTechnician> pricesForTechnicianLoaded, ArrayList<Price> pricesLoaded)
    {
        if(!removed) {
            hideLoading();
            Bundle bundle = new Bundle();
            bundle.putInt("type_price", type);
            if(type == 2) {
                bundle.putParcelableArrayList("pricesLoaded", pricesForTechnicianLoaded);
            }else{
                // Both kinds share the "pricesLoaded" key; the fragment tells them apart by
                // "type_price".
                bundle.putParcelableArrayList("pricesLoaded", pricesLoaded);
            }
            bundle.putString("type",this.type);
            PricesListFragment fragment = new PricesListFragment();
            fragment.setArguments(bundle);
            // Uses replace rather than add, so each resume swaps in a new fragment instead of
            // stacking another on top.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.v2_prices_activity_fragmentContainer, fragment)
                    .commit();
        }
    }
}
