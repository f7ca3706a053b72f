/*
 * Hosts the price edit form and returns the edited price to whichever activity started it.
 * onCreate reads type_price (default 1) and the editedPrice parcel, puts them in a
 * PriceEditFragment's arguments, and shows the fragment. When the fragment reports an edit, the
 * price goes into the result intent under updated_Price with RESULT_OK, and the activity finishes.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Intent;
import android.os.Bundle;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.fragment.PriceEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;

public class PriceEditActivity
	extends ADTD_Activity
	implements PriceEditFragment.OnPriceEditListener {

	private static final String TAG = "my_logs";
	private static final String TAG_DEBUG = ".adtd.adtd.activity.prices.PriceEditActivity";

	private int typePrice;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_price_edit_activity);
		setSupportActionBar(findViewById(R.id.v2_price_edit_activity_toolbar));

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		
		Intent intent = getIntent();
		typePrice = intent.getIntExtra("type_price", 1);
		Log.d(TAG, "PriceEditActivity typePrice = " + typePrice);
		String type = intent.getStringExtra("type");
		Bundle bundle = new Bundle();
		// Both price kinds use the same argument key here, so in the bundle only type_price tells
		// them apart.
		if(typePrice == 1){
			Price price = intent.getParcelableExtra("editedPrice");
			bundle.putParcelable("AppCore.service.managers.PricesManagerGetPrice", price);
		}else if(typePrice == 2){
			PriceForTechnician price = intent.getParcelableExtra("editedPrice");
			bundle.putParcelable("AppCore.service.managers.PricesManagerGetPrice", price);
		}
		
		bundle.putInt("type_price", typePrice);
		bundle.putString("type", type);

		PriceEditFragment priceEditFragment = new PriceEditFragment();
		priceEditFragment.setArguments(bundle);
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.v2_prices_edit_activity_fragmentContainer, priceEditFragment)
				.commit();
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


	/**
	 * The updated_Price key and the object's class must match what the caller reads back;
	 * PriceDetailsActivity chooses the class by its own typePrice.
	 */
	@Override
	public void onPriceEdited(Price price) {
		Log.d(TAG, "before setPriceForDoctor " + price.elementId);
		Intent intent = new Intent();
		intent.putExtra("updated_Price", price);
		// The result must be set before finish so that the caller's onActivityResult receives a
		// non-null data intent.
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onPriceEdited(PriceForTechnician price) {
		Log.d(TAG, "before setPriceForDoctor " + price.elementId);
		Intent intent = new Intent();
		intent.putExtra("updated_Price", price);
		setResult(RESULT_OK, intent);

		finish();
	}
}
