/*
 * Hosts a CalendarViewFragment in dialog mode and serves as the listener for it, for the day's
 * order list and for the password dialog. Each launch intent, including one delivered to a running
 * instance through onNewIntent, is read for a start date, a load-orders flag and a
 * notification-launch flag, and a fresh calendar fragment is built from them. Confirming a date
 * returns it to the caller as a result, with year, month and day split out. Tapping an order opens
 * OrderDetailsActivity directly on a normal launch, but only after a password check when opened
 * from a notification; in that case back also finishes the activities below in the same affinity.
 */
package com.quatetia.adtd.adtlab.activity.calendar;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.fragment.CalendarViewFragment;
import com.quatetia.adtd.adtlab.activity.calendar.fragment.RequestPasswordDialogFragment;
import com.quatetia.adtd.adtlab.activity.details.OrderDetailsActivity;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailsByDayListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.Calendar;

public class CalendarActivity extends ADTD_Activity implements
        CalendarViewFragment.CalendarFragmentListener,
        DetailsByDayListFragment.onDetailItemClickListener,
        RequestPasswordDialogFragment.OnConfirmPasswordListener {

    /**
     * Set from each non-null intent in onIntentWork. It decides both how back behaves and whether
     * tapping a detail needs a password.
     */
    boolean isLaunchFromNotification = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_calendar_activity);
        onIntentWork(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSelectedDate(long selectedTimeMillis) { }

    @Override
    public void onDayLongClicked(long timeMillis) { }

    @Override
    public void onDialogBtnOkPressed(long selectedTimeMillis) {

        // The result carries the raw millis under "date" plus split fields. Calendar.MONTH is
        // zero-based, so a day in January comes back as month 0, while day of month stays
        // one-based.
        final Intent intent = new Intent();
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTimeMillis);
        Log.e("my_logs", "onDialogBtnOkPressed = " + selectedTimeMillis);
        intent.putExtra("date", selectedTimeMillis);
        intent.putExtra("year", calendar.get(Calendar.YEAR));
        intent.putExtra("month", calendar.get(Calendar.MONTH));
        intent.putExtra("day", calendar.get(Calendar.DAY_OF_MONTH));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDialogBtnCancelPressed() {
        finish();
    }

    /**
     * super runs first and finishes this activity. For a notification launch, finishAffinity then
     * also finishes the activities beneath it in the same affinity, so back does not land on
     * earlier screens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isLaunchFromNotification){
            clearStack();
        }
    }

    private void clearStack() {
        // finishAffinity exists only from API level 16 (JELLY_BEAN); on older devices back just
        // finishes this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
    }

    @Override
    public void onDetailClicked(Detail detail) {
        if (isLaunchFromNotification) {
            // this case (when activity has been launched from notification) shows RequestPasswordDialogFragment for forwarding to the OrderDetailsActivity
            RequestPasswordDialogFragment.newInstance(detail).show(getSupportFragmentManager(), "RequestPasswordDialogFragment");
        }else{
            // this case (when activity hasn't been launched from notification) launches OrderDetailsActivity immediately
            Intent intent = new Intent(this, OrderDetailsActivity.class);
            intent.putExtra("detail_data", detail);
            startActivity(intent);
        }

    }

    /**
     * Called by the password dialog only after its check passes. Besides the detail, it forwards
     * the technician id selected in that dialog.
     */
    @Override
    public void onConfirmPasswordInteraction(Detail detail, String technicianId) {
        Log.d("my_logs","onChangePasswordButtonPressed detail = " + detail);
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtra("detail_data", detail);
        intent.putExtra("current_technician_id", technicianId);
        startActivity(intent);
    }

    /**
     * A running instance gets later intents here, and they are handled exactly like the first one:
     * the calendar fragment is replaced with one built from the new extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("my_logs","onNewIntent intent= " + intent);
        onIntentWork(intent);
    }

    /**
     * Defaults used when an extra is missing are the current time, loading on, and not from a
     * notification. A null intent leaves isLaunchFromNotification at its previous value instead of
     * resetting it.
     */
    private void onIntentWork(Intent intent){
        Log.d("my_logs","intent = " + intent);
        long defaultTimeMillis = Calendar.getInstance().getTimeInMillis();
        boolean loadOrders = true;

        if (intent != null) {
            isLaunchFromNotification = intent.getBooleanExtra("launchCalendarActivityFromNotification", false);
            defaultTimeMillis = intent.getLongExtra("selected_date", defaultTimeMillis);
            loadOrders = intent.getBooleanExtra(CalendarViewFragment.ARG_NEED_LOAD_ORDERS, true);
            Log.d("my_logs","isLaunchFromNotification = " + isLaunchFromNotification);
        }

        Log.d("my_logs","isLaunchFromNotification = " + isLaunchFromNotification);
        final Bundle args = new Bundle();
        args.putBoolean("launchCalendarActivityFromNotification", isLaunchFromNotification);
        args.putLong("selected_date", defaultTimeMillis);
        args.putBoolean(CalendarViewFragment.ARG_NEED_LOAD_ORDERS, loadOrders);

        // A new fragment is created and swapped in for every intent, so the date and flags always
        // come from the latest intent. setViewMode is called before the commit because the
        // fragment reads its mode only in onActivityCreated.
        final CalendarViewFragment calendarViewFragment = new CalendarViewFragment();
        calendarViewFragment.setArguments(args);
        calendarViewFragment.setViewMode(CalendarViewFragment.MODE_DIALOG);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_calendar_activity_fragmentContainer, calendarViewFragment)
                .commit();
    }
}
