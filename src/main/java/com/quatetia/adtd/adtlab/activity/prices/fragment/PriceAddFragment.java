/*
 * Shows an amount input and a done button that turn the entered sum into a new Price for a doctor
 * or a PriceForTechnician and pass it to the hosting activity. onCreateView reads the type,
 * type_price, objectId and doctor_id arguments. onActivityCreated then adjusts the input and wires
 * the button, which builds the object and calls the listener the activity supplied in onAttach.
 * Before attachment and after detachment the listener is a shared no-op, so a late click reaches
 * no host.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class PriceAddFragment extends Fragment {
    private static final String TAG = "my_logs";

    /**
     * Either the attached activity or systemDummyListener; never null, since the constructor and
     * onDetach set the dummy and onAttach either assigns the activity or throws.
     */
    private OnPriceAddListener listener;

    private SumInputView newPrice;

    private String type;
    private String objectId;
    private String doctorId;

    private int typePrice; // 1 - for doctor, 2 - for technician

    /**
     * Static, so all fragments reuse one no-op object that holds no fragment or activity
     * reference.
     */
    private static OnPriceAddListener systemDummyListener = new OnPriceAddListener() {
        @Override
        public void onPriceCreated(Price price) {}

        @Override
        public void onPriceForTechnicianCreated(PriceForTechnician priceForTechnician) {}
    };

    public PriceAddFragment() {
        this.listener = systemDummyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so arguments must be set before the fragment is
        // shown; a missing int argument reads as 0, which matches neither save branch.
        type = getArguments().getString("type");
        typePrice = getArguments().getInt("type_price");
        objectId = getArguments().getString("objectId");
        Log.d(TAG, "objectId = " + objectId);
        doctorId = getArguments().getString("doctor_id");

        return inflater.inflate(R.layout.v2_price_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getView() != null){

            newPrice = getView().findViewById(R.id.v2_price_add_price);

            // Only typePrice 2, the technician case, replaces the layout's hint.
            if (typePrice == 2)
                newPrice.setHint(getString(R.string.price_forTechnician_hint));

            // Rise elements are entered as a whole-number percent, so input is limited to digits;
            // the comparison ignores case.
            if(type.equalsIgnoreCase("riseElements:")){
                newPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            FloatingActionButton done = getView().findViewById(R.id.v2_price_add_fragment_done);
            done.setOnClickListener(v -> {
                // Any typePrice other than 1 or 2 makes the button do nothing.
                if (typePrice == 1) {
                    savePriceForDoctor();
                }
                else if (typePrice == 2) {
                    savePriceForTechnician();
                }
            });

            Log.d(TAG, "onActivityCreated");
        }
    }


    private void savePriceForDoctor(){
        double newPriceDouble = newPrice.getEnteredAmount();
        // The type prefix is joined directly to the id, e.g. type "elementProsthesis:" and
        // objectId "7" give "elementProsthesis:7".
        String typeId = type + objectId;
        Price price = new Price("-1",doctorId, typeId, newPriceDouble, 1);
        Log.d(TAG, "PRICE typeId" + typeId + " newPrice=" + newPriceDouble);
        listener.onPriceCreated(price);
    }

    /**
     * Mirrors savePriceForDoctor, passing doctorId in the same constructor position of
     * PriceForTechnician.
     */
    private void savePriceForTechnician(){
        double newPriceDouble = newPrice.getEnteredAmount();
        String typeId = type + objectId;
        PriceForTechnician priceForTechnician = new PriceForTechnician("-1", doctorId, typeId, newPriceDouble, 1);
        Log.d(TAG, "PRICE typeId" + typeId + " newPrice=" + newPriceDouble);
        listener.onPriceForTechnicianCreated(priceForTechnician);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // A host that does not implement the interface fails here, at attachment, rather than at
        // the first click.
        if (!(activity instanceof OnPriceAddListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnPriceAddListener.");
        }

        listener = (OnPriceAddListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference keeps callbacks from reaching a detached host.
        listener = systemDummyListener;
    }




    public interface OnPriceAddListener {
        void onPriceCreated(Price price);
        void onPriceForTechnicianCreated(PriceForTechnician priceForTechnician);
    }
}
