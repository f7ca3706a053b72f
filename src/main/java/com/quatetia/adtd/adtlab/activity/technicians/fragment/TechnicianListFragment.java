/*
 * Shows a list of technicians or moderators, chosen by the role argument, and passes item taps and
 * the add button to the hosting activity, which must implement onTechnicianItemClickListener.
 * onCreateView reads the arguments, builds the RecyclerView around the shared technicianList, then
 * asks TechnicianRepo for data. The fillList callback refills that list in place and refreshes the
 * adapter. After each load, checkSyncPossibility records whether more than one entry exists and
 * may show LaboratoryAdvantageDialogFragment at most once per saved fragment state. The scroll
 * position and the show-once flag survive recreation through the instance state bundle.
 */
package com.quatetia.adtd.adtlab.activity.technicians.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.TechnicianListActivity;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.data.TechniciansListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class TechnicianListFragment extends Fragment {

    public interface onTechnicianItemClickListener {
        /**
         * Callback for when an item has been selected.
         */
        void onTechnicianClicked(Technician technician);
        /**
         * Callback for when "add technician" button pressed.
         */
        void onBtnAddTechnicianClicked();
    }

    private static onTechnicianItemClickListener systemDummyListener
            = new onTechnicianItemClickListener() {
        @Override
        public void onTechnicianClicked(Technician technician) {
        }

        @Override
        public void onBtnAddTechnicianClicked() {
        }
    };
    private static final String TAG_DEBUG = ".activity.technicians.fragment.TechniciansListFragment";

    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";
    private static final String STATE_NEED_SHOW_MESSAGE = TAG_DEBUG + "need_message";
    private static final String ARG_DESIRED_ROLE = "desired_role";

    /**
     * First visible row, written in onSaveInstanceState and scrolled back to in onActivityCreated.
     */
    private int mActivatedPosition;
    private ProgressBar progressLoading;
    private RecyclerView recyclerView;
    private TechniciansListRVAdapter techniciansListRVAdapter;
    /**
     * The single list the adapter holds; fillList mutates it rather than replacing it so the
     * adapter sees the new rows.
     */
    private List<Technician> technicianList = new ArrayList<>();

    /**
     * True until the advantage dialog has been triggered once; it is saved and restored so
     * recreating the fragment does not show the dialog again.
     */
    private boolean needShowMessage = true;

    /**
     * Any value other than "technician_role" makes loadData fetch moderators instead.
     */
    private String desiredRole = "technician_role";

    private TechniciansListRVAdapter.OnItemClickListener onItemClickListener =
            new TechniciansListRVAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(Technician technician) {
                    Log.d(TAG_DEBUG, "technician=" + technician._id + technician.soname);
                    listener.onTechnicianClicked(technician);
                }

                @Override
                public void onTechnicianCalled(String phoneNum) {
                    // Devices without telephony get a long toast instead of the call dialog; the
                    // cast requires the host to be TechnicianListActivity.
                    if (AppDTLab.Companion.hasTelephony()) {
                        ((TechnicianListActivity) getActivity()).showConfirmCallDialog(phoneNum);
                    } else {
                        Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(),
                                AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device),
                                Toast.LENGTH_LONG).show();
                    }
                }
            };


    /**
     * Callbacks of the hosting activity; a no-op dummy while the fragment is detached.
     */
    private onTechnicianItemClickListener listener = systemDummyListener;

    public TechnicianListFragment() {
    }

    /**
     * The role goes into the arguments bundle, which the framework keeps across fragment
     * recreation, and parseArguments reads it back.
     */
    public static TechnicianListFragment newInstance(String role) {
        Bundle args = new Bundle();
        args.putString(ARG_DESIRED_ROLE, role);
        TechnicianListFragment fragment = new TechnicianListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before loadData so the right repository call is chosen.
        parseArguments();
        View view = inflater.inflate(com.quatetia.adtd.adtlab.R.layout.fragment_technician_list, container, false);
        progressLoading = view.findViewById(com.quatetia.adtd.online.R.id.progressLoading);
        recyclerView = view.findViewById(com.quatetia.adtd.adtlab.R.id.technicians_list_fragment_rv);
        setupList();

        FloatingActionButton btnAddTechnician = view.findViewById(com.quatetia.adtd.adtlab.R.id.technicians_list_fragment_add);
        btnAddTechnician.setOnClickListener(v -> listener.onBtnAddTechnicianClicked());

        // Each new view starts a fresh load, so a view rebuilt after the back stack reloads the
        // list.
        loadData();
        return view;
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            desiredRole = arguments.getString(ARG_DESIRED_ROLE, "technician_role");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() == null)
            return;

        // Without saved state the fields keep their values, which are 0 and true on a new
        // instance; a saved position of 12 scrolls row 12 into view below.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            if (savedInstanceState.containsKey(STATE_NEED_SHOW_MESSAGE)) {
                needShowMessage = savedInstanceState.getBoolean(STATE_NEED_SHOW_MESSAGE);
            } else {
                needShowMessage = true;
            }
        }
        recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Activities containing this fragment must implement its callbacks.
        FragmentActivity activity = getActivity();
        // The host activity is checked, not the passed context, so a host that lacks the interface
        // fails here at attach time.
        if (!(activity instanceof onTechnicianItemClickListener)) {
            throw new IllegalStateException("Activity must implement fragment's onTechnicianClicked(String id).");
        }

        listener = (onTechnicianItemClickListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restores the no-op listener and drops the view reference so later callbacks cannot reach
        // the detached activity through them.
        listener = systemDummyListener;
        recyclerView = null;
    }

    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that its own size does not depend on adapter content, so item changes
        // need no full relayout.
        recyclerView.setHasFixedSize(true);

        // Adds a spacing of 10 between rows through VerticalSpaceItemDecoration.
        VerticalSpaceItemDecoration itemDecoration = new VerticalSpaceItemDecoration(10);
        recyclerView.addItemDecoration(itemDecoration);

        createListAdapter();

        recyclerView.setAdapter(techniciansListRVAdapter);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    private void createListAdapter() {
        techniciansListRVAdapter = new TechniciansListRVAdapter(technicianList);
        techniciansListRVAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * Public hook that reruns the same load used at view creation; the progress bar stays visible
     * until fillList.
     */
    public void updateData() {
        loadData();
    }

    private void loadData() {
        showProgressBar();
        if (desiredRole.equals("technician_role"))
            TechnicianRepo.Companion.getInstance().getTechniciansList(this::fillList);
        else
            TechnicianRepo.Companion.getInstance().getModeratorsList(this::fillList);
    }

    /**
     * Results that arrive after the fragment is no longer added are dropped. Clearing before
     * addAll means a repeated callback replaces the rows rather than appending them.
     */
    private void fillList(List<? extends Technician> technicians) {
        if (isAdded()) {
            technicianList.clear();
            technicianList.addAll(technicians);
            if (techniciansListRVAdapter != null) {
                techniciansListRVAdapter.notifyDataSetChanged();
            } else {
                // Covers the case where no adapter exists yet: it is built over the same list and
                // attached.
                createListAdapter();
                recyclerView.setAdapter(techniciansListRVAdapter);
            }

            checkSyncPossibility();
            hideProgressBar();
        }

    }


    private void hideProgressBar() {
        // Checked because this runs from the asynchronous load path, where the view may already be
        // gone.
        if (isAdded() && progressLoading != null)
            progressLoading.setVisibility(View.GONE);
    }

    private void showProgressBar() {
        if (isAdded() && progressLoading != null)
            progressLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when isFirebaseEnabled() returns false; otherwise the preferences stay untouched.
     * Sync possibility is true only for two or more entries, for example 1 gives false and 3 gives
     * true. The dialog needs all three: the local flag, nearby sync off, and the stored preference
     * still true.
     */
    private void checkSyncPossibility() {
        if (!SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
            boolean syncEnabled = SharedPreferenceHelper.isNearbySyncEnabled();
            if (technicianList.size() > 1) {
                SharedPreferenceHelper.setSyncPossibility(getContext(), true);
                boolean needShowSyncAdvantageMessage = SharedPreferenceHelper.getNeedShowSyncAdvantageMessage(AppDTLab.Companion.getContext());
                if (needShowMessage && !syncEnabled && needShowSyncAdvantageMessage)
                    showMessageHaveLaboratoryAdvantageDialog();
            } else {
                SharedPreferenceHelper.setSyncPossibility(getContext(), false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // recyclerView is null after detach; NO_POSITION, for instance with an empty list, keeps
        // the previous value.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                mActivatedPosition = first;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
        outState.putBoolean(STATE_NEED_SHOW_MESSAGE, needShowMessage);
    }

    private void showMessageHaveLaboratoryAdvantageDialog() {
        // Cleared before the isAdded check, so a call while not added, or after the state was
        // saved, still uses up the single showing.
        needShowMessage = false;
        // show() commits a fragment transaction, which FragmentManager rejects with an exception
        // after the state has been saved.
        if (isAdded() && !isStateSaved()) {
            TechnicianListActivity activity = (TechnicianListActivity) getActivity();
            LaboratoryAdvantageDialogFragment laboratoryAdvantageDialogFragment = LaboratoryAdvantageDialogFragment.newInstance();
            laboratoryAdvantageDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogFragment);
            // Added to the activity's fragment manager without a tag, so it does not depend on
            // this fragment's own lifecycle.
            laboratoryAdvantageDialogFragment.show(activity.getSupportFragmentManager(), null);
        }
    }

}
