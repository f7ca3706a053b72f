/*
 * Shows the active prosthesis types of one kind in a vertical list and passes taps on an item up
 * to the host activity. A caller builds it through newInstance with the kind. onAttach then
 * requires the activity to implement onTypeProsthesisItemClickListener. onCreateView reads the
 * kind, sets up the RecyclerView over an empty shared list and starts an asynchronous load from
 * TypeProsthesisRepo. The repository callback refills that same list in place and refreshes the
 * adapter. The first visible row is saved and restored across recreation so the scroll position
 * survives.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data.TypesProsthesisListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.customViews.divider.VerticalSpaceItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;

import java.util.ArrayList;
import java.util.List;

public class TypesProsthesisListFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.typeProsthesis.fragment.TypesProsthesisListFragment";

    private static final String TAG = "TypesProsthesisListFrag";

    /**
     * Callback the host activity must implement to learn which type was tapped; onAttach throws
     * when it is missing.
     */
    public interface onTypeProsthesisItemClickListener {

        void onTypeProsthesisClicked(TypeProsthesis typeProsthesis);

    }

    /**
     * No-op listener used before attach and after detach, so a tap outside that window calls
     * nothing instead of reaching a detached activity.
     */
    private static onTypeProsthesisItemClickListener systemDummyListener = (TypeProsthesis typeProsthesis) -> {
    };

    private onTypeProsthesisItemClickListener listener = systemDummyListener;

    /**
     * String to remember the activated (selected) item position
     */
    private static final String STATE_ACTIVATED_POSITION = TAG_DEBUG + "_position";

    /**
     * Argument for the Kind of types prostheses.
     */
    private static final String ARG_KIND = "arg_kind";

    /**
     * The current activated item position.
     */
    private int mActivatedPosition;

    private ProgressBar progressBar;

    // data shown in the list
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();

    private TypesProsthesisListRVAdapter typesProsthesisListRVAdapter;

    private RecyclerView recyclerView;

    /**
     * Default kind, kept only when the fragment has no arguments bundle at all.
     */
    private String kind = "general";

    // Listener for item interaction
    private TypesProsthesisListRVAdapter.OnItemClickListener onItemClickListener = new TypesProsthesisListRVAdapter.OnItemClickListener() {

        @Override
        public void onItemClicked(TypeProsthesis typeProsthesis) {
            Log.d(TAG_DEBUG, "doctor_id=" + typeProsthesis._id + typeProsthesis.name);
            // Goes to the activity while attached, otherwise to the no-op listener.
            listener.onTypeProsthesisClicked(typeProsthesis);
        }

    };

    /**
     * Stores the kind in the arguments bundle, so it is still there when the system re-creates the
     * fragment through the empty constructor.
     */
    public static TypesProsthesisListFragment newInstance(String kind) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KIND, kind);
        TypesProsthesisListFragment fragment = new TypesProsthesisListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public TypesProsthesisListFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The kind must be read before loadDataList runs, because the repository query uses it.
        parseArguments();

        View root = inflater.inflate(R.layout.v2_types_prosthesis_list_fragment, container, false);

        progressBar = root.findViewById(R.id.progress_bar);
        recyclerView = root.findViewById(R.id.v2_typesProsthesis_list_fragment_rv);

        // The adapter must exist before the load starts so that fillList can refresh it. Until the
        // callback arrives, the empty list shows only the adapter's footer row.
        createRecyclerView();
        loadDataList();

        return root;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore the previously saved activated item position.
        if (getView() != null) {
            // On first creation no position was saved, so the list starts at the top (0).
            // Otherwise the index written by onSaveInstanceState is used.
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
                mActivatedPosition = savedInstanceState.getInt(STATE_ACTIVATED_POSITION);
            } else {
                mActivatedPosition = 0;
            }
            recyclerView.getLayoutManager().scrollToPosition(mActivatedPosition);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // Fails fast when the host cannot receive clicks, rather than dropping them silently.
        if (activity instanceof onTypeProsthesisItemClickListener) {
            listener = (onTypeProsthesisItemClickListener) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's OnTypeProsthesisItemClickListener.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Restoring the no-op listener keeps late clicks from reaching the detached activity.
        listener = systemDummyListener;
        recyclerView = null;
    }

    private void parseArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Replaces the default kind with the one passed to newInstance.
            kind = args.getString(ARG_KIND);
        }
    }

    private void createRecyclerView() {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        // creating empty list
        typesProsthesisListRVAdapter = new TypesProsthesisListRVAdapter(typeProsthesisList, getContext());
        recyclerView.setAdapter(typesProsthesisListRVAdapter);

        // OnItemClickListener
        typesProsthesisListRVAdapter.setItemClickListener(onItemClickListener);

        // create animator for RecyclerViews items
        DefaultItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);

    }

    private void fillList(List<? extends TypeProsthesis> updateList) {
        // Replaces the contents rather than the list object, so the adapter's reference stays
        // valid. An empty result leaves only the footer row.
        typeProsthesisList.clear();
        typeProsthesisList.addAll(updateList);
        // If no adapter exists yet, one is created over the refreshed list and attached.
        if (typesProsthesisListRVAdapter != null) {
            typesProsthesisListRVAdapter.notifyDataSetChanged();
        } else {
            typesProsthesisListRVAdapter = new TypesProsthesisListRVAdapter(typeProsthesisList, getContext());
            recyclerView.setAdapter(typesProsthesisListRVAdapter);
        }
    }

    public void updateData() {
        loadDataList();
    }

    private void loadDataList() {
        showProgressBar();
        // The repository answers through a callback, and the progress bar stays visible until that
        // callback runs.
        TypeProsthesisRepo.Companion.getInstance().getTypeProsthesisListActive(kind, (List<? extends TypeProsthesis> updateList) -> {
            // The result is dropped if the fragment was removed while the request was in flight,
            // since its views may no longer be usable.
            if (!isAdded()) {
                return;
            }
            fillList(updateList);
            hideProgressBar();
        });
    }

    private void hideProgressBar() {
        // View changes are skipped while the fragment is not attached; the same guard protects
        // showProgressBar.
        if (!isAdded()) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showProgressBar() {
        if (!isAdded()) {
            return;
        }
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the first visible row so recreation returns to it. When nothing is visible
        // (NO_POSITION), the last known position is kept instead.
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (first != RecyclerView.NO_POSITION) {
                mActivatedPosition = first;
            }
        }
        outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
    }

}
