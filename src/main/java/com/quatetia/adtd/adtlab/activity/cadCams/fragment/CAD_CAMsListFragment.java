/*
 * Lists every CAD_CAM record returned by CadCamRepo in a RecyclerView. The list loads
 * asynchronously when the view is created and again on updateData, with an optional progress bar
 * shown during loading. Item clicks and the add button go to the host's onCadCamItemClickListener,
 * which onAttach checks. Call requests from items go through CAD_CAMsListActivity's confirm
 * dialog, or show a toast without telephony. The first visible position is saved in
 * onSaveInstanceState and scrolled back to in onActivityCreated.
 */
package com.quatetia.adtd.adtlab.activity.cadCams.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.cadCams.CAD_CAMsListActivity;
import com.quatetia.adtd.adtlab.activity.cadCams.fragment.data.CAD_CAMsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo;

import java.util.ArrayList;
import java.util.List;

public class CAD_CAMsListFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.v2.cadCams.fragment.CAD_CAMsListFragment";
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    private RecyclerView recyclerView;
    private CAD_CAMsListRVAdapter cadCamsListRVAdapter;
    /**
     * One list instance owned by the fragment and given to the adapter. fillList changes it in
     * place, so notifyDataSetChanged is enough to show new contents.
     */
    private List<CAD_CAM> cadCamList = new ArrayList<>();
    private ProgressBar progressLoading;
    /**
     * No-op listener used before attach and after detach.
     */
    private static onCadCamItemClickListener systemDummyListener = new onCadCamItemClickListener() {
        @Override
        public void onCadCamClicked(CAD_CAM cad_cam) {
            // do nothing, dummy object to avoid nullPointerExceptions in case of listener not registered
        }

        @Override
        public void onBtnAddCadCamClicked() {

        }
    };
    private onCadCamItemClickListener listener = systemDummyListener;
    /**
     * Set in onActivityCreated, from saved state or 0, and updated from the list's first visible
     * item when state is saved. That value is what gets saved again and scrolled to.
     */
    private int mActivatedPosition;

    /**
     * Adapter callbacks forward item clicks to the host. The call path casts the activity to
     * CAD_CAMsListActivity, so calling from an item requires that host class.
     */
    private CAD_CAMsListRVAdapter.OnItemClickListener onItemClickListener = new CAD_CAMsListRVAdapter.OnItemClickListener() {

        @Override
        public void onItemClicked(CAD_CAM cadCam) {
            listener.onCadCamClicked(cadCam);
        }

        @Override
        public void onCadCamCalled(String phone) {
            if (AppDTLab.Companion.hasTelephony()){
                ((CAD_CAMsListActivity) getActivity()).showConfirmCallDialog(phone);
            }else {
                Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(), AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_cad_cams_list_fragment, container, false);
        // This id comes from com.quatetia.adtd.online.R. If the layout lacks it, this is null,
        // which showProgressBar and hideProgressBar tolerate.
        progressLoading = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading);
        recyclerView = view.findViewById(R.id.v2_cadCams_list_fragment_rv);
        // setupList runs before loadData, so the adapter is already attached when results are
        // filled in.
        setupList();
        final FloatingActionButton addBtn = view.findViewById(R.id.v2_cadCams_list_fragment_add);
        addBtn.setOnClickListener(v -> listener.onBtnAddCadCamClicked());
        // Every view creation triggers a fresh load from the repository, including after
        // recreation.
        loadData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);

        if (getView() != null) {
            if (savedState != null && savedState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }

            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof onCadCamItemClickListener) {
            listener = (onCadCamItemClickListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's oCadCamItemClickListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = systemDummyListener;
        // With recyclerView cleared, onSaveInstanceState skips reading the layout manager and
        // saves the last known position.
        recyclerView = null;
    }

    private void setupList() {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        // Every item gets a VerticalSpaceItemDecoration built with 10.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        createListAdapter();
        recyclerView.setAdapter(cadCamsListRVAdapter);
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
    }

    private void createListAdapter() {
        cadCamsListRVAdapter = new CAD_CAMsListRVAdapter(cadCamList);
        cadCamsListRVAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * Public way to reload, going through the same progress-bar and fill path as the first load.
     */
    public void updateData() {
        loadData();
    }

    private void loadData() {
        showProgressBar();
        // The callback does nothing once the fragment is no longer added, so a late result never
        // touches views of a detached fragment.
        CadCamRepo.Companion.getInstance().getCadCamList(cad_cams -> {
            if (isAdded()) {
                fillList(cad_cams);
                hideProgressBar();
            }
        });
    }

    /**
     * Replaces the list contents wholesale. If no adapter exists yet, one is created over the same
     * list and set on the RecyclerView.
     */
    private void fillList(List<? extends CAD_CAM> listUpd) {
        cadCamList.clear();
        cadCamList.addAll(listUpd);
        if (cadCamsListRVAdapter!=null) {
            cadCamsListRVAdapter.notifyDataSetChanged();
        }else {
            createListAdapter();
            recyclerView.setAdapter(cadCamsListRVAdapter);
        }
    }

    /**
     * Both progress helpers ignore a missing bar and a fragment that is no longer added.
     */
    private void hideProgressBar() {
        if (isAdded() && progressLoading != null)
            progressLoading.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        if (isAdded() && progressLoading != null)
            progressLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // For example, if items 7 to 12 are on screen, 7 is stored and onActivityCreated later
            // scrolls to 7. An empty list yields NO_POSITION, which keeps the previous value.
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                mActivatedPosition = first;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    public interface onCadCamItemClickListener {
        void onCadCamClicked(CAD_CAM cadCam);

        void onBtnAddCadCamClicked();
    }
}
