/*
 * Lets the user pick which price category to view, then opens PricesListActivity for it. onCreate
 * stores the person from the "price_for" extra as a doctor or a technician according to
 * "type_price" (default 1). When the fragment reports a clicked item id, the id is mapped to a
 * category string and sent along with that person and the price kind.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PricesSelectCategoryFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class PricesSelectCategoryActivity extends ADTD_Activity
implements PricesSelectCategoryFragment.onPricesCategoryClickListener
{
    private static final String TAG_DEBUG = ".activity.prices.PricesSelectCategoryActivity";
    /**
     * These ids must equal the item ids the fragment reports; any other id makes
     * onPricesCategoryItemClicked throw IllegalArgumentException.
     */
    private static final String ITEM_PriseSelect_ADMIN_ElementsProsthesis = "1";
    private static final String ITEM_PriseSelect_ADMIN_RiseElements = "2";
    private static final String ITEM_PriseSelect_ADMIN_TypesProsthesis = "3";
    private Doctor doctor;
    private Technician technician;
    private int typePrice;

    //
    //                                                                   Activity control
    //
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_prices_select_category_activity);
        Toolbar toolbar = findViewById(R.id.v2_prices_select_category_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();

        // 1 - prices for a doctor, 2 - prices for a technician
        typePrice = intent.getIntExtra("type_price", 1);
        if(typePrice == 1) {
            // The person arrives under "price_for" but is forwarded under "doctor" for both kinds,
            // the key PricesListActivity reads.
            doctor = intent.getParcelableExtra("price_for");
        }else if(typePrice == 2){
            technician = intent.getParcelableExtra("price_for");
        }

    }


    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }


    //
    //                                                  Category clicked
    //
    @Override
    public void onPricesCategoryItemClicked(String itemID)
    {
        Log.d(TAG_DEBUG, "pressed "+itemID);

        Intent intent = new Intent(this, PricesListActivity.class);

        switch(itemID)
        {
            // The category strings, trailing colon included, must match the cases
            // PricesListActivity switches on in setTitle and onBtnAddPriceClicked.
            case ITEM_PriseSelect_ADMIN_ElementsProsthesis:
                intent.putExtra("selectedType","elementProsthesis:");
                break;

            case ITEM_PriseSelect_ADMIN_RiseElements:
                intent.putExtra("selectedType","riseElements:");
                break;

            case ITEM_PriseSelect_ADMIN_TypesProsthesis:
                intent.putExtra("selectedType","typeProsthesis:");
                break;

            default:
                throw new IllegalArgumentException("Unknown id");
        }

        // With a typePrice other than 1 or 2, no person is attached, but the value itself is still
        // forwarded.
        if(typePrice == 1){
            intent.putExtra("doctor", doctor);
        }else if(typePrice == 2){
            intent.putExtra("doctor",technician);
        }
        intent.putExtra("type_price", typePrice);


        startActivity(intent);
    }
}
