/*
 * Shows a month calendar with the selected day's orders below it, and reports day presses, date
 * changes and long clicks to the host activity through CalendarFragmentListener. Its setup comes
 * from arguments read in onCreateView and from setViewMode, which must be called before the view
 * is built. In dialog mode, OK and Cancel buttons are shown, and OK returns the last selected
 * time. When loading is enabled, each selection also asks the nested DetailsByDayListFragment to
 * load that day. The listener is the host activity while the fragment is attached and a do-nothing
 * instance otherwise, so the field is never null.
 */
package com.quatetia.adtd.adtlab.activity.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsByDayListFragment;
import com.quatetia.adtd.adtlab.appCore.customViews.calendarView.ADTDCalendarView;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.util.Calendar;
import java.util.Locale;

public class CalendarViewFragment extends Fragment {

    private static final String TAG_DEBUG = ".activity.calendar.fragment.CalendarViewFragment";

    /**
     * MODE_DIALOG is public so hosts can pass it to setViewMode; the default MODE_FRAGMENT hides
     * the button bar.
     */
    public static final int MODE_DIALOG = 0x01;
    private static final int MODE_FRAGMENT = 0x02;
    public static final String ARG_NEED_LOAD_ORDERS = "load_orders";
    public final static String ARG_NEED_LONG_CLICK = "need_long_click";

    private int mode = MODE_FRAGMENT;
    private Calendar calendar = Calendar.getInstance(Locale.getDefault());
    /**
     * Starts as the current time, is replaced by the "selected_date" argument, and then by each
     * press or date change; it is the value OK sends.
     */
    private long dateTimeMillisValue = calendar.getTimeInMillis();
    private boolean needLoadOrders = true;
    private boolean needLongClick = false;

    private ADTDCalendarView adtdCalendarView;
    private Button btnCancel;
    private Button btnOk;
    boolean isLaunchFromNotification = false;

    /**
     * Created together with this fragment, and the same instance is put back into the container on
     * every onStart.
     */
    DetailsByDayListFragment detailsListFragment = new DetailsByDayListFragment();
    private CalendarFragmentListener listener = systemDummyListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("my_logs","CalendarViewFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Argument defaults are today's time, loading on, long click off, and not from a
        // notification. Reading them here sets the fields before onActivityCreated uses them.
        if (getArguments() != null) {
            isLaunchFromNotification = getArguments().getBoolean("launchCalendarActivityFromNotification", false);
            dateTimeMillisValue = getArguments().getLong("selected_date", calendar.getTimeInMillis());
            needLoadOrders = getArguments().getBoolean(ARG_NEED_LOAD_ORDERS, true);
            needLongClick = getArguments().getBoolean(ARG_NEED_LONG_CLICK, false);
        }

        return inflater.inflate(R.layout.v2_month_view_calendar_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Log.d("my_logs","CalendarViewFragment onActivityCreated");

        if (getView() == null) return;

        adtdCalendarView = getView().findViewById(R.id.v2_month_view_calendar_fragment_calendar_view);
        // Long click is turned on only when the ARG_NEED_LONG_CLICK argument was true.
        if (needLongClick){
            adtdCalendarView.withLongClickListener();
        }
        adtdCalendarView.setDate(dateTimeMillisValue);
        adtdCalendarView.setADTDCalendarViewListener(new ADTDCalendarView.ADTDCalendarViewListener() {
            @Override
            public void onDayPress(long timeInMillis) {
                Log.d("my_logs", "CalendarViewFragment onDayPress");
                dateTimeMillisValue = timeInMillis;
                if (needLoadOrders){
                    detailsListFragment.loadData(timeInMillis);
                }
                listener.onSelectedDate(timeInMillis);
            }

            // Unlike onDayPress, a date change also moves this fragment's own calendar field;
            // otherwise that field only supplies the default time.
            @Override
            public void onDateChange(long timeInMillis){
                Log.d("my_logs", "CalendarViewFragment onDateChange");
                dateTimeMillisValue = timeInMillis;
                calendar.setTimeInMillis(timeInMillis);
                if (needLoadOrders){
                    detailsListFragment.loadData(timeInMillis);
                }
                listener.onSelectedDate(timeInMillis);

            }

            @Override
            public void onDayLongClick(long timeInMillis) {
                listener.onDayLongClicked(timeInMillis);
            }
        });

        LinearLayout modeDialogContainer = getView().findViewById(R.id.v2_month_view_calendar_fragment_modeDialog);
        btnCancel = getView().findViewById(R.id.v2_month_view_calendar_fragment_btnCancel);
        btnOk = getView().findViewById(R.id.v2_month_view_calendar_fragment_btnOk);
        // mode is read only here, so calling setViewMode after this point does not change the
        // button bar.
        if (mode == MODE_DIALOG){
            modeDialogContainer.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(view->{
                listener.onDialogBtnCancelPressed();
            });
            btnOk.setOnClickListener(view->{
                listener.onDialogBtnOkPressed(dateTimeMillisValue);
            });
        }else{
            modeDialogContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // Passes the notification flag on to the order list. The list is placed through the
        // activity's fragment manager into a container inside this fragment's layout, so that
        // layout must already exist when onStart runs.
        Bundle args = new Bundle();
        args.putBoolean("launchCalendarActivityFromNotification", isLaunchFromNotification);
        detailsListFragment.setArguments(args);

        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_month_view_calendar_fragment_container, detailsListFragment)
                .commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        // Throws at attach time if the host does not implement CalendarFragmentListener, rather
        // than failing on the first calendar event.
        if (!(activity instanceof CalendarFragmentListener)){
            throw new IllegalStateException("Activity must implement fragment's CalendarFragmentListener.");
        }
        listener = (CalendarFragmentListener)activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the callbacks so the calendar view and buttons no longer reach into this
        // fragment. Resetting listener to the dummy means any event arriving later goes nowhere.
        adtdCalendarView.setADTDCalendarViewListener(null);
        btnCancel.setOnClickListener(null);
        btnOk.setOnClickListener(null);
        listener = systemDummyListener;
    }

    private final static CalendarFragmentListener systemDummyListener = new CalendarFragmentListener() {
        @Override
        public void onSelectedDate(long selectedTimeMillis) {}

        @Override
        public void onDayLongClicked(long timeMillis) {}

        @Override
        public void onDialogBtnOkPressed(long selectedTimeMillis) {}

        @Override
        public void onDialogBtnCancelPressed() {}
    };

    /**
     * Both onDialogBtn methods fire only in MODE_DIALOG, because the buttons get click handlers
     * only in that mode.
     */
    public interface CalendarFragmentListener{
        void onSelectedDate(long selectedTimeMillis);

        void onDayLongClicked(long timeMillis);

        void onDialogBtnOkPressed(long selectedTimeMillis);
        void onDialogBtnCancelPressed();
    }

    public void setViewMode(int viewMode){
        mode = viewMode;
    }
}
