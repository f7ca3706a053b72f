/*
 * Lets the user change the name and price of an existing prosthesis element and passes the edited
 * copy to the host activity. onCreateView reads the element from the arguments and finds the
 * views. onActivityCreated then lets a saved element replace it and reloads that element by id
 * from ElementProsthesisRepo, and fillData fills the inputs when the result arrives. The done
 * button is hidden while loading and shown again afterwards. saveElement builds a new element from
 * the inputs, keeping the id, enabled flag and elementF of the loaded one. The listener is the
 * host activity only between onAttach and onDetach.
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
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class ElementProsthesisEditFragment extends Fragment {

    /**
     * Lambda with an empty body; onDetach sets the listener back to it, so calls made while
     * detached go nowhere.
     */
    private static OnElementProsthesisEditListener systemDummyListener = elementProsthesis -> {
    };
    private OnElementProsthesisEditListener listener = systemDummyListener;
    /**
     * Holds the element from the arguments, then from saved state, then whatever the repository
     * returned; the last may be null.
     */
    private ElementProsthesis elementProsthesis;
    // save instance state___________________________________________________________
    private static final String STATE_SAVED_ELEMENT_PROSTHESIS = ".activity.elementsProsthesis.fragment.ElementProsthesisEditFragment_elementProsthesis";
    private FloatingActionButton floatingActionButton;
    private LoaderView progressLoading;
    private EditText nameF;
    private SumInputView priceF;

    private static final String TAG_DEBUG = ".activity.elementsProsthesis.fragment.ElementProsthesisEditFragment";

    public ElementProsthesisEditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // start load data
        Bundle data = getArguments();
        elementProsthesis = data.getParcelable("AppCore.service.managers.ElementsProsthesisManagerGetElementsProsthesis");
        // set data from args
        View rootView = inflater.inflate(R.layout.v2_element_prosthesis_edit_fragment, container, false);
        // The loader id comes from the R class of the com.quatetia.adtd.online package, not this
        // module's R.
        progressLoading = rootView.findViewById(com.quatetia.adtd.online.R.id.progressLoading);
        nameF = rootView.findViewById(R.id.v2_elementProsthesis_edit_name);
        priceF = rootView.findViewById(R.id.v2_elementProsthesis_edit_price);
        floatingActionButton = rootView.findViewById(R.id.v2_element_prosthesis_edit_fragment_done);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            // The click handler is wired here, after the view exists, and not in onCreateView
            // where the button is found.
            floatingActionButton.setOnClickListener(v -> saveElement());

            // data from instance state
            if (savedInstanceState != null) {
                // The saved element overrides the argument element before loading, so after
                // recreation the repository is queried with the saved element's id.
                if (savedInstanceState.containsKey(STATE_SAVED_ELEMENT_PROSTHESIS)) {
                    elementProsthesis = savedInstanceState.getParcelable(STATE_SAVED_ELEMENT_PROSTHESIS);
                }
            }

            // The inputs are filled only when the repository calls back, not straight from the
            // argument or the saved element.
            loadData(elementProsthesis);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }

    }

    private void loadData(ElementProsthesis elementProsthesis) {
        // Hides the done button until fillData runs, so an element cannot be saved before it has
        // loaded.
        showLoading();
        // Dereferences _id, so the element passed in must be non-null; fillData receives the
        // repository's result.
        ElementProsthesisRepo.Companion.getInstance().getElementProsthesis(elementProsthesis._id, this::fillData);
    }

    private void fillData(ElementProsthesis elementProsthesis) {
        hideLoading();
        // A null result replaces the held element with null, which makes later saveElement calls
        // return without notifying the listener.
        this.elementProsthesis = elementProsthesis;
        if (this.elementProsthesis != null) {
            nameF.setText(this.elementProsthesis.name);
            priceF.setAmount(this.elementProsthesis.price);
        }
    }

    private void saveElement() {
        // Either nothing has loaded yet or the repository returned null; the id, enabled flag and
        // elementF copied below all need a loaded element.
        if (elementProsthesis == null) {
            return;
        }
        String name = nameF.getText().toString();
        double price = priceF.getEnteredAmount();

        // Keeps the loaded id and enabled flag, so the listener gets the same element with a new
        // name and price; the constant 1 is passed as in the add fragment.
        ElementProsthesis resElementProsthesis = new ElementProsthesis(elementProsthesis._id, name, price, 1, elementProsthesis.enabled);
        // elementF is not a constructor argument, so it is copied separately; without this step
        // the edited element would not carry the loaded value.
        resElementProsthesis.elementF = elementProsthesis.elementF;
        listener.onElementProsthesisEdited(resElementProsthesis);
    }

    private void showLoading() {
        // isAdded() guards getString, which needs the fragment to be attached to a context.
        if ((progressLoading != null) && isAdded()) {
            progressLoading.show(getString(R.string.loading_text));
            floatingActionButton.hide();
        }
    }

    private void hideLoading() {
        if ((progressLoading != null) && isAdded()) {
            progressLoading.hide();
            floatingActionButton.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (!(activity instanceof OnElementProsthesisEditListener)) {
            throw new IllegalStateException("Activity must implement fragment's OnElementProsthesisEditListener.");
        }

        listener = (OnElementProsthesisEditListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current element, possibly the one the repository returned, under the key read
        // in onActivityCreated.
        outState.putParcelable(STATE_SAVED_ELEMENT_PROSTHESIS, elementProsthesis);
    }

    public interface OnElementProsthesisEditListener {
        void onElementProsthesisEdited(ElementProsthesis elementProsthesis);
    }
}
