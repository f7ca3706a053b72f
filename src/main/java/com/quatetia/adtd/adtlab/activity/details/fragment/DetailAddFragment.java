/*
 * Shows the active prosthesis types in a list with two oval tabs, one for general types and one
 * for interim stages, and passes the chosen type to the hosting activity. onCreateView builds the
 * tabs and the list. onViewCreated then calls loadData, which asks the repository for both
 * categories at once. The results fill two lists owned by the fragment, and the tab listener hands
 * one of them to the adapter. Row clicks go through onItemClickListener, which onAttach points at
 * the activity and onDetach resets to a no-op.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.TypesProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.OvalTabLayout;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the active prosthesis types, split into general types and interim stages.
 * The hosting activity must implement
 * {@link DetailAddFragment.OnTypeProsthesisItemClickListener}
 * to handle interaction events.
 */
public class DetailAddFragment extends Fragment {

    private static final String TAG = "DetailAddFragment";
    private static final String TAG_DEBUG = ".activity.details.fragment." + TAG;

    private RecyclerView rvTypesProsthesis;

    private OvalTabLayout ovalTabLayout;
    private LinearLayout progressLoading;

    private TypesProsthesisListRVAdapter typesProsthesisListRVAdapter;

    /**
     * True while tab 0 (general) is showing and false on tab 1 (interim). The interim load
     * callback reads it to decide whether the visible list needs a refresh.
     */
    private boolean isGeneral = true;
    /**
     * Both lists keep the same instances for the fragment's lifetime. loadData clears them and
     * refills them in place instead of replacing them.
     */
    private List<TypeProsthesis> generalTypeProstheses = new ArrayList<>();
    private List<TypeProsthesis> interimTypeProstheses = new ArrayList<>();

    /**
     * A shared no-op used before attach and after detach, so a click never reaches a null
     * listener.
     */
    private static OnTypeProsthesisItemClickListener systemDummyTypeProsthesisListener = (typeProsthesis) -> {
        // do nothing
    };
    /**
     * Until onAttach replaces this field, clicks are forwarded to typeProsthesisListener, which is
     * initialised to the no-op.
     */
    private DetailAddFragment.OnTypeProsthesisItemClickListener onItemClickListener = new DetailAddFragment.OnTypeProsthesisItemClickListener() {
        @Override
        public void onChooseTypeProsthesis(TypeProsthesis typeProsthesis) {
            Log.d(TAG_DEBUG,"doctor_id=" + typeProsthesis._id + typeProsthesis.name);
            typeProsthesisListener.onChooseTypeProsthesis(typeProsthesis);
        }
    };

    private DetailAddFragment.OnTypeProsthesisItemClickListener typeProsthesisListener = systemDummyTypeProsthesisListener;



    public DetailAddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.util.Log.e(TAG, "onCreateView: " );
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.v2_detail_add_fragment, container, false);

        // The progress view must be found here, because loadData calls showLoading as soon as
        // onViewCreated runs.
        progressLoading = v.findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        ovalTabLayout = v.findViewById(R.id.oval_tab_layout);

        // setupTabs runs before setupList creates the adapter. The tab listener only touches the
        // adapter when a tab is selected, after both setups have finished.
        setupTabs();

        rvTypesProsthesis = v.findViewById(R.id.detail_add_fragment_rv);

        setupList();


        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after the view and adapter exist, so the callbacks always find them.
        loadData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is unchecked, so an activity that does not implement the interface fails here
        // with a ClassCastException.
        onItemClickListener = (OnTypeProsthesisItemClickListener) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onItemClickListener = systemDummyTypeProsthesisListener;
    }

    private void setupTabs() {

        Log.e(TAG, "setupTabs" );

        ovalTabLayout.addTab(getContext().getResources().getString(R.string.general_types));
        ovalTabLayout.addTab(getContext().getResources().getString(R.string.interim_stages));
        ovalTabLayout.setSelection(0);
        // Index 0 is general and index 1 is interim, matching the order in which the tabs were
        // added. Any other index changes nothing.
        ovalTabLayout.setOnTabSelectedListener((index, view) -> {
            switch (index){
                case 0:
                    isGeneral = true;
                    typesProsthesisListRVAdapter.setData(generalTypeProstheses);
                    break;
                case 1:
                    isGeneral = false;
                    typesProsthesisListRVAdapter.setData(interimTypeProstheses);
                    break;
            }
        });

    }

    private void setupList() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());

        rvTypesProsthesis.setLayoutManager(linearLayoutManager);
        rvTypesProsthesis.setHasFixedSize(true);
        rvTypesProsthesis.addItemDecoration(new VerticalSpaceItemDecoration(10));

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rvTypesProsthesis.setItemAnimator(itemAnimator);

        // The adapter starts on the general list to match tab 0, which setupTabs selects.
        typesProsthesisListRVAdapter = new TypesProsthesisListRVAdapter(generalTypeProstheses);
        rvTypesProsthesis.setAdapter(typesProsthesisListRVAdapter);

        // The lambda reads onItemClickListener at click time, so the swaps made in onAttach and
        // onDetach apply without rebinding the adapter.
        typesProsthesisListRVAdapter.setItemClickListener(typeProsthesis -> onItemClickListener.onChooseTypeProsthesis(typeProsthesis));

    }

    /**
     * Both lists are reloaded, but only the general result hides the loader and refreshes the
     * list. The interim list fills silently unless tab 1 is showing, in which case the list is
     * refreshed.
     */
    public void loadData() {

        Log.v(TAG, "load Data");

        showLoading();

        // Clearing both lists before the requests makes each load replace earlier results rather
        // than add to them.
        generalTypeProstheses.clear();
        interimTypeProstheses.clear();

        TypeProsthesisRepo.Companion.getInstance().getTypeProsthesisListActive("general", typeProstheses -> {
            // A result that arrives after the fragment has been removed is dropped without
            // touching the lists or views.
            if(isAdded()) {
                generalTypeProstheses.addAll(typeProstheses);
                updateView();
            }
        });

        TypeProsthesisRepo.Companion.getInstance().getTypeProsthesisListActive("interim", typeProstheses -> {
            if(isAdded()) {
                interimTypeProstheses.addAll(typeProstheses);
                // The list is refreshed only while the interim tab is showing. Otherwise the
                // interim data is shown later through setData when tab 1 is selected.
                if (!isGeneral) {
                    typesProsthesisListRVAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    /**
     * The loader is hidden whatever the result. An empty general list leaves the tab and the
     * adapter as they were. A non-empty one switches back to tab 0, even if tab 1 was picked while
     * loading.
     */
    private void updateView() {
        if(isAdded()){
            hideLoading();
            if (!generalTypeProstheses.isEmpty()) {
                ovalTabLayout.setSelection(0);
                isGeneral = true;
                Log.v(TAG, "generalTypeProstheses = " + generalTypeProstheses);
                typesProsthesisListRVAdapter.setData(generalTypeProstheses);
            }
        }
    }

    private void showLoading(){
        progressLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        progressLoading.setVisibility(View.GONE);
    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity.
     */

    public interface OnTypeProsthesisItemClickListener {
        void onChooseTypeProsthesis(TypeProsthesis typesProsthesis);
    }

}
