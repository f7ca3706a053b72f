/*
 * Shows the active casts in a vertical RecyclerView, loaded from CastRepo, and passes taps, call
 * requests and add-button presses to the hosting activity. The host must implement
 * onCastItemClickListener. It is bound in onAttach and replaced by a listener that does nothing in
 * onDetach, so callbacks that arrive after detach are ignored. onCreateView builds the list and
 * adapter before loadData runs, and each load refills the one castList the adapter reads from. The
 * first visible row is saved in onSaveInstanceState and scrolled back to in onActivityCreated.
 */
package com.quatetia.adtd.adtlab.activity.casts.fragment;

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
import com.quatetia.adtd.adtlab.activity.casts.CastsListActivity;
import com.quatetia.adtd.adtlab.activity.casts.fragment.data.CastsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo;

import java.util.ArrayList;
import java.util.List;

public class CastsListFragment extends Fragment {

    /**
     * The serialization (saved instance state) Bundle key representing the
     * activated item position.
     */
    private static final String STATE_ACTIVATED_POSITION = ".activity.v2.casts.fragment.CastsListFragment_position";
    private static final String TAG_DEBUG = ".activity.v2.casts.fragment.CastsListFragment";

    /**
     * The current activated item position.
     */
    private int mActivatedPosition;

    private ProgressBar progressLoading;

    /**
     * The adapter holds this same instance by reference. It is cleared and refilled in place,
     * never reassigned, so the adapter always reads the current data.
     */
    private List<Cast> castList = new ArrayList<>();
    private CastsListRVAdapter castsListRVAdapter;
    private RecyclerView recyclerView;
    /**
     * Routes adapter events. A card tap goes to the host listener. A call tap opens the host's
     * confirm dialog, or shows a toast on devices without telephony.
     */
    private CastsListRVAdapter.OnItemClickListener onItemClickListener = new CastsListRVAdapter.OnItemClickListener() {

        @Override
        public void onItemClicked(Cast cast) {
            Log.d(TAG_DEBUG, "doctor_id=" + cast._id + cast.soname);
            // After onDetach this is the listener that does nothing, so a tap handled then has no
            // effect.
            listener.onCastClicked(cast);
        }

        @Override
        public void onCastCalled(String phone) {
            if (AppDTLab.Companion.hasTelephony()) {
                ((CastsListActivity) getActivity()).showConfirmCallDialog(phone);
            } else {
                Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(),
                        AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device),
                        Toast.LENGTH_LONG).show();
            }

        }
    };

    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private onCastItemClickListener listener = systemDummyListener;

    /**
     * Static listener whose methods do nothing, used before onAttach and after onDetach so
     * listener is never null.
     */
    private static onCastItemClickListener systemDummyListener = new onCastItemClickListener() {

        @Override
        public void onCastClicked(Cast cast) {
        }

        @Override
        public void onBtnAddCastClicked() {
        }
    };

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface onCastItemClickListener {
        void onCastClicked(Cast cast);

        void onBtnAddCastClicked();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CastsListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Инфлейтим item содержащий список
        View view = inflater.inflate(R.layout.v2_casts_list_fragment, container, false);
        progressLoading = (ProgressBar) view.findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        recyclerView = (RecyclerView) view.findViewById(R.id.v2_casts_list_fragment_rv);
        // setupList runs before loadData, so the adapter already exists when the first repository
        // results arrive.
        setupList();

        final FloatingActionButton fabAdd = (FloatingActionButton) view.findViewById(R.id.v2_casts_list_fragment_add);
        // The lambda reads listener at click time, so it always reaches the currently attached
        // host.
        fabAdd.setOnClickListener(v -> listener.onBtnAddCastClicked());

        loadData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Задаем состояние активации выделенного элемента списка
        if (getView() != null) {
            // Restore the previously serialized activated item position.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                // For example, a saved value of 7 makes the scroll below bring row 7 to the top.
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                // First creation, or no saved position: start at the top.
                mActivatedPosition = 0;
            }

            // onActivityCreated runs after onCreateView, so the LinearLayoutManager set in
            // setupList is already present here.
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Activities containing this fragment must implement its callbacks
        if (getActivity() instanceof onCastItemClickListener) {
            listener = (onCastItemClickListener) getActivity();
        } else {
            throw new IllegalStateException(
                    "Activity must implement fragment's onCastItemClickListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the active callbacks interface to the dummy implementation.
        listener = systemDummyListener;
    }

    /**
     * Setup recycler list
     */
    private void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Decorations accumulate on a RecyclerView. This is added once per view because setupList
        // runs once per onCreateView.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        createListAdapter();
        recyclerView.setAdapter(castsListRVAdapter);

        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(defaultItemAnimator);
    }

    private void createListAdapter() {
        // The adapter keeps a reference to castList. Later changes to that list appear once
        // notifyDataSetChanged is called.
        castsListRVAdapter = new CastsListRVAdapter(castList);
        castsListRVAdapter.setItemClickListener(onItemClickListener);
    }

    /**
     * Public entry the host can call to reload the list; it runs the same path as the first load.
     */
    public void updateData() {
        loadData();
    }

    private void loadData() {
        // The spinner stays visible until the repository callback runs while the fragment is still
        // added.
        showProgressBar();


        CastRepo.Companion.getInstance().getActiveCasts((casts) -> {
            // Results that arrive after the fragment is removed are dropped, and no view is
            // touched.
            if (isAdded()) {
                fillList(casts);
                hideProgressBar();
            }
        });
    }

    /**
     * Replaces the contents of the shared list. An empty result empties the list, and the adapter
     * then shows no rows.
     */
    private void fillList(List<? extends Cast> castList) {
        this.castList.clear();
        // The elements are copied into the list the adapter shares.
        this.castList.addAll(castList);
        // The adapter is normally created in setupList; the else branch builds and attaches one if
        // it is still null.
        if (castsListRVAdapter != null) {
            castsListRVAdapter.notifyDataSetChanged();
        } else {
            createListAdapter();
            recyclerView.setAdapter(castsListRVAdapter);
        }
    }

    private void hideProgressBar() {
        // The isAdded guard lets this be called from async callbacks without touching a detached
        // fragment's view.
        if (isAdded()) {
            if (progressLoading != null) {
                progressLoading.setVisibility(View.GONE);
            }
        }
    }

    private void showProgressBar() {
        if (isAdded()) {
            if (progressLoading != null) {
                progressLoading.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // findFirstVisibleItemPosition returns NO_POSITION when no row is laid out, for
            // example when the list is empty.
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            // In that case the earlier position is kept. If row 12 was first before the list
            // emptied, 12 is still saved.
            if (first != RecyclerView.NO_POSITION) {
                mActivatedPosition = first;
            }
        }
        // Serialize and persist the activated item position.
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }
}
