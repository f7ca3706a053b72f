/*
 * Lists the technician prices for one object, identified by an id and a category string passed
 * through newInstance, and saves each price the user edits. onCreateView reads the arguments,
 * builds the RecyclerView and starts the load, so the arguments must already be set when the view
 * is created. Loaded models are copied into a list that the adapter shares, and then the adapter
 * is notified. Edits reported by the adapter go to PricesRepository.insertOrUpdate, and a toast on
 * the host ADTD_Activity reports the result while the fragment is attached.
 */
package com.quatetia.adtd.adtlab.activity.prices;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data.TechnicianPricesRVAdapter;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.technicianPrice.TechnicianPriceModel;
import com.quatetia.adtd.adtlab.appCore.repositories.prices.PricesRepository;

import java.util.ArrayList;
import java.util.List;

public class TechnicianPricesFragment extends Fragment implements TechnicianPricesRVAdapter.OnPriceEditedListener {

    private static final String TAG = "TechnicianPricesFragmen";
    private static final String ARG_TYPE = "arg_type";
    private static final String ARG_OBJECT_ID = "arg_object_id";

    private ADTD_Activity targetActivity;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private String objectId;
    private String type;
    TechnicianPricesRVAdapter technicianPricesRVAdapter;

    /**
     * The adapter holds this same list instance, so fillList changes its contents in place and
     * never assigns a new list.
     */
    private List<TechnicianPriceModel> technicianPriceModels = new ArrayList<>();


    /**
     * Stores the id and category in the arguments bundle, which parseArguments reads back in
     * onCreateView.
     */
    public static TechnicianPricesFragment newInstance(String objectId, String type){
        Bundle bundle = new Bundle();
        bundle.putString(ARG_OBJECT_ID, objectId);
        bundle.putString(ARG_TYPE, type);
        TechnicianPricesFragment technicianPricesFragment = new TechnicianPricesFragment();
        technicianPricesFragment.setArguments(bundle);
        return technicianPricesFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be an ADTD_Activity, because the edit callbacks use its makeToast; any
        // other host fails at attach time.
        if(context instanceof ADTD_Activity) {
            targetActivity = (ADTD_Activity)context;
        }else{
            throw new RuntimeException("Must be ADTD_Activity");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that repository callbacks arriving after detach skip the toast instead of
        // calling into a detached activity.
        targetActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before createRecyclerView, because loadDataList inside it sends objectId and
        // type to the repository.
        parseArguments();
        View view = inflater.inflate(R.layout.technician_prices_fragment, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.rv_prices);
        createRecyclerView();
        return view;
    }


    private void parseArguments(){
        Bundle bundle = getArguments();
        // Without arguments, objectId and type stay null and are passed to the repository as null.
        if(bundle!=null){
            objectId = bundle.getString(ARG_OBJECT_ID);
            type = bundle.getString(ARG_TYPE);
        }
    }

    private void createRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AppDTLab.Companion.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        technicianPricesRVAdapter = new TechnicianPricesRVAdapter(technicianPriceModels);
        recyclerView.setAdapter(technicianPricesRVAdapter);
        // The adapter calls onPriceEdited for each price the user changes in a row.
        technicianPricesRVAdapter.setOnPriceEditedListener(this);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
        // The load starts again each time the view is created, so a recreated view always fetches
        // fresh data.
        loadDataList();
    }

    private void fillList(List<TechnicianPriceModel> list){
        // Clearing and then refilling keeps the list instance the adapter was built with, so
        // notifyDataSetChanged shows the new rows.
        technicianPriceModels.clear();
        technicianPriceModels.addAll(list);
        if(technicianPricesRVAdapter!=null){
            technicianPricesRVAdapter.notifyDataSetChanged();
        }else{
            technicianPricesRVAdapter = new TechnicianPricesRVAdapter(technicianPriceModels);
            recyclerView.setAdapter(technicianPricesRVAdapter);
        }
    }

    private void loadDataList(){
        showProgressBar();
        PricesRepository.getInstance().getTechnicianPricesByElement(objectId, type, new PricesRepository.LoadTechnicianPricesCallback() {
            @Override
            public void onPricesLoaded(List<TechnicianPriceModel> technicianPriceModelList) {
                fillList(technicianPriceModelList);
                hideProgressBar();
            }

            @Override
            public void onDataNotAvailable() {
                // On failure the list keeps whatever it already held; the spinner is hidden and
                // the list is shown anyway.
                hideProgressBar();
                Log.e(TAG, "onDataNotAvailable: ");
            }
        });
    }


    public void hideProgressBar() {
        if(progressBar!=null) progressBar.setVisibility(View.GONE);
        // The list is revealed whenever loading ends, whether it succeeded or failed.
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void showProgressBar() {
        if(progressBar!=null) progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPriceEdited(PriceForTechnician price) {
        // Each edit is saved at once, one price per call, and the local list is not changed here.
        PricesRepository.getInstance().insertOrUpdate(price, new PricesRepository.ActionCallback() {
            @Override
            public void onActionDone() {
                // The null check covers a save that finishes after onDetach has cleared
                // targetActivity.
                if(targetActivity != null) {
                    targetActivity.makeToast(R.string.price_successfully_edited);
                }
            }

            @Override
            public void onError(String error) {
                if(targetActivity != null) {
                    targetActivity.makeToast(R.string.common_error);
                }

            }
        });
    }
}
