/*
 * Lets the user change the amount of one price, either a Price (typePrice 1) or a
 * PriceForTechnician (typePrice 2), and hands the result to the host activity. onCreateView reads
 * the price kind, the price object and a type string from the arguments. onActivityCreated, which
 * runs later, replaces that object with any saved one, shows its newPrice in a SumInputView and
 * wires the done button. A tap on the done button runs savePrice, which builds a new object with
 * the entered amount and passes it to the OnPriceEditListener set in onAttach.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class PriceEditFragment extends Fragment {

    private static final String TAG = "my_logs";
    private static final String TAG_DEBUG = ".activity.prices.fragment.PriceEditFragment";
    private static final String STATE_SAVED_PRICE = ".activity.prices.fragment.PriceEditFragment_price";

    /**
     * Only one of price and priceForTechnician is used, chosen by typePrice: 1 selects price and 2
     * selects priceForTechnician. Any other value leaves both untouched, so no amount is shown and
     * nothing is sent.
     */
    private Price price;
    private int typePrice;
    private PriceForTechnician priceForTechnician;
    private String type;
    private SumInputView priceF;

    public interface OnPriceEditListener {
        void onPriceEdited(Price price);
        void onPriceEdited(PriceForTechnician price);
    }

    /**
     * This shared no-op listener is held whenever no activity is attached, so a done tap after
     * onDetach calls nothing instead of the old activity.
     */
    private static OnPriceEditListener systemDummyListener = new OnPriceEditListener() {
        public void onPriceEdited(Price newPrice) {
        }
        public void onPriceEdited(PriceForTechnician newPrice) {
        }
    };
    private OnPriceEditListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both price kinds come under the same argument key, and typePrice decides which field
        // receives the parcelable.
        typePrice = getArguments().getInt("type_price");
        Log.d(TAG,  "PriceEditFragment typePrice = " + typePrice);
        if (typePrice == 1) price = getArguments().getParcelable("AppCore.service.managers.PricesManagerGetPrice");
        else if (typePrice == 2) priceForTechnician = getArguments().getParcelable("AppCore.service.managers.PricesManagerGetPrice");

        type = getArguments().getString("type");

        return inflater.inflate(R.layout.v2_price_edit_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // add listeners to view
        if (getView() != null) {
            FloatingActionButton fab = getView().findViewById(R.id.v2_price_edit_fragment_done);
            fab.setOnClickListener(view -> savePrice());

            priceF = getView().findViewById(R.id.v2_price_edit_price);
            // TYPE_CLASS_NUMBER without the decimal flag limits entry to whole numbers for this
            // one type value.
            if(type.equalsIgnoreCase("riseElements:")) priceF.setInputType(InputType.TYPE_CLASS_NUMBER);
            // restore the saved price, or fall back to an empty one
            if (typePrice == 1) {
                // Saved state wins over the arguments read in onCreateView because this method
                // runs later. With neither, an empty Price is created, so newPrice can be shown
                // and savePrice can read its ids.
                if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_PRICE))
                    price = savedInstanceState.getParcelable(STATE_SAVED_PRICE);
                if (price == null) price = new Price();
                priceF.setAmount(price.newPrice);
            }
            else if (typePrice == 2) {
                if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SAVED_PRICE))
                    priceForTechnician = savedInstanceState.getParcelable(STATE_SAVED_PRICE);
                if (priceForTechnician == null) priceForTechnician = new PriceForTechnician();
                priceF.setAmount(priceForTechnician.newPrice);
            }

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * The stored price is not changed. A fresh object carries the original ids and workingElement
     * with the entered amount, so onSaveInstanceState still stores the values first loaded.
     */
    private void savePrice() { // pass the edited price to the listener
        double amount = priceF.getEnteredAmount();
        Log.d(TAG,  "before new Price");
        Price newPrice;
        PriceForTechnician newPriceForTechnician;
        if (typePrice == 1) {
            newPrice = new Price(price._id, price.doctorId, price.elementId, amount, 1);
            newPrice.workingElement = price.workingElement;
            listener.onPriceEdited(newPrice);
        }
        else if (typePrice == 2) {
            newPriceForTechnician = new PriceForTechnician(priceForTechnician._id, priceForTechnician.technicianId, priceForTechnician.elementId, amount, 1);
            newPriceForTechnician.workingElement = priceForTechnician.workingElement;
            listener.onPriceEdited(newPriceForTechnician);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // This checks the host activity rather than the context argument, and it fails at attach
        // time, so savePrice needs no type check.
        if (!(activity instanceof OnPriceEditListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnPriceEditListener.");
        }
        listener = (OnPriceEditListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both kinds are saved under one key, and onActivityCreated reads the object back as the
        // kind that typePrice names.
        if (typePrice == 1) {
            outState.putParcelable(STATE_SAVED_PRICE, price);
        }
        else if (typePrice == 2) {
            outState.putParcelable(STATE_SAVED_PRICE, priceForTechnician);
        }

    }
}
