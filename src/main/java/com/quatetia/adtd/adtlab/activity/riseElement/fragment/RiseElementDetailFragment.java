/*
 * Shows one rise element read-only: its name, its price as a whole-number percent, and, when its
 * criteria name any, the prosthesis elements and prosthesis types it applies to. The element comes
 * from the fragment arguments in onCreateView and is replaced by the saved copy in
 * onActivityCreated after recreation. It can later be swapped with setRiseElement, which relies on
 * the views bound in onActivityCreated, so it must only run after that. Both paths fill the text
 * views and then start LoadRiseElementData, which parses the JSON criteria off the main thread,
 * resolves each id to a name through the data sources, and shows or hides the two name sections in
 * onPostExecute. Edit and delete requests go to the host activity through the listener.
 */
package com.quatetia.adtd.adtlab.activity.riseElement.fragment;

import android.content.Context;
import android.os.AsyncTask;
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
import com.quatetia.adtd.adtlab.appCore.database.datasource.ElementsProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TypesProsthesisDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiseElementDetailFragment extends Fragment {

    // Debug constants
    private static final String TAG_DEBUG = ".activity.riseElements.fragment.RiseElementDetailFragment";

    //State constants
    private static final String STATE_SAVED_RISE_ELEMENT = TAG_DEBUG+"_riseElement";

    // View
    private TextView name;
    private TextView percent;
    /**
     * The element on screen. It is set from the arguments, the saved-state bundle or
     * setRiseElement, and is passed to both listener callbacks.
     */
    private RiseElement riseElement;
    /**
     * Title and value labels for the two criteria sections. All four start hidden, and only
     * LoadRiseElementData.onPostExecute makes them visible.
     */
    private TextView selectedElementsProsthesisTextView;
    private TextView selectedElementsProsthesis;
    private TextView selectedTypesProsthesisTextView;
    private TextView selectedTypesProsthesis;

    // Listener
    private onRiseElementDetailsListener listener = systemDummyListener;


    /**
     * Implemented by the host activity, and onAttach rejects any activity that does not implement
     * it. Both callbacks receive the element the fragment currently holds.
     */
    public interface onRiseElementDetailsListener {
        void onBtnEditClicked(RiseElement riseElement);
        void onBtnDeleteClicked(RiseElement riseElement);
    }

    /**
     * A shared no-op listener used before attach and after detach, so a call arriving while the
     * fragment is detached does nothing instead of reaching an old activity.
     */
    private static onRiseElementDetailsListener systemDummyListener =
            new onRiseElementDetailsListener() {

                @Override public void onBtnEditClicked(RiseElement riseElement) { }
                @Override public void onBtnDeleteClicked(RiseElement riseElement) { }
            };


    @Override public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override public View onCreateView (LayoutInflater inflater,
                                        ViewGroup container,
                                        Bundle savedInstanceState) {

        // The arguments key must match the one used by whoever creates this fragment. The value
        // read here can still be overwritten by saved state in onActivityCreated.
        riseElement = getArguments().getParcelable("AppCore.service.managers.RiseElementsManagerGetRiseElement");
        return inflater.inflate(R.layout.fragment_rise_element_details, container, false);
    }

    @Override public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);



        // onActivityCreated runs after onCreateView, so after recreation the saved copy replaces
        // the one read from the arguments.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(STATE_SAVED_RISE_ELEMENT)) {

            riseElement = savedInstanceState.getParcelable(STATE_SAVED_RISE_ELEMENT);
        }

        // Views are bound only when the layout was inflated. setRiseElement and the background
        // task use these fields, so they must be set before either runs.
        if (getView() != null) {

            name = (TextView) getView().findViewById(com.quatetia.adtd.online.R.id.tvRiseElementTitle);
            percent = (TextView) getView().findViewById(com.quatetia.adtd.online.R.id.inputRiseElementPercent);
            selectedElementsProsthesisTextView = (TextView) getView().findViewById(com.quatetia.adtd.online.R.id.tvSelectedElementProsthesisTitle);
            selectedElementsProsthesis = (TextView) getView().findViewById(com.quatetia.adtd.online.R.id.tvSelectedElementProsthesis);
            selectedTypesProsthesisTextView = (TextView) getView().findViewById(com.quatetia.adtd.online.R.id.tvSelectedTypeProsthesisTitle);
            selectedTypesProsthesis = (TextView) getView().findViewById(com.quatetia.adtd.online.R.id.tvSelectedTypeProsthesis);

            // Kept hidden until the background load reports names, so an element without criteria
            // never shows empty sections.
            selectedElementsProsthesisTextView.setVisibility(View.GONE);
            selectedElementsProsthesis.setVisibility(View.GONE);
            selectedTypesProsthesisTextView.setVisibility(View.GONE);
            selectedTypesProsthesis.setVisibility(View.GONE);

            name.setText(riseElement.name);
            // The int cast lets price fill an integer placeholder in the percentFormat resource.
            // If price carries a fraction, the fraction is dropped toward zero: 12.9 becomes 12.
            String percentS = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) riseElement.price);
            percent.setText(percentS);

            // Each call builds a new task. The criteria references are taken at construction, so
            // replacing riseElement later does not change what a running task parses.
            new LoadRiseElementData(riseElement.criterion_elementProsthesis, riseElement.criterion_typeProsthesis).execute();

        }
    }

    @Override public void onAttach (Context context) {
        super.onAttach(context);

        FragmentActivity activity = getActivity();
        // Fails fast with IllegalStateException when the host does not implement the listener,
        // instead of failing later on the first click.
        if (activity instanceof onRiseElementDetailsListener) {

            listener = (onRiseElementDetailsListener) activity;

        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's onRiseElementDetailsListener.");
        }
    }

    @Override public void onDetach () {
        super.onDetach();

        // Swaps back to the no-op listener so the detached activity is no longer referenced or
        // called.
        listener = systemDummyListener;
    }

    public void editElement() {
        // Forwards the current element to the host's edit handler. This fragment shows no editing
        // UI of its own.
        listener.onBtnEditClicked(riseElement);
    }

    /**
     * Asks for confirmation in a two-item list dialog. Only the first item, OK, reaches the host's
     * delete handler; Cancel or dismissing the dialog does nothing.
     */
    public void deleteElement() {
        // Ключи для диалога
        String[] selection =
                {
                        AppDTLab.Companion.getResString(android.R.string.ok),                   //  0
                        AppDTLab.Companion.getResString(android.R.string.cancel),               //  1
                };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title));
        // item is the index into selection: 0 is OK and 1 is Cancel.
        builder.setItems(selection, (dialog, item) -> {
            switch (item) {
                case 0:
                    // listener is read at click time, so a click after onDetach goes to the no-op
                    // listener.
                    listener.onBtnDeleteClicked(riseElement);
                    break;
                default:
                    break;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override public void onSaveInstanceState (Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves whichever element is current, including one set through setRiseElement, so
        // onActivityCreated can restore it.
        outState.putParcelable(STATE_SAVED_RISE_ELEMENT, riseElement);
    }

    /**
     * Replaces the shown element in place: it updates name and percent at once and restarts the
     * criteria lookup. It needs the views bound in onActivityCreated.
     */
    public void setRiseElement(RiseElement riseElement) {
        this.riseElement = riseElement;

        name.setText(this.riseElement.name);
        String percentS = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) this.riseElement.price);
        percent.setText(percentS);

        new LoadRiseElementData(this.riseElement.criterion_elementProsthesis, this.riseElement.criterion_typeProsthesis).execute();

    }

    /**
     * This async gets the type and element prosthesis names from the database
     */
    private class LoadRiseElementData extends AsyncTask<Void, Void, Void> {

        /**
         * Each flag becomes true only when at least one id from its JSON array was resolved.
         * onPostExecute uses the flags to choose whether each section is shown.
         */
        private boolean hasElementsProsthesis = false;
        private boolean hasTypesProsthesis = false;
        /**
         * Names joined with ",\n", built on the background thread and read on the main thread in
         * onPostExecute.
         */
        private String elementsProsthesisData;
        private String typesProsthesisData;
        private String elementsProsthesisParams;
        private String typesProsthesisParams;

        LoadRiseElementData(String elementsProsthesisParams, String typesProsthesisParams) {
            this.elementsProsthesisParams = elementsProsthesisParams;
            this.typesProsthesisParams = typesProsthesisParams;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Null or empty criteria skip the lookup, so the flag stays false and the section
            // stays hidden. The expected shape is {"elementsProsthesis": [{"elementProsthesis":
            // "<id>"}, ...]}.
            if (elementsProsthesisParams != null && !elementsProsthesisParams.equals("")) {
                elementsProsthesisData = "";
                ElementsProsthesisDataSource dataSource = ElementsProsthesisDataSource.getInstance();
                JSONObject jsonFileObject = null;
                try {
                    jsonFileObject = new JSONObject(this.elementsProsthesisParams);
                    JSONArray jsonArray = jsonFileObject.getJSONArray("elementsProsthesis");

                    for (int j=0; j < jsonArray.length(); j++) {
                        JSONObject jsonData = jsonArray.getJSONObject(j);
                        // Each id is resolved through the data source, and its name is appended
                        // with a trailing ",\n". For example, names A and B give "A,\nB,\n".
                        elementsProsthesisData += dataSource.getElementProsthesisById(jsonData.getString("elementProsthesis")).name+",\n";
                        hasElementsProsthesis = true;
                    }
                } catch (JSONException e) {
                    // A malformed string or a missing key ends the loop early. Names already
                    // appended are kept and are still shown if the flag was set.
                    e.printStackTrace();
                }

                if (hasElementsProsthesis) {
                    // Removes the final two-character ",\n", so "A,\nB,\n" becomes "A,\nB".
                    elementsProsthesisData = elementsProsthesisData.substring(0, elementsProsthesisData.length() - 2);
                }
            }

            Log.d(TAG_DEBUG, "el=" + this.elementsProsthesisParams + "! \n t=" + this.typesProsthesisParams + "!");

            // Same parse as above, but for types: the array key is typesProsthesis and each item
            // key is typeProsthesis.
            if (typesProsthesisParams != null && !typesProsthesisParams.equals("")) {
                typesProsthesisData = "";

                TypesProsthesisDataSource dataSource = TypesProsthesisDataSource.getInstance();
                JSONObject jsonFileObject = null;
                try {
                    jsonFileObject = new JSONObject(this.typesProsthesisParams);
                    JSONArray jsonArray = jsonFileObject.getJSONArray("typesProsthesis");
                    for (int j=0; j < jsonArray.length(); j++) {
                        JSONObject jsonData = jsonArray.getJSONObject(j);
                        typesProsthesisData += dataSource.getTypeProsthesisById(jsonData.getString("typeProsthesis")).name+",\n";
                        hasTypesProsthesis = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (hasTypesProsthesis) {
                    typesProsthesisData = typesProsthesisData.substring(0, typesProsthesisData.length() - 2);
                }
            }




            return null;
        }

        @Override
        protected void onPostExecute(Void vVoid) {
            super.onPostExecute(vVoid);

            // Runs on the main thread after doInBackground finishes, so touching the views here is
            // allowed.
            if (hasElementsProsthesis) {
                selectedElementsProsthesisTextView.setVisibility(View.VISIBLE);
                selectedElementsProsthesis.setVisibility(View.VISIBLE);
                selectedElementsProsthesis.setText(elementsProsthesisData);
            }
            else {
                // Hidden explicitly because setRiseElement reuses these views, and an earlier
                // element may have made them visible.
                selectedElementsProsthesisTextView.setVisibility(View.GONE);
                selectedElementsProsthesis.setVisibility(View.GONE);
            }


            if (hasTypesProsthesis) {
                selectedTypesProsthesisTextView.setVisibility(View.VISIBLE);
                selectedTypesProsthesis.setVisibility(View.VISIBLE);
                selectedTypesProsthesis.setText(typesProsthesisData);
            }
            else {
                selectedTypesProsthesisTextView.setVisibility(View.GONE);
                selectedTypesProsthesis.setVisibility(View.GONE);
            }
        }
    }
}
