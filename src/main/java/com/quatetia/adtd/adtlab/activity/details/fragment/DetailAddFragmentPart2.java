/*
 * Shows the prosthesis types used in the current teeth selection as the second step of adding a
 * detail, and reports the pressed type to the hosting activity. The selection arrives as a JSON
 * string through setParams or updateFragment. An AsyncTask parses it off the main thread and looks
 * up each referenced type in the repository. The resulting types are appended to a list that the
 * fragment, the adapter and the loader all share. The first visible row is saved in instance state
 * and scrolled to when the view is recreated.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsAddListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.view.LinearLayoutManagerWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnDetailAddFragmentPart2Listener} interface
 * to handle interaction events.
 */
public class DetailAddFragmentPart2 extends Fragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = ".activity.details.fragment.DetailAddFragmentPart2_position";

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailAddFragmentPart2";

    private RecyclerView recyclerView;

    private DetailsAddListRVAdapter listRVAdapter;

    /**
     * This single instance is handed to every adapter and loader. Each new loader clears it and
     * later appends to it, so it always holds the latest load.
     */
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();
    private String params;
    // The current activated item position.
    private int mActivatedPosition;
    // The most recently started loader, cancelled when a newer one replaces it.
    private LoaderTypeProsthesis loader;

    /**
     * A no-op that only logs the pressed name. It stands in before attach and after detach.
     */
    private static OnDetailAddFragmentPart2Listener systemDummyListener = (typeProsthesis) -> {
        Log.d(TAG_DEBUG, "pressed = " + typeProsthesis.name);
    };
    private OnDetailAddFragmentPart2Listener listener = systemDummyListener;

    /**
     * The listener is read at click time, so the swaps made in onAttach and onDetach apply to
     * adapters that already exist.
     */
    private DetailsAddListRVAdapter.OnItemClickListener onItemClickListener = typeProsthesis -> {
        Log.d(TAG_DEBUG,"tp_id=" + typeProsthesis._id + typeProsthesis.name);
        listener.onPressedTypeProsthesis(typeProsthesis);
    };

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnDetailAddFragmentPart2Listener {
        void onPressedTypeProsthesis(TypeProsthesis typeProsthesis);
    }

    public DetailAddFragmentPart2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.v2_detail_add_fragment_step2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {

            recyclerView = getView().findViewById(R.id.v2_detail_add_fragment_step2_rv);

            LinearLayoutManagerWrapper linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10)); // spacing between items

            listRVAdapter = new DetailsAddListRVAdapter(typeProsthesisList, params, getContext());
            recyclerView.setAdapter(listRVAdapter);
            listRVAdapter.setItemClickListener(onItemClickListener);

            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            // Restore the previously serialized activated item position.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION) && recyclerView != null) {
                // The position saved by onSaveInstanceState, which is the first row that was
                // visible.
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                // With no saved state the list starts at the top.
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);

            // cancel(false) does not interrupt the running task, but AsyncTask then skips
            // onPostExecute, so stale results never reach the shared list.
            if (loader != null) loader.cancel(false);
            // The constructor clears the shared list on the main thread before the background work
            // starts, so the new results replace the old ones.
            loader = new LoaderTypeProsthesis(typeProsthesisList, params);
            loader.execute();

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity without this interface is rejected with an IllegalStateException as soon as
        // the fragment attaches.
        if (getActivity() instanceof OnDetailAddFragmentPart2Listener) {
            listener = (OnDetailAddFragmentPart2Listener) getActivity();
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnDetailAddFragmentPart2Listener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // With recyclerView null, onSaveInstanceState keeps the last stored position instead of
        // reading one from the view.
        recyclerView = null;
    }

    /**
     * Rebuilds the adapter and restarts loading for a new selection, scrolled to the top. It uses
     * the argument and leaves the params field unchanged, so a later onActivityCreated still uses
     * the value given to setParams.
     */
    public void updateFragment(String params) {
        if (getView() != null) {

            recyclerView = getView().findViewById(R.id.v2_detail_add_fragment_step2_rv);

            LinearLayoutManagerWrapper linearLayoutManager = new LinearLayoutManagerWrapper(getActivity());

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);
            // This prevents a second spacing decoration, and doubled gaps, when the method runs
            // again on the same view.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10)); // spacing between items
            }

            listRVAdapter = new DetailsAddListRVAdapter(typeProsthesisList, params, getContext());
            recyclerView.setAdapter(listRVAdapter);
            listRVAdapter.setItemClickListener(onItemClickListener);

            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            recyclerView.getLayoutManager().scrollToPosition(0);

            if (loader != null) loader.cancel(false);
            loader = new LoaderTypeProsthesis(typeProsthesisList, params);
            loader.execute();

            Log.d(TAG_DEBUG, "onActivityCreated");
        }
    }

    /**
     * This must be called before onActivityCreated for the first load to use the value.
     */
    public void setParams(String params) {
        this.params = params;
        Log.e(TAG_DEBUG, "setParams" );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // NO_POSITION means no row is visible, for example while the list is empty, so the
            // previous position is kept.
            if (first != RecyclerView.NO_POSITION) {
                mActivatedPosition = first;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    /**
     * The Double result is unused: doInBackground always returns null.
     */
    private class LoaderTypeProsthesis extends AsyncTask<Void, Integer, Double> {

        private List<TypeProsthesis> targetList;
        /**
         * This list is filled on the background thread and read only in onPostExecute on the main
         * thread, so the shared targetList is changed only on the main thread.
         */
        private final List<TypeProsthesis> loaded = new ArrayList<>();
        private String param;

        /**
         * Keeps a reference to the fragment's own list rather than a copy, so the adapter sees
         * what is added to it once loading finishes.
         */
        LoaderTypeProsthesis( List<TypeProsthesis> targetList, String param) {

            this.targetList = targetList;
            this.targetList.clear();

            this.param = param;

        }

        @Override
        protected Double doInBackground(Void... params) {

            // Keys are type ids, so repeated types collapse. For example, teeth referring to types
            // a, a and b give two entries.
            HashMap<String, TypeProsthesis> typeProstheses = new HashMap<>();

            // A null or empty params string loads nothing, and onPostExecute then appends zero
            // items.
            if(this.param != null && !this.param.equals("")) {

                try {
                    JSONObject teeth = new JSONObject(this.param);
                    JSONArray teethArray = teeth.getJSONArray("teeth");
                    for (int i = 0; i < teethArray.length(); i++) {
                        JSONObject object = teethArray.getJSONObject(i);
                        // The repository lookup runs synchronously on the background thread, once
                        // per tooth entry.
                        TypeProsthesis typeProsthesis = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(object.getString("typeProsthesis"));
                        typeProstheses.put(typeProsthesis._id, typeProsthesis);
                    }
                } catch (JSONException e) {
                    // A JSON error stops the loop, but the types already put into the map are
                    // still kept.
                    e.printStackTrace();
                }
                // A HashMap gives no fixed order, so the rows may appear in any order.
                this.loaded.addAll(typeProstheses.values());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Double result) {

            super.onPostExecute(result);
            addPartTypesProsthesis(this.loaded);
        }

        void addPartTypesProsthesis( List<TypeProsthesis> typeProstheses) {
            Log.e(TAG_DEBUG, "ADD PART TypeProsthesis " + typeProstheses.size());
            // Example: with an empty list and two loaded types, start is 0 and the range inserted
            // is positions 1 and 2, after the header.
            int start = this.targetList.size();
            this.targetList.addAll(typeProstheses);
            // Adapter position 0 is the teeth header, so list index i is adapter position i + 1.
            listRVAdapter.notifyItemRangeInserted(start + 1, typeProstheses.size());

        }

    }
}
