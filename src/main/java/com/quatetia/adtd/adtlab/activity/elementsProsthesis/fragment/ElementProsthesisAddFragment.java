/*
 * Collects a name and a price for a new prosthesis element and hands the built ElementProsthesis
 * to the host activity. The layout is inflated in onCreateView, and onActivityCreated then looks
 * up the views and has the done button run saveElement, which reads both inputs and calls the
 * listener. The listener is the host activity from onAttach until onDetach and the shared no-op
 * object at other times, so a click outside that window is dropped without error.
 */
package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class ElementProsthesisAddFragment extends Fragment {

    /**
     * Starts as the shared no-op listener, so saveElement can call it even before onAttach has
     * run.
     */
    private OnElementProsthesisAddListener listener = systemDummyListener;
    private FloatingActionButton floatingActionButton;
    private EditText nameF;
    private SumInputView priceF;

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementProsthesisAddFragment";

    public ElementProsthesisAddFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater
                .inflate(R.layout.v2_element_prosthesis_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null only when onCreateView returned a view; otherwise the input fields
        // stay null and the done button gets no click handler.
        if (getView() != null) {
            floatingActionButton = getView().findViewById(R.id.v2_element_prosthesis_add_fragment_done);
            floatingActionButton.setOnClickListener(v -> saveElement());

            nameF = getView().findViewById(R.id.v2_element_prosthesis_add_name);
            priceF = getView().findViewById(R.id.v2_element_prosthesis_add_price);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }

    }

    private void saveElement() {
        // The text is used exactly as typed, so an empty field yields an empty name.
        String nameS = nameF.getText().toString();

        double price = this.priceF.getEnteredAmount();

        // A new element gets the id "-1" and the flag true; the id, name, price, the constant 1
        // and true go to the constructor in that order.
        ElementProsthesis resElementProsthesis = new ElementProsthesis("-1", nameS, price, 1, true);
        listener.onElementProsthesisCreated(resElementProsthesis);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // The host is checked through getActivity() rather than the context argument, and a host
        // lacking the interface makes attaching fail with IllegalStateException.
        if (!(activity instanceof OnElementProsthesisAddListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnElementProsthesisAddListener.");
        }

        listener = (OnElementProsthesisAddListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Switching back to the no-op means the detached activity is no longer called.
        listener = systemDummyListener;

    }

    public interface OnElementProsthesisAddListener {
        void onElementProsthesisCreated(ElementProsthesis elementProsthesis);
    }

    /**
     * One static instance whose callback does nothing, shared by every instance of this fragment
     * as its fallback.
     */
    private static OnElementProsthesisAddListener systemDummyListener = new OnElementProsthesisAddListener() {
        @Override
        public void onElementProsthesisCreated(ElementProsthesis elementProsthesis) {
        }
    };
}
