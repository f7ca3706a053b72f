/*
 * Shows the name and formatted price of one prosthesis element and forwards edit and delete
 * requests for it to the host activity. The element is read from the fragment arguments under a
 * fixed key, and an element stored in saved instance state takes its place after recreation.
 * onSaveInstanceState writes the current element back, so the next recreation restores it.
 * editElement and deleteElement are public entry points called from outside, and delete first asks
 * for confirmation in a dialog. setElementProsthesis swaps the shown element and relies on
 * onCreateView having assigned the text views.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

public class ElementProsthesisDetailFragment extends Fragment {

    private static final String TAG = "ElementProsthesisDetail";
    private TextView name;
    private TextView price;

    // save instance state_____________________________________________________________________________
    private static final String STATE_SAVED_ELEMENT_PROSTHESIS = ".activity.elementsProsthesis.fragment.ElementProsthesisDetailFragment_elementProsthesis";

    private onElementProsthesisDetailsListener listener = systemDummyListener;
    private ElementProsthesis elementProsthesis;

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementProsthesisDetailFragment";

    public ElementProsthesisDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // start load data
        Bundle data = getArguments();
        // The arguments must hold the element under this exact key, since the name and price lines
        // below dereference it.
        elementProsthesis = data.getParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis");

        // set data from instance state
        if (savedInstanceState != null) {
            // When a saved element exists, it becomes the one shown, later passed to edit and
            // delete and saved again.
            if (savedInstanceState.containsKey(STATE_SAVED_ELEMENT_PROSTHESIS)) {
                elementProsthesis = savedInstanceState.getParcelable(STATE_SAVED_ELEMENT_PROSTHESIS);
            }
        }

        // set data from arg
        View rootView = inflater
                .inflate(R.layout.v2_element_prosthesis_details_fragment, container, false);

        name = rootView.findViewById(R.id.v2_element_prosthesis_details_name);
        price = rootView.findViewById(R.id.v2_element_prosthesis_details_price);

        name.setText(elementProsthesis.name);
        // The price formatter takes a context, so the price text is set only while one is
        // available; otherwise the price view is left unchanged.
        if(getContext()!=null) {
            this.price.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(elementProsthesis.price, getContext()));
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // A host activity lacking the interface makes attaching fail with IllegalStateException.
        if (!(activity instanceof onElementProsthesisDetailsListener)) {
            throw new IllegalStateException("Activity must implement fragment's onElementProsthesisDetailsListener.");
        }

        listener = (onElementProsthesisDetailsListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
    }

    /**
     * Both callbacks receive the element currently held, which may come from the arguments, from
     * saved state or from setElementProsthesis.
     */
    public interface onElementProsthesisDetailsListener {
        void onBtnEditClicked(ElementProsthesis elementProsthesis);

        void onBtnDeleteClicked(ElementProsthesis elementProsthesis);
    }

    /**
     * Shared no-op used before attach and after detach, so edit and delete calls then do nothing.
     */
    private static onElementProsthesisDetailsListener systemDummyListener = new onElementProsthesisDetailsListener() {

        @Override
        public void onBtnEditClicked(ElementProsthesis elementProsthesis) {

        }

        @Override
        public void onBtnDeleteClicked(ElementProsthesis elementProsthesis) {
        }


    };

    /**
     * Forwards the current element unchanged; the fragment does nothing else on edit.
     */
    public void editElement(){
        listener.onBtnEditClicked(elementProsthesis);
    }

    public void deleteElement() {
        // Item order matters: in the dialog click handler, index 0 is the OK item and index 1 is
        // Cancel.
        final String data[] = {AppDTLab.Companion.getResString(android.R.string.ok),
                AppDTLab.Companion.getResString(android.R.string.cancel)};
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setIcon(R.mipmap.ic_launcher);
        alertDialog.setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title));
        alertDialog.setItems(data, (dialog, which) -> {
            // Only index 0 (OK) triggers the delete callback; Cancel, index 1, matches no case,
            // and an item-list dialog closes on any item tap, so nothing else happens.
            switch (which) {
                case 0:
                    listener.onBtnDeleteClicked(elementProsthesis);
                    break;
            }
        });
        alertDialog.create().show();
    }

    // save instance state_______________________________________________________
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the element under the key checked in onCreateView, so an element set through
        // setElementProsthesis also survives recreation.
        outState.putParcelable(STATE_SAVED_ELEMENT_PROSTHESIS, elementProsthesis);
    }

    // set data
    public void setElementProsthesis(ElementProsthesis elementProsthesis) {
        // Replaces the element that later edit, delete and state saving use, then refreshes both
        // views with its values.
        this.elementProsthesis = elementProsthesis;

        name.setText(this.elementProsthesis.name);
        this.price.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(this.elementProsthesis.price, getContext()));
    }
}
