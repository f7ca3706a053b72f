/*
 * Lets the user start a nearby-connection sync by hand and shows its progress as a status text, a
 * progress bar and a percentage. A button tap registers the activity with the default EventBus and
 * asks the NearbySync singleton to start. The sync then reports its stages as SyncEvents on the
 * main thread to onStateChange, which updates the shared counters increment, progressStatus and
 * deliveredElCount and the views. onStop unregisters from the bus, and onStart registers again
 * only if the activity was listening when it stopped. A wait dialog covers the time until a device
 * connects and offers to try later or to hide the screen.
 */
package com.quatetia.adtd.adtlab.activity.synchronization;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync;
import com.quatetia.adtd.adtlab.appCore.utils.NeedSyncChecker;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Экран ручного запуска синхронизации через Nearby с отображением прогресса.
 */

public class TrySyncActivity extends ADTD_Activity {
    private TextView mStatusView;

    private ProgressBar progressBar;
    private TextView progressBarPercent;

    private AppCompatButton btnTryViaWiFi;
    private AppCompatButton btnTryViaGSM;

    public ProgressDialog         progressDialogWait;
    public AlertDialog            dialogNotConnected;

    public static final String TAG = "TrySyncActivity";

    /**
     * Progress state for one sync: increment is the step added per delivered element,
     * progressStatus is the percentage shown, and deliveredElCount counts delivered elements.
     * These fields are never reset, so one activity instance tracks only one sync.
     */
    int increment = 0;
    int progressStatus = 0;
    int deliveredElCount = 0;

    private boolean isReceiverRegistered = false;
    /**
     * Set in onStop and read in onStart, so listening resumes only when it was active before the
     * screen was hidden.
     */
    private boolean resubscribeOnStart = false;
    /**
     * Assigned from NearbySync.getInstance when a sync is started and set to null when no paired
     * device is found; getNeedSyncElementCount reads it, so progress counting needs it to be set.
     */
    private NearbySync  nearbySync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_wifi);
        // setting toolbar for Activity
        Toolbar toolbar = findViewById(R.id.try_sync_activity_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        mStatusView = findViewById(R.id.try_sync_activity_message);
        progressBar = findViewById(R.id.try_sync_activity_progressBar);
        progressBarPercent = findViewById(R.id.try_sync_activity_progressBar_percent);

        btnTryViaWiFi = findViewById(R.id.try_sync_activity_btn_try_via_wifi);
        btnTryViaGSM = findViewById(R.id.try_sync_activity_btn_try_via_gsm);

        btnTryViaWiFi.setOnClickListener(view -> {
            try {
                // EventBus throws EventBusException if this object is already registered, so a
                // second tap only prints the stack trace and still calls startSyncViaNearby.
                EventBus.getDefault().register(this);
            } catch (EventBusException exception) {
                exception.printStackTrace();
            }
            startSyncViaNearby();
        });

        mStatusView.setText(getString(R.string.click_button_to_start));
        // The WiFi button is only made visible here when nearby sync is enabled in preferences;
        // otherwise it keeps the visibility set by the layout.
        if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext())) {
            btnTryViaWiFi.setVisibility(View.VISIBLE);
        }

        // When nothing needs syncing, the screen starts in the completed state, with progress at
        // 100% and both buttons disabled.
        if (!NeedSyncChecker.needSync()) showSyncCompleted();
        isScreenWhereNotNeedSyncDialog = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is restored only when onStop found the activity registered, so a sync that
        // was never started does not subscribe the screen.
        if (resubscribeOnStart && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        resubscribeOnStart = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregisters on every stop, so events from a sync that is still running are no longer
        // shown once the screen is hidden. Listening resumes in onStart if it was active here.
        resubscribeOnStart = EventBus.getDefault().isRegistered(this);
        // Unregistering afterwards ensures no event handler touches views while the activity is
        // stopped.
        EventBus.getDefault().unregister(this);

        // Flag and unregister stay paired, so unregisterReceiver runs only while the flag says the
        // receiver is registered.
        if (isReceiverRegistered) {
            Log.d(TAG, "unregisterReceiver(receiver);");
            isReceiverRegistered = false;
            unregisterReceiver(receiver);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * There are three outcomes: a pending connection request gives only a toast; a successful
     * startSync opens the wait dialog; a false result from startSync means a sync is already
     * running, and the user gets a toast saying so.
     */
    private void startSyncViaNearby() {
       nearbySync = NearbySync.getInstance();
       if (nearbySync.isConnectionRequestSent()) {
           makeToast(R.string.connection_request_sent_message);
       } else if(nearbySync.startSync()) {
           showProgressWaitConnection();
       } else {
           makeToast(R.string.sync_in_progress);
       }
    }

    /**
     * обработчик основных событий в процессах синхронизации
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(SyncEvent event) {
        Log.d(TAG, "onStateChange(SyncEvent event)" + event.getEventCode());
        // Event codes not listed here are ignored.
        switch (event.getEventCode()) {
            case ConstantsValues.SYNC_ELEMENT_LOADED:
                // Only recomputes the step size for later deliveries; the bar itself does not
                // move.
                increment = countIncrement();
                break;
            case 101:
                // доставлен очередной элемент; после последнего синхронизация завершена
                progressStatus += increment;
                progressBar.setProgress(progressStatus);
                progressBarPercent.setText(progressStatus + "%");
                String waitSyncResponse = getString(R.string.wait_synch);
                deliveredElCount += 1;
                showChanges(waitSyncResponse);
                // Completion is checked only in this branch; ELEMENT_DELIVERED updates progress
                // but never calls showSyncCompleted.
                if (deliveredElCount >= getNeedSyncElementCount()) {
                    showSyncCompleted();
                }
                break;
            case ConstantsValues.ELEMENT_DELIVERED:
                // Recomputes the step before adding it, so each delivery adds a share of what is
                // left. With 4 elements and 0%, the step is 100 / 5 = 20, giving 20%; the next
                // delivery then adds 80 / 5 = 16, giving 36%.
                increment = countIncrement();
                progressStatus += increment;
                progressBar.setProgress(progressStatus);
                progressBarPercent.setText(progressStatus + "%");
                String waitSyncResponse1 = getString(R.string.wait_synch);
                deliveredElCount += 1;
                showChanges(waitSyncResponse1);
                break;
            // Connection means the wait dialog is no longer needed; both buttons are locked and
            // the bar is shown at the current progressStatus on a 0 to 100 scale.
            case ConstantsValues.DEVICE_CONNECTED:
                cancelDialogs();
                String connected = getString(R.string.connected);
                showChanges(connected);
                btnTryViaWiFi.setEnabled(false);
                btnTryViaGSM.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                progressBar.setProgress(progressStatus);
                progressBarPercent.setVisibility(View.VISIBLE);
                progressBarPercent.setText(progressStatus + "%");
                break;
            case ConstantsValues.PAIRED_DEVICE_NOT_FOUND:
                // Stops listening and clears nearbySync, so another tap on the WiFi button, made
                // visible here, must register again and fetch the singleton again.
                EventBus.getDefault().unregister(this);
                String discoveryFailed = getString(R.string.paired_device_not_found);
                Log.e(TAG, "ConstantsValues.DISCOVERY_FAILED");
                btnTryViaWiFi.setVisibility(View.VISIBLE);
                cancelDialogs();
                Toast.makeText(this, discoveryFailed, Toast.LENGTH_LONG).show();
                showChanges(discoveryFailed);
                nearbySync = null;
                break;
            case ConstantsValues.All_ELEMENTS_DELIVERED:
                // Clears the preference that asks for a sync message, since all data has been
                // delivered.
                SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
                EventBus.getDefault().unregister(this);
                showSyncCompleted();
                break;
        }
    }

    private int countIncrement() {
        // The division is between ints, so it truncates before Math.round sees the value. With 2
        // elements at 0%, 100 / 3 gives 33. Adding 1 to the count keeps the divisor at least 1
        // when the count is 0, and it stops the steps from reaching 100 by themselves; only
        // showSyncCompleted fills the bar.
        return Math.round((100 - progressStatus) / (getNeedSyncElementCount() + 1));
    }

    private int getNeedSyncElementCount() {
        return nearbySync.getNeedSyncElementCount();
    }

    private void showChanges(String state) {
        mStatusView.setText(state);
    }

    /**
     * On any broadcast it delivers, the receiver closes the open dialogs and shows the
     * has_wifi_connection text.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"hasWiFiConnection onReceive");
            cancelDialogs();
            TrySyncActivity.this.mStatusView.setText(getString(R.string.has_wifi_connection));

        }
    };

    /**
     * Fills the bar to its max and shows the success text both in the status view and as a long
     * toast. Both buttons are disabled so the same screen cannot start another sync.
     */
    private void showSyncCompleted() {
        Log.d(TAG, "showSyncCompleted()");
        final String success_message = getString(R.string.Sync_success);
        showChanges(success_message);
        Toast.makeText(this, success_message, Toast.LENGTH_LONG).show();
        progressBar.setProgress(progressBar.getMax());

        progressBar.setVisibility(View.VISIBLE);
        progressBarPercent.setVisibility(View.VISIBLE);
        progressBarPercent.setText("100%");
        btnTryViaWiFi.setEnabled(false);
        btnTryViaGSM.setEnabled(false);
    }

    @Override
    public void showProgressWaitConnection(){
        // Closing existing dialogs first means at most one of this screen's dialogs is showing at
        // a time.
        cancelDialogs();
        progressDialogWait = new ProgressDialog(this);
        progressDialogWait.setTitle(getString(R.string.progress_bar_wait_title));

        progressDialogWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWait.setCancelable(false);
        // Try later asks NearbySync to postpone. If tryLater returns true, a sync-in-progress
        // toast is shown; if it returns false, the screen stops listening for events.
        progressDialogWait.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.try_later), (dialog, which) -> {
            dialog.dismiss();
            if (nearbySync != null) {
                if (nearbySync.tryLater()) {
                    makeToast(AppDTLab.Companion.getContext().getString(R.string.sync_in_progress));
                } else {
                    EventBus.getDefault().unregister(TrySyncActivity.this);
                }
            }
        });
        // Hide closes the screen but leaves the sync running; onStop then unregisters the activity
        // from the bus.
        progressDialogWait.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.hide), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        progressDialogWait.show();
    }

    @Override
    public void cancelDialogs(){
        Log.d(TAG,"cancelDialogs()");
        // Each dialog is dismissed only if it exists and is showing, so this method can be called
        // at any time, even before any dialog has been created.
        if(dialogNotConnected!=null && dialogNotConnected.isShowing()){
            dialogNotConnected.dismiss();
        }
        if(progressDialogWait!=null && progressDialogWait.isShowing()){
            progressDialogWait.dismiss();
        }
    }

}
