/*
 * Shows the doctors in a RecyclerView, loading them asynchronously from DoctorRepo and filtering
 * them with a search field in the options menu. doctorList holds the full loaded set, while the
 * adapter may show a filtered subset of it. Item, add and call clicks go to the host through the
 * listener field, which onAttach sets to the host activity and onDetach resets to a do-nothing
 * stub. The host must implement onDoctorItemClickListener, and the call path further requires it
 * to be a ClientsListActivity.
 */
package com.quatetia.adtd.adtlab.activity.clients.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.clients.ClientsListActivity;
import com.quatetia.adtd.adtlab.activity.clients.fragment.data.DoctorsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.utils.optional.FlavorsUtilKt;

import java.util.ArrayList;
import java.util.List;

public class ClientsListFragment extends Fragment {

    private static final String TAG_DEBUG = "ParentDoctorListFragment";
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG+"_position";
    /**
     * Stub listener used before attach and after detach, so clicks arriving then do nothing
     * instead of reaching a detached activity.
     */
    private static onDoctorItemClickListener systemDummyListener = new onDoctorItemClickListener() {
        @Override
        public void onBtnAddDoctorClicked() {}

        @Override
        public void onDoctorClicked(Doctor doctor, ImageView imageView, TextView tvDoctorName, TextView tvDoctorPhone) {}
    };

    DoctorsListRVAdapter doctorsListRVAdapter;

    private RecyclerView recyclerView;
    private ProgressBar progressLoading;
    private int mActivatedPosition;
    /**
     * Full list from the last load. Search builds new lists from it and never changes it, so
     * clearing the query can bring back every row.
     */
    private final List<Doctor> doctorList = new ArrayList<>();
    /**
     * Cleared on submit so that, if collapsing the search view clears the query, the empty-text
     * change that follows keeps the filtered rows instead of restoring the full list; the next
     * empty text sets it back to true.
     */
    private boolean needSearch = true;

    private DoctorsListRVAdapter.OnItemClickListener onItemClickListener = new DoctorsListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Doctor doctor, ImageView imageView, TextView tvDoctorName, TextView tvDoctorPhone) {
            Log.d(TAG_DEBUG, "doctor_id="+doctor._id+doctor.soname);
            listener.onDoctorClicked(doctor, imageView, tvDoctorName, tvDoctorPhone);
        }

        @Override
        public void onDoctorCalled(String phoneNumber) {
            // Without telephony a long toast is shown instead of the confirm dialog; with
            // telephony, the cast requires the host to be a ClientsListActivity.
            if (AppDTLab.Companion.hasTelephony()) {
                ClientsListActivity activity = (ClientsListActivity) getActivity();
                activity.showConfirmCallDialog(phoneNumber);
            } else {
                Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(),
                        AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device), Toast.LENGTH_LONG).show();
            }
        }
    };

    protected onDoctorItemClickListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.v2_doctors_list_fragment, container, false);
        // findViewById returns null if the layout has no such view, and show/hideProgressBar check
        // for null before using it.
        progressLoading = (ProgressBar)rootView.findViewById(com.quatetia.adtd.online.R.id.progressLoading);
        recyclerView = rootView.findViewById(R.id.v2_doctors_list_fragment_rv);
        // setupList runs before loadData so the adapter is attached before the asynchronous result
        // arrives.
        setupList();
        rootView.findViewById(R.id.v2_doctors_list_fragment_add).setOnClickListener(v -> onAddDoctorClicked());
        loadData();
        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Uses the row saved by onSaveInstanceState, or 0 when there is no saved state;
        // recyclerView is already set because onCreateView runs before this callback.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
            mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
        } else {
            mActivatedPosition = 0;
        }

        recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        FragmentActivity parentActivity = getActivity();
        // A host that does not implement onDoctorItemClickListener makes attaching fail with
        // IllegalStateException.
        if (parentActivity instanceof onDoctorItemClickListener) {
            listener = (onDoctorItemClickListener) parentActivity;
        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's onDoctorClicked(String id).");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        listener = systemDummyListener;
    }

    /**
     * Preparing recycler view
     */
    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions, so
        // it can skip re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));
        createListAdapter();
        recyclerView.setAdapter(doctorsListRVAdapter);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Creates the doctors list adapter.
     */
    private void createListAdapter() {
        doctorsListRVAdapter = new DoctorsListRVAdapter();
        doctorsListRVAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * Public entry used by the host after the add or details screen returns a changed doctor; it
     * reloads the whole list.
     */
    public void updateData() {
        loadData();
    }

    /**
     * Loading data on screen
     */
    private void loadData() {
        // The spinner is shown before the request and hidden only in the callback, so it stays
        // visible until data arrives.
        showProgressBar();

        // Load data from database
        DoctorRepo.Companion.getInstance().getDoctorsList(doctorsList -> {
            // The callback may fire after the fragment has been removed; isAdded() then skips
            // touching its views and menu.
            if (isAdded()) {
                fillList(doctorsList);
                hideProgressBar();
            }
        });
    }

    private void fillList(List<? extends Doctor> doctorsList) {
        // Clearing and refilling keeps doctorList the same object; the adapter is created here
        // only if it is still null.
        doctorList.clear();
        doctorList.addAll(doctorsList);

        if (doctorsListRVAdapter == null) {
            createListAdapter();
        }
        doctorsListRVAdapter.setDoctorsList(doctorList);
        // Invalidating the menu reruns onPrepareOptionsMenu, which shows search only when
        // doctorList is not empty.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void hideProgressBar() {
        if (isAdded() && progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (isAdded() && progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Distribute click on interface to subscribers
     */
    private void onAddDoctorClicked() {
        // Demo builds allow adding only while the adapter shows at most one row. With 0 or 1 rows
        // the host opens the add screen; with 2 the not-allowed dialog appears. The count is of
        // displayed rows, so an active search filter affects it.
        if (FlavorsUtilKt.isDemoApp()) {
            if (doctorsListRVAdapter.getItemCount() <= 1) {
                listener.onBtnAddDoctorClicked();
            } else {
                showMessageNotAllowed();
            }
        } else {
            listener.onBtnAddDoctorClicked();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // Saves the first visible row. When no row is visible, for example with an empty list,
            // NO_POSITION is skipped and the last known value is kept.
            int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (position != RecyclerView.NO_POSITION) {
                mActivatedPosition = position;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

    /**
     * Shows dialog with attention
     */
    private void showMessageNotAllowed() {
        Log.e(TAG_DEBUG, "showMessageNotAllowed");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.sorry));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.insufficient_rights_doctors_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close),
                        (dialog, id) -> dialog.cancel())
                .setPositiveButton(getString(R.string.buy),
                        (dialog, id) -> {
                            dialog.cancel();
                            // Opens the store page through the market scheme. When no app handles
                            // it, the ActivityNotFoundException branch opens the web page instead.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.quatetia.adtd.adtlab")));
                                Log.e("my_logs", "try google play");
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.quatetia.adtd.adtlab")));
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Add menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.doctors_list_menu, menu);
        // Search item and its SearchView
        MenuItem myActionMenuItem = menu.findItem( R.id.action_search);
        // The menu must define action_search with a SearchView as its action view; the listener
        // below captures both searchView and the menu item.
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Marks the coming empty-text event as part of the collapse rather than the user
                // clearing the field.
                needSearch = false;
                if (! searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                // Returning false leaves SearchView free to run its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text restores the full doctorList unless it followed a submit; any other
                // text filters with a lowercased query.
                if (newText.isEmpty()) {
                    if (needSearch) {
                        doctorsListRVAdapter.setDoctorsList(doctorList);
                    }
                    needSearch = true;
                } else {
                    findDoctors(newText.toLowerCase());
                }
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(! doctorList.isEmpty());
    }

    /**
     * Filtering an array of doctors
     * @param str string to search
     */
    private void findDoctors(String str) {
        List<Doctor> doctors = new ArrayList<>();
        for (Doctor d : doctorList) {
            // Matches a substring in name, patronymic or soname regardless of letter case, and all
            // three fields must be non-null. For example, the query "ov" keeps each doctor with
            // "ov", "Ov" or "OV" in any of those fields.
            if (d.name.toLowerCase().contains(str) ||
                    d.patronymic.toLowerCase().contains(str) ||
                    d.soname.toLowerCase().contains(str)) {
                doctors.add(d);
            }
        }

        // Only the adapter receives the filtered list; doctorList stays whole.
        doctorsListRVAdapter.setDoctorsList(doctors);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement in order to react to clicks on the list item.
     */
    public interface onDoctorItemClickListener {
        void onBtnAddDoctorClicked();
        /**
         * The image and two text views are passed along so the host can animate them into the next
         * screen.
         */
        void onDoctorClicked(Doctor doctor, ImageView imageView, TextView tvDoctorName, TextView tvDoctorPhone);
    }
}
