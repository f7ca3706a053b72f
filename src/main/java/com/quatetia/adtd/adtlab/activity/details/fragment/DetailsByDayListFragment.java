/*
 * Lists the orders and notes for one day and forwards clicks to the hosting activity. loadData
 * asks the orders repository for the day, then the notes repository, and joins the two results.
 * updateDataList then copies the joined result into listItems and passes it to the adapter. The
 * hosting activity must handle detail clicks, while note clicks are forwarded only if the activity
 * also implements the notes listener. A launch-from-notification flag read from the arguments is
 * passed along with the orders query.
 */
package com.quatetia.adtd.adtlab.activity.details.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DetailsByDayListRVAdapter;
import com.quatetia.adtd.adtlab.activity.notes.NotesListFragment;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.decorators.model.MainOrdersItemDecoration;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.NoteItem;
import com.quatetia.adtd.adtlab.appCore.repositories.note.NoteRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the
 * {@link onDetailItemClickListener} interface.
 */
public class DetailsByDayListFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.details.fragment.DetailsByDayListFragment";

    private RecyclerView recyclerView;

    private DetailsByDayListRVAdapter detailsListRVAdapter;

    private List<ListItem> listItems = new ArrayList<>();

    /**
     * Defaults to the current time. loadData overwrites it, so recreating the view reloads the
     * last chosen day.
     */
    private long selectedDate = System.currentTimeMillis();
    /**
     * Read from the arguments in onCreateView and sent with every orders request.
     */
    private boolean isLaunchFromNotification = false;

    private static onDetailItemClickListener systemDummyListener = (model) -> {
            // do nothing
        };
    /**
     * Forwards a detail to the required listener, and a note to the notes listener only when one
     * is set.
     */
    private DetailsByDayListRVAdapter.OnItemClickListener onItemClickListener = new DetailsByDayListRVAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Detail detail) {
            Log.d(TAG_DEBUG,"detail=" + detail._id + detail.endPrice);
            listener.onDetailClicked(detail);
        }

        @Override
        public void onItemClicked(NoteItem noteItem) {
            if(notesListener != null){
                notesListener.onNoteItemClicked(noteItem.getNoteModel());
            }
        }
    };
    private onDetailItemClickListener listener = systemDummyListener;
    /**
     * This stays null unless the activity implements the notes interface, and every use checks for
     * null.
     */
    private NotesListFragment.OnNoteItemClickListener notesListener = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DetailsByDayListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(getArguments() != null){
            // When the argument is absent, the flag is false.
            isLaunchFromNotification = getArguments().getBoolean("launchCalendarActivityFromNotification", false);
        }
        Log.e(TAG_DEBUG, "!!!!" + listItems.size());
        return inflater.inflate(R.layout.v2_details_by_day_list_fragment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getView() != null) {

            recyclerView = getView().findViewById(R.id.v2_details_by_day_list_fragment_rv);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setHasFixedSize(true);

            detailsListRVAdapter = new DetailsByDayListRVAdapter(listItems);
            recyclerView.setAdapter(detailsListRVAdapter);
            // The decoration is given the adapter as well as the divider drawable.
            recyclerView.addItemDecoration(new MainOrdersItemDecoration(detailsListRVAdapter, AppDTLab.Companion.getContext().getResources().getDrawable(R.drawable.abc_list_divider_mtrl_alpha_gray)));

            // The listener is read at click time, so the no-op set in onDetach takes effect
            // without rebinding.
            detailsListRVAdapter.setOrderClickListener(detail -> listener.onDetailClicked(detail));

            detailsListRVAdapter.setNoteClickListener(note -> {
                if (notesListener != null) {
                    notesListener.onNoteItemClicked(note);
                }
            });

            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            recyclerView.setItemAnimator(itemAnimator);

            // Data loads only once the adapter exists, because updateDataList uses it.
            loadData(selectedDate);
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // The detail listener is required: attaching to any other activity throws an
        // IllegalStateException.
        if (getActivity() instanceof onDetailItemClickListener) {
            listener = (onDetailItemClickListener) getActivity();
        } else {
            throw new IllegalStateException("Activity must implement fragment's onDetailItemClickListener.");
        }
        // The notes listener is optional and is simply left null when the activity does not
        // provide it.
        if(getActivity() instanceof NotesListFragment.OnNoteItemClickListener){
            notesListener = (NotesListFragment.OnNoteItemClickListener) getActivity();
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        listener = systemDummyListener;
        recyclerView = null;
    }

    /**
     * This may only be called after onActivityCreated has created the adapter. The items are
     * copied into the fragment's own list, and the list that was passed in goes to the adapter.
     */
    public void updateDataList(List<ListItem> listItems){
        this.listItems.clear();
        this.listItems.addAll(listItems);
        detailsListRVAdapter.updateOrdersList(listItems);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void loadData(long date) {
        selectedDate = date;
        // Notes are requested only after the orders arrive, and only while the fragment is added.
        // They are appended to the orders list, so orders come first and notes follow in the shown
        // list.
        OrdersRepo.Companion.getInstance().getOrdersByDay(selectedDate, isLaunchFromNotification, listItemsArrayList -> {
            if(isAdded()) {
                NoteRepo.Companion.getInstance().getNoteItemsByDay(selectedDate, noteItems -> {
                    listItemsArrayList.addAll(noteItems);
                    updateDataList(listItemsArrayList);
                });
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface onDetailItemClickListener {
        void onDetailClicked(Detail detail);
    }
}
