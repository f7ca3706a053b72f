/*
 * Edits a rise element through a name field, an integer percent field and two multi-select
 * spinners that pick prosthesis types and prosthesis elements. The element comes from the
 * arguments or, after recreation, from saved state, or is created empty. onActivityCreated fills
 * the fields, shows a loading placeholder in both spinners, and asks the host activity to load
 * both lists. The host answers by calling setElementsProsthesisList and setTypeProsthesisList,
 * whose selection callbacks rebuild the elementsProsthesis and typesProsthesis JSON strings. The
 * save button parses the percent and hands the host a new element built from the fields and those
 * strings. onSaveInstanceState copies the current strings into the held element so they survive
 * recreation.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner.MultiSpinner;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class RiseElementEditFragment extends Fragment{

    // Debug constants
    private static final String TAG_DEBUG = ".activity.riseElement.fragment.RiseElementAddEditFragment";

    // State constants
    private static final String STATE_SAVED_RISE_ELEMENT = TAG_DEBUG+"_riseElement";

    // View
    private EditText nameF;
    private EditText percentF;
    private RiseElement riseElement;
    private MultiSpinner typeProsthesisMultiSpinner;
    private MultiSpinner elementsProsthesisMultiSpinner;
    /**
     * Working JSON criteria strings, in the shape the detail screen parses. They start as the
     * element's stored criteria, are rebuilt on every spinner change, and become empty when
     * nothing is selected.
     */
    private String typesProsthesis;
    private String elementsProsthesis;

    private FloatingActionButton floatingActionButton;

    // Listener
    private OnRiseElementEditListener listener = systemDummyListener;

    /**
     * Copies of the lists the host last supplied. A spinner position indexes into these to map a
     * selection back to an _id.
     */
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();

    /**
     * Implemented by the host activity. The two load callbacks ask it to fetch the lists and reply
     * through setTypeProsthesisList and setElementsProsthesisList. onRiseElementEdited receives
     * the element to store.
     */
    public interface OnRiseElementEditListener {
        void onRiseElementEdited(RiseElement riseElement);

        void onRiseElementEditFragmentLoadTypesProsthesis(RiseElement riseElement);

        void onRiseElementEditFragmentLoadElementsProsthesis(RiseElement riseElement);
    }

    /**
     * No-op listener used before attach and after detach, so the load requests and the save do
     * nothing while the fragment is detached.
     */
    private static OnRiseElementEditListener systemDummyListener =
            new OnRiseElementEditListener() {
                @Override public void onRiseElementEdited(RiseElement riseElement) { }
                @Override public void onRiseElementEditFragmentLoadTypesProsthesis(RiseElement riseElement) { }
                @Override public void onRiseElementEditFragmentLoadElementsProsthesis(RiseElement riseElement) { }
            };


    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override public View onCreateView (LayoutInflater inflater,
                                        ViewGroup container,
                                        Bundle savedInstanceState) {

        // If the arguments hold no element under this key, riseElement stays null, and
        // onActivityCreated then starts the form from a new empty RiseElement.
        riseElement = getArguments().getParcelable("AppCore.service.managers.RiseElementsManagerGetRiseElement");
        return inflater.inflate(R.layout.fragment_rise_element_edit, container, false);
    }

    @Override public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            nameF = (EditText) getView().findViewById(com.quatetia.adtd.online.R.id.inputRiseElementName);
            percentF = (EditText) getView().findViewById(com.quatetia.adtd.online.R.id.inputRiseElementPercent);

            // Each spinner first gets a one-item adapter that shows the loading text. It is
            // replaced once the host supplies the real list.
            List<String> elementsProsthesisItems = new ArrayList<>();
            elementsProsthesisItems.add(AppDTLab.Companion.getResString(R.string.loading_text));
            ArrayAdapter<String> spinnerElementsProsthesisArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, elementsProsthesisItems);
            spinnerElementsProsthesisArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            List<String> typesProsthesisItems = new ArrayList<>();
            typesProsthesisItems.add(AppDTLab.Companion.getResString(R.string.loading_text));
            ArrayAdapter<String> spinnerTypesProsthesisArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, typesProsthesisItems);
            spinnerTypesProsthesisArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view

            typeProsthesisMultiSpinner = getView().findViewById(com.quatetia.adtd.online.R.id.spinnerTypesProsthesis);
            elementsProsthesisMultiSpinner = getView().findViewById(com.quatetia.adtd.online.R.id.spinnerElementsProsthesis);

            typeProsthesisMultiSpinner.setAdapter(spinnerTypesProsthesisArrayAdapter);
            elementsProsthesisMultiSpinner.setAdapter(spinnerElementsProsthesisArrayAdapter);

            floatingActionButton = getView().findViewById(com.quatetia.adtd.online.R.id.fabSaveEditing);
            floatingActionButton.setOnClickListener(v -> {
                saveRiseElement();
            });

            // Saved state takes priority over the arguments. It carries the criteria strings
            // copied in onSaveInstanceState.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_SAVED_RISE_ELEMENT)) {

                riseElement = savedInstanceState.getParcelable(STATE_SAVED_RISE_ELEMENT);

            }

            if (riseElement == null) {
                riseElement = new RiseElement();
            }

            nameF.setText(riseElement.name);
            percentF.setText(String.valueOf(riseElement.price));

            // Working copies of the criteria. The spinner callbacks overwrite these fields, not
            // the element itself.
            typesProsthesis = riseElement.criterion_typeProsthesis;
            elementsProsthesis = riseElement.criterion_elementProsthesis;

            // Asks the host to load elements first, then types. Both spinners are already bound at
            // this point, because the host's replies operate on them.
            listener.onRiseElementEditFragmentLoadElementsProsthesis(riseElement);
            listener.onRiseElementEditFragmentLoadTypesProsthesis(riseElement);

            Log.d(TAG_DEBUG, "onActivityCreated");
        }

    }

    /**
     * The percent must parse as an int. "15" passes, while "15.5" or an empty field shows the
     * percent_not_int toast and returns without calling the host.
     */
    private void saveRiseElement() {
        String name = nameF.getText().toString();
        int percent;
        try {
            percent = Integer.parseInt(percentF.getText().toString());
        } catch (NumberFormatException nfe) {
            Toast toast = Toast.makeText(getContext().getApplicationContext(),
                    AppDTLab.Companion.getResString(R.string.percent_not_int), Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        // A new object is built, so the field riseElement, which is what onSaveInstanceState
        // stores with the current criteria, keeps the name and price it was loaded with. _id and
        // enabled are carried over.
        listener.onRiseElementEdited(new RiseElement(riseElement._id, name, typesProsthesis, elementsProsthesis, percent, 1, riseElement.enabled));
    }

    @Override public void onAttach (Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        if (activity instanceof OnRiseElementEditListener) {

            // The host activity must implement the listener, otherwise attach throws
            // IllegalStateException.
            listener = (OnRiseElementEditListener) activity;

        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's OnRiseElementEditListener.");
        }
    }

    @Override public void onDetach () {
        super.onDetach();

        // Resets to the no-op listener so the detached activity is no longer called.
        listener = systemDummyListener;
    }

    /**
     * Called by the host with the loaded elements and a parallel array of preselection flags. The
     * summary text joins the flagged names: flags {true, false, true} over A, B, C give "A, C".
     * When no flag is set, the selectAction text is used. The list must have at least as many
     * entries as selected.
     */
    public void setElementsProsthesisList(List<ElementProsthesis> elementsProsthesisList, boolean[] selected) {
        this.elementProsthesisList.clear();
        this.elementProsthesisList.addAll(elementsProsthesisList);
        if (elementsProsthesisList.size() > 0) {
            // Removes the loading-placeholder adapter before the MultiSpinner receives its items.
            elementsProsthesisMultiSpinner.setAdapter(null);
            List<String> spinnerArray = new ArrayList<>();
            String selectedElement = "";
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    selectedElement += this.elementProsthesisList.get(i).name + ", ";
                }
            }
            // Drops the trailing ", " left by the loop above.
            selectedElement = selectedElement.isEmpty() ? AppDTLab.Companion.getResString(R.string.selectAction) : selectedElement.substring(0, selectedElement.length()-2);


            for (int i = 0; i < this.elementProsthesisList.size(); i++) {
                spinnerArray.add(this.elementProsthesisList.get(i).name);

            }
            // Rebuilds elementsProsthesis from scratch on every selection change. Selecting ids 5
            // and 9 yields {"data": "elementsProsthesisSelected", "elementsProsthesis":
            // [{"elementProsthesis": "5"}, {"elementProsthesis": "9"}]} with embedded newlines,
            // which is the shape LoadRiseElementData reads.
            elementsProsthesisMultiSpinner.setItems(spinnerArray, selectedElement, AppDTLab.Companion.getResString(R.string.selectedAll), AppDTLab.Companion.getResString(R.string.selectedNone), (selected1, selectedIndex) -> {
                elementsProsthesis = "{\n" +
                        "\"data\": \"elementsProsthesisSelected\",\n" +
                        "\"elementsProsthesis\": [";
                String body = "";
                boolean noneSelected = true;
                for (int i = 0; i < elementProsthesisList.size(); i++) {
                    if (selected1[i]) {
                        noneSelected = false;
                        // The separator goes before every entry except the first, so the array
                        // never ends with a comma.
                        if (!body.equals("")) {
                            body += ", ";
                        }
                        // The ids are read from the list passed to this call, which the lambda
                        // captures. It holds the same entries, in the same order, as the copy in
                        // elementProsthesisList.
                        body += "\n{\"elementProsthesis\": \"" + elementsProsthesisList.get(i)._id + "\"}";
                    }
                }
                elementsProsthesis += body;
                elementsProsthesis += "]}";
                // An empty selection stores an empty string, which the detail screen treats as
                // having no element criterion.
                if (noneSelected) {
                    elementsProsthesis = "";
                }
                Log.e(TAG_DEBUG, "elProsthesis=" + elementsProsthesis);
            });
            // Applies the host's preselection flags after the items are set.
            elementsProsthesisMultiSpinner.setValues(selected);
        }
        else {
            // An empty list shows a single list_empty entry in a plain adapter. elementsProsthesis
            // keeps its previous value.
            List<String> spinnerArray = new ArrayList<>();
            spinnerArray.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> elementsProsthesisAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            elementsProsthesisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            elementsProsthesisMultiSpinner.setAdapter(elementsProsthesisAdapter);
        }
    }

    /**
     * Same flow as setElementsProsthesisList, but for types. Here a single loop builds both the
     * names and the summary, so selected must have at least as many entries as the list.
     */
    public void setTypeProsthesisList(List<TypeProsthesis> typeProsthesisList, boolean[] selected) {
        this.typeProsthesisList.clear();
        this.typeProsthesisList.addAll(typeProsthesisList);

        if (this.typeProsthesisList.size() > 0) {
            typeProsthesisMultiSpinner.setAdapter(null);
            List<String> spinnerArray = new ArrayList<>();
            String selectedType = "";
            for (int i = 0; i < this.typeProsthesisList.size(); i++) {
                spinnerArray.add(this.typeProsthesisList.get(i).name);
                if (selected[i]) {
                    selectedType += typeProsthesisList.get(i).name + ", ";
                }
            }
            selectedType = selectedType.isEmpty() ? AppDTLab.Companion.getResString(R.string.selectAction) : selectedType.substring(0, selectedType.length()-2);

            typeProsthesisMultiSpinner.setItems(spinnerArray, selectedType, AppDTLab.Companion.getResString(R.string.selectedAll), AppDTLab.Companion.getResString(R.string.selectedNone), new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int[] selectedIndex) {

                    // Produces {"data": "typesProsthesisSelected", "typesProsthesis":
                    // [{"typeProsthesis": "<id>"}, ...]}, or an empty string when nothing is
                    // chosen.
                    typesProsthesis = "{\n" +
                            "\"data\": \"typesProsthesisSelected\",\n" +
                            "\"typesProsthesis\": [";
                    String body = "";
                    boolean noneSelected = true;
                    // Reads the fragment's copied list through the outer-class reference, because
                    // the method parameter of the same name is not the field.
                    for (int i = 0; i < RiseElementEditFragment.this.typeProsthesisList.size(); i++) {
                        if (selected[i]) {
                            noneSelected = false;
                            if (!body.equals("")) {
                                body += ", ";
                            }
                            body += "\n{\"typeProsthesis\": \"" + RiseElementEditFragment.this.typeProsthesisList.get(i)._id + "\"}";
                        }
                    }
                    typesProsthesis += body;
                    typesProsthesis += "]}";
                    if (noneSelected) {
                        typesProsthesis = "";
                    }
                    Log.e(TAG_DEBUG, "typeProsthesis=" + typesProsthesis);
                }
            });
            // Applies the host's preselection flags after the items are set.
            typeProsthesisMultiSpinner.setValues(selected);
        }
        else {
            List<String> spinnerArray = new ArrayList<>();
            spinnerArray.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> typeProsthesisAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerArray);
            typeProsthesisAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeProsthesisMultiSpinner.setAdapter(typeProsthesisAdapter);
        }
    }

    @Override public void onSaveInstanceState (Bundle outState) {

        super.onSaveInstanceState(outState);

        // Writes the working criteria into the held element, so a restore in onActivityCreated
        // brings back the user's spinner choices.
        if (riseElement != null) {
            riseElement.criterion_typeProsthesis = typesProsthesis;
            riseElement.criterion_elementProsthesis = elementsProsthesis;
        }
        outState.putParcelable(STATE_SAVED_RISE_ELEMENT, riseElement);
    }



}
