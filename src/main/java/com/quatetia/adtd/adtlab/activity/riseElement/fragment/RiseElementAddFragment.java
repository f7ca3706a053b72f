/*
 * Collects a name, a whole-number percent and selections of prosthesis types and prosthesis
 * elements, then hands the resulting RiseElement to the hosting activity. Each multi-spinner
 * starts with a one-item loading adapter. The element list is requested from the host through the
 * listener and shown when setElementsProsthesisList is called; the type list is fetched from
 * TypeProsthesisRepo and passed to setTypeProsthesisList. Each selection callback rebuilds a JSON
 * text of the chosen ids into a field, and saveRiseElement reads both fields when the done button
 * is pressed.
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
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

import java.util.ArrayList;
import java.util.List;

public class RiseElementAddFragment extends Fragment {

    private final static String TAG_DEBUG = ".activity.riseElements.fragment.RiseElementsAddFragment";

    private EditText  nameF;
    private EditText percentF;

    private FloatingActionButton floatingActionButton;
    private MultiSpinner typeProsthesisMultiSpinner;
    private MultiSpinner elementsProsthesisMultiSpinner;

    /**
     * Copy of the last list given to setTypeProsthesisList; spinner positions index into it when
     * the selection JSON is built.
     */
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    /**
     * Copy of the last list given to setElementsProsthesisList; checked spinner positions map onto
     * it by index.
     */
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();

    /**
     * JSON of the selected element ids. It is "" after a selection leaves nothing checked and null
     * until the spinner first reports a selection.
     */
    private String elementsProsthesis;

    /**
     * JSON of the selected type ids, with the same null and "" states as elementsProsthesis.
     */
    private String typesProsthesis;

    /**
     * Обратный вызов (callback) для взаимодействия-
     * ... с Активити, в которой находится Фрагмент
     */
    public interface OnRiseElementAddListener {

        /**
         * Действия по нажатию на кнопку:  Создать новый Элемент наращивания
         */
        void onRiseElementCreated(RiseElement riseElement);

        void onRiseElementAddFragmentLoadTypesProsthesis();

        /**
         * Called once from onActivityCreated to ask the host for the element list.
         */
        void onRiseElementAddFragmentLoadElementsProsthesis();
    }

    /**
     * Replaced by the host in onAttach and reset to the dummy in onDetach, so it is never null.
     */
    private OnRiseElementAddListener listener;
    // ... с инструкцией что делать если обратный вызов не назначен
    private static OnRiseElementAddListener systemDummyListener
            = new OnRiseElementAddListener() {

        @Override
        public void onRiseElementCreated(RiseElement riseElement) {}

        @Override
        public void onRiseElementAddFragmentLoadTypesProsthesis() {  }

        @Override
        public void onRiseElementAddFragmentLoadElementsProsthesis() {  }
    };

    /**
     * Starting with the dummy makes any call before onAttach a no-op instead of a
     * NullPointerException.
     */
    public RiseElementAddFragment() {
        this.listener = systemDummyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v2_rise_element_add_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up only when a layout was inflated; otherwise none of the fields or
        // spinners are set.
        if (getView() != null) {
            floatingActionButton = getView().findViewById(R.id.v2_rise_element_add_fragment_done);
            floatingActionButton.setOnClickListener(view -> saveRiseElement());

            nameF          = getView().findViewById(R.id.v2_riseElement_add_name);
            percentF      = getView().findViewById(R.id.v2_riseElement_add_percent);

            List<String> typesProsthesis = new ArrayList<>();
            typesProsthesis.add(AppDTLab.Companion.getResString(R.string.loading_text));
            // One adapter holding the localized loading text is shared by both spinners until each
            // list arrives.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, typesProsthesis);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            typeProsthesisMultiSpinner = getView().findViewById(R.id.v2_riseElement_add_multiSpinnerTypeProsthesis);
            elementsProsthesisMultiSpinner = getView().findViewById(R.id.v2_riseElement_add_multiSpinnerElementsProsthesis);

            typeProsthesisMultiSpinner.setAdapter(arrayAdapter);
            elementsProsthesisMultiSpinner.setAdapter(arrayAdapter);

            // The element list comes from the host, while the type list on the next line comes
            // straight from the repository.
            listener.onRiseElementAddFragmentLoadElementsProsthesis();
            TypeProsthesisRepo.Companion.getInstance().getTypeProsthesisListActive(null, typeProsthesis -> {
                // The repository callback may arrive after the fragment has been detached;
                // isAdded() keeps it from touching the views then.
                if (isAdded()) setTypeProsthesisList(typeProsthesis);
            });
        }
    }

    private void saveRiseElement() {
        // Checks run in order: name, then percent, then selection. The first failure shows a toast
        // and nothing is saved.
        String nameS = nameF.getText().toString();
        if (nameS.equals("")) {//Проверка ввода названия
            Toast.makeText(getContext().getApplicationContext(),
                    AppDTLab.Companion.getResString(R.string.name_not_entered),
                    Toast.LENGTH_LONG).show();
            return;
        }
        int percent;
        try {//Проверка ввода процента
            // parseInt accepts only a whole number with an optional sign, so "15" and "-5" pass,
            // while "12.5", " 15" or an empty field show the percent toast.
            percent = Integer.parseInt(percentF.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(getContext().getApplicationContext(),
                    AppDTLab.Companion.getResString(R.string.percent_not_int),
                    Toast.LENGTH_LONG).show();
            return;
        }
        Log.d(TAG_DEBUG, "typesProsthesis =" + typesProsthesis);
        Log.d(TAG_DEBUG, "elementsProsthesis =" + elementsProsthesis);
        // Both fields stay null until their spinner first reports a selection. Clearing every item
        // sets "" instead, which this check also treats as no selection.
        if ((typesProsthesis == null || typesProsthesis.isEmpty())
                && (elementsProsthesis == null || elementsProsthesis.isEmpty())) {
            Toast.makeText(getContext().getApplicationContext(),
                    AppDTLab.Companion.getResString(R.string.no_item_selected),
                    Toast.LENGTH_LONG).show();
            return;
        }

        RiseElement riseElement;
        // Only one of the two selections has to be non-empty; the other is passed in as null or
        // "".
        riseElement = new RiseElement("-1", nameS, typesProsthesis, elementsProsthesis, percent,
                1, true);

        // With no host attached, the dummy listener drops the element.
        listener.onRiseElementCreated(riseElement);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // The check runs on each attach; a host that does not implement the interface fails at
        // once with IllegalStateException.
        if (activity instanceof RiseElementAddFragment.OnRiseElementAddListener) {
            listener = (RiseElementAddFragment.OnRiseElementAddListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnRiseElementAddListener.");
        }
    }

    @Override
    public void onDetach () {
        super.onDetach();
        // Going back to the dummy keeps later calls, such as a late button click, from reaching an
        // activity that is gone.
        listener = systemDummyListener;
    }

    public void setElementsProsthesisList(final List<ElementProsthesis> elementsProsthesisList) {
        // The field is cleared and then refilled, so it mirrors the newest list even when this is
        // called more than once.
        elementProsthesisList.clear();
        elementProsthesisList.addAll(elementsProsthesisList);

        // With an empty list the spinner gets a single "list empty" item, and elementsProsthesis
        // keeps its previous value.
        if (elementsProsthesisList.size() > 0) {
            elementsProsthesisMultiSpinner.setAdapter(null);
            List<String> elementsProsthesisNames = new ArrayList<>();
            for (int i = 0; i < elementProsthesisList.size(); i++) {
                elementsProsthesisNames.add(elementProsthesisList.get(i).name);
            }

            elementsProsthesisMultiSpinner.setItems(elementsProsthesisNames,
                    AppDTLab.Companion.getResString(R.string.selectAction),
                    AppDTLab.Companion.getResString(R.string.selectedAll),
                    AppDTLab.Companion.getResString(R.string.selectedNone),
                    new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int[] selectPosition) {
                    // Builds {"data": "elementsProsthesisSelected", "elementsProsthesis": [...]}
                    // with one {"elementProsthesis": id} object per checked position, separated by
                    // commas. The ids are read from the list passed to this method, whose contents
                    // the field mirrors.
                    elementsProsthesis = "{\n"
                            + "\"data\": \"elementsProsthesisSelected\",\n"
                            + "\"elementsProsthesis\": [";
                    boolean noneSelected = true;
                    String data = "";

                    // selected is indexed by spinner position, which matches list position because
                    // the names were added in list order.
                    for (int i = 0; i < elementProsthesisList.size(); i++) {
                        if (selected[i]) {
                            if (!data.equals("")) {
                                data += ", ";
                            }
                            data += "\n{\"elementProsthesis\": \"" +
                                    elementsProsthesisList.get(i)._id +
                                    "\"" +
                                    "}";
                            noneSelected = false;
                        }
                    }
                    elementsProsthesis += data;
                    elementsProsthesis += "]}";

                    // When nothing is checked, the half-built JSON is replaced by "", which
                    // saveRiseElement treats as no selection.
                    if (noneSelected) {
                        elementsProsthesis = "";
                    }
                    Log.e(TAG_DEBUG, "elProsthesis=" + elementsProsthesis);
                }
            });
        } else {
            List<String> typesProsthesis = new ArrayList<>();
            typesProsthesis.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, typesProsthesis);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            elementsProsthesisMultiSpinner.setAdapter(arrayAdapter);
        }
    }

    /**
     * Same flow as setElementsProsthesisList, applied to prosthesis types and writing its JSON to
     * typesProsthesis.
     */
    public void setTypeProsthesisList(List<? extends TypeProsthesis> typeProsthesisList) {
        this.typeProsthesisList.clear();
        this.typeProsthesisList.addAll(typeProsthesisList);

        if (typeProsthesisList.size() > 0) {
            typeProsthesisMultiSpinner.setAdapter(null);
            List<String> typesProsthesisNames = new ArrayList<>();
            for (int i = 0; i < this.typeProsthesisList.size(); i++) {
                typesProsthesisNames.add(this.typeProsthesisList.get(i).name);
            }

            typeProsthesisMultiSpinner.setItems(typesProsthesisNames,
                    AppDTLab.Companion.getResString(R.string.selectAction),
                    AppDTLab.Companion.getResString(R.string.selectedAll),
                    AppDTLab.Companion.getResString(R.string.selectedNone),
                    new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(boolean[] selected, int[] selectPosition) {

                    // Example: with three types whose ids are "a", "b" and "c" and positions 0 and
                    // 2 checked, data becomes a newline, {"typeProsthesis": "a"}, a comma, a
                    // newline and {"typeProsthesis": "c"}. That text then sits inside {"data":
                    // "typesProsthesisSelected", "typesProsthesis": [ ... ]}.
                    typesProsthesis = "{\n"
                            + "\"data\": \"typesProsthesisSelected\",\n"
                            + "\"typesProsthesis\": [";
                    boolean noneSelected = true;
                    String data = "";

                    for (int i = 0; i < RiseElementAddFragment.this.typeProsthesisList.size(); i++) {
                        if (selected[i]) {
                            if (!data.equals("")) {
                                data += ", ";
                            }
                            data += "\n{\"typeProsthesis\": \"" +
                                    RiseElementAddFragment.this.typeProsthesisList.get(i)._id +
                                    "\"" +
                                    "}";
                            noneSelected = false;
                        }
                    }
                    typesProsthesis += data;
                    typesProsthesis += "]}";

                    // Unchecking every type leaves "" here, which saveRiseElement counts as no
                    // type selected.
                    if (noneSelected) {
                        typesProsthesis = "";
                    }
                    Log.e(TAG_DEBUG, "typeProsthesis=" + typesProsthesis);

                }
            });
        } else {
            // An empty type list gets the same single-item placeholder, and typesProsthesis keeps
            // its previous value.
            List<String> typesProsthesis = new ArrayList<>();
            typesProsthesis.add(AppDTLab.Companion.getResString(R.string.list_empty));
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, typesProsthesis);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeProsthesisMultiSpinner.setAdapter(arrayAdapter);
        }
    }
}
