/*
 * Lets the user send this device's database to a nearby peer, or receive one and apply it locally.
 * Buttons start the transfer, or first start advertising through a server object when nearby sync
 * is off in preferences. Progress comes back as SyncEvent messages on the EventBus, which
 * onStateChange turns into button states, dialogs and toasts. The isDBDelivered flag ties each
 * send to its outcome, and receivedDBPath keeps the received path until the user confirms applying
 * it through BackupData, whose import callbacks show progress and then close the screen.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.send_db;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnection;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionServer;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnBackupListener so the BackupData created in onCreate reports import start and
 * finish back to this activity.
 */
public class SendDBActivity extends ADTD_Activity implements BackupData.OnBackupListener {

    public static final String TAG = "SendDBActivity";
    /**
     * Request code handed to the Play services error dialog, so its outcome returns through
     * onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;

    Button btnAdvertising;
    Button btnSendDb;
    Button btnApplyDb;
    LinearLayout ll_done;

    /**
     * Set false when a send starts and true on the first DB_DELIVERED. While it is false, an
     * All_ELEMENTS_DELIVERED event counts as a lost connection; once it is true, repeated delivery
     * events are ignored.
     */
    private boolean isDBDelivered = false;
    private ProgressDialog progressBar;
    /**
     * Filled from the DB_RECEIVED event's message and passed as-is to importData when the user
     * confirms applying.
     */
    private String receivedDBPath = "";

    BackupData backupData;

    /**
     * Read once in onCreate. False means this screen builds and owns an advertising server, which
     * onStop tears down; true means it only sends.
     */
    private boolean isWifiSyncEnabled;

    /**
     * Created only by the advertise button, so it stays null in sync-enabled mode, hence the null
     * check in onStop.
     */
    NearbyConnection connectionServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_db);
        Toolbar toolbar =  findViewById(R.id.activity_send_db_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        btnAdvertising = findViewById(R.id.button_start_advertising);
        btnSendDb = findViewById(R.id.button_send_db);
        btnApplyDb = findViewById(R.id.in);
        ll_done = findViewById(R.id.ll_done);

        // Both buttons stay disabled until jobAfterGrantedCoarseLocationPermission enables them.
        btnAdvertising.setEnabled(false);
        btnSendDb.setEnabled(false);

        btnSendDb.setOnClickListener(v -> {

            NearbySync nearbySync = NearbySync.getInstance();

            // A pending connection request blocks a second start; the user only gets a toast.
            if(nearbySync.isConnectionRequestSent()) {
                makeToast(R.string.connection_request_sent_message);
                return;
            }

            // sync type 25: send the database
            boolean startedSuccessfully = nearbySync.withTypeSync(ConstantsValues.TYPE_SYNC_FULL_DB).startSync();

            // The flag is reset only for a sync that really started, so later events are matched
            // to this send. The button stays disabled until a lost, not-found or delivered event
            // re-enables it.
            if (startedSuccessfully) {
                isDBDelivered = false;
                btnSendDb.setEnabled(false);
            } else {
                makeToast(R.string.nearby_already_in_progress);
            }
        });

        btnApplyDb.setOnClickListener(v -> {
            // Applying is offered only while the send button is visible, which holds in
            // sync-enabled mode or after advertising has started.
            if (btnSendDb.getVisibility() == View.VISIBLE) {
                showConfirmToApplyDB();
            }
        });

        isWifiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());

        if (!isWifiSyncEnabled) {

            btnAdvertising.setVisibility(View.VISIBLE);

            btnAdvertising.setOnClickListener(v -> {
                // Disabled before the server is built so a second tap cannot create another one;
                // NEARBY_ADVERTISING_FAILED re-enables it.
                btnAdvertising.setEnabled(false);
                connectionServer = new NearbyConnectionServer();
            });

        } else {
            btnSendDb.setVisibility(View.VISIBLE);
        }

        backupData = new BackupData(this, 2);
        backupData.setOnBackupListener(this);

        isScreenWhereNotNeedSyncDialog = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so sync events reach this screen only
        // between those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        Context context = AppDTLab.Companion.getContext();

        int result = googleAPI.isGooglePlayServicesAvailable(context);

        // getErrorDialog may return null; then nothing is shown and the activity stays open. If
        // its dialog is shown, cancelling it finishes the activity. The location dialog runs only
        // when Play services report SUCCESS, and it runs on every resume.
        if (result != ConnectionResult.SUCCESS) {
            Dialog dialog = googleAPI.getErrorDialog(this, result,
                PLAY_SERVICES_RESOLUTION_REQUEST, dialog1 -> finish());
            if (dialog != null) {
                dialog.show();
            }
        } else {
            showConfirmLocationDialog();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            Log.e(TAG, "RESULT CODE = " + resultCode);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // disconnect\stop if wifi not enabled
        if(!isWifiSyncEnabled) {
            if (connectionServer != null && connectionServer.isAdvertising()) {
                connectionServer.disconnectFromAllEndpoints();
                connectionServer.stopAllEndpoints();
                connectionServer.stopAdvertising();
            }
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Delivered on the main thread, so the handler changes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(SyncEvent event) {

        Log.d(TAG, "onStateChange(SyncEvent event) =" + event.getEventCode());

        switch (event.getEventCode()) {
            case ConstantsValues.All_ELEMENTS_DELIVERED: // connection lost
                // Counts as a lost connection only before delivery is confirmed. After
                // DB_DELIVERED the same event changes nothing.
                if (!isDBDelivered) {
                    btnSendDb.setEnabled(true);
                    cancelDialogs();
                    Toast.makeText(getApplicationContext(), R.string.connection_was_lost, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case ConstantsValues.NEARBY_ADVERTISING_STARTED: // advertising started
                // only if wifi not enabled!
                if (!isWifiSyncEnabled) {
                    Toast.makeText(getApplicationContext(), R.string.advertising_started, Toast.LENGTH_LONG)
                            .show();
                }
                // The send button appears on every advertising start. The toast is shown only when
                // this screen owns the server.
                btnSendDb.setVisibility(View.VISIBLE);
                break;
            case ConstantsValues.NEARBY_ADVERTISING_FAILED: // advertising failed
                btnAdvertising.setEnabled(true);
                break;
            case ConstantsValues.DISCOVERY_STARTED: // discovering started
                ll_done.setVisibility(View.GONE);
                // showProgressWaitConnection cancels other dialogs before opening its own wait
                // dialog.
                showProgressWaitConnection();
                break;
            case ConstantsValues.DEVICE_CONNECTED: // paired device found
                ll_done.setVisibility(View.GONE);
                // Only an already open wait dialog gets its text updated, so this event alone may
                // change nothing visible except hiding ll_done.
                changeProgressDialogMessage();
                break;
            case ConstantsValues.PAIRED_DEVICE_NOT_FOUND: // paired device not found
                Log.e(TAG, "ConstantsValues.PAIRED_DEVICE_NOT_FOUND !!!!!!!!!!!!!!!!!!!!!!!!!!!");
                // progressBar is the import dialog, which may not exist yet, hence the null check.
                if (progressBar != null)
                    progressBar.dismiss();
                btnSendDb.setEnabled(true);
                cancelDialogs();
                Toast.makeText(getApplicationContext(), R.string.none_found, Toast.LENGTH_LONG).show();
                break;
            case ConstantsValues.DB_DELIVERED: // database delivered
                // The guard makes the success toast appear once per send, even if the event
                // repeats.
                if(!isDBDelivered) {
                    isDBDelivered = true;
                    btnSendDb.setEnabled(true);
                    cancelDialogs();
                    Toast.makeText(getApplicationContext(), R.string.db_delivered, Toast.LENGTH_LONG)
                            .show();
                }
                break;
            case ConstantsValues.DB_RECEIVED: // database received
                // The event's message carries the received database path, kept for
                // showConfirmToApplyDB.
                receivedDBPath = event.getMessage();
                cancelDialogs();
                // Reveals the apply controls. DISCOVERY_STARTED and DEVICE_CONNECTED hide them
                // again.
                ll_done.setVisibility(View.VISIBLE);
                Toast.makeText(getApplicationContext(), R.string.db_received, Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
        }

    }

    @Override
    public void jobAfterGrantedCoarseLocationPermission() {
        btnSendDb.setEnabled(true);
        btnAdvertising.setEnabled(true);
    }

    @Override
    public void onStartImport() {
        // A new non-cancelable dialog is made for each import, so the user cannot leave
        // mid-import. onFinishImport dismisses it.
        progressBar = new ProgressDialog(this);
        progressBar.setTitle(AppDTLab.Companion.getContext().getString(R.string.progress_bar_applying_db_title));
        progressBar.setMessage(AppDTLab.Companion.getContext().getString(R.string.progress_bar_applying_db_message));
        progressBar.setCancelable(false);
        progressBar.show();
    }

    @Override
    public void onFinishImport(String message) {
        // A null message means success. Any non-null message shows the generic import_error text,
        // not the message itself, and the activity finishes either way.
        String text = AppDTLab.Companion.getContext().getResources().getString(R.string.import_error);

        if (message == null)
            text = AppDTLab.Companion.getContext().getResources().getString(R.string.import_success);

        if (progressBar != null)
            progressBar.dismiss();
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();

        finish();
    }

    @Override
    public void onFinishExport(String message) {
    }

    @Override
    public void onNeedConfirm(String message, BackupData.OnConfirmCallback onConfirmCallback) {
    }

    private void showConfirmToApplyDB() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.apply_db)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.apply_db_message);
        builder.setPositiveButton(R.string.ok_password, (dialog, which) -> {
            dialog.dismiss();
            // The outcome of the import arrives through onStartImport and onFinishImport.
            backupData.importData(receivedDBPath);
        });
        builder.setNegativeButton(R.string.no1, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void showProgressWaitConnection() {
        Log.d(TAG, "showProgressWaitConnection()");
        // Cancelling first keeps at most one wait dialog open when DISCOVERY_STARTED arrives
        // again.
        cancelDialogs();
        progressDialogWaitConnection = new ProgressDialog(SendDBActivity.this);
        progressDialogWaitConnection.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWaitConnection.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWaitConnection.setCancelable(false);
        progressDialogWaitConnection.show();
    }

    @Override
    public void changeProgressDialogMessage() {
        if(progressDialogWaitConnection != null && progressDialogWaitConnection.isShowing()) {
            progressDialogWaitConnection.setTitle( getString( R.string.progress_bar_wait_title_1 ));
            progressDialogWaitConnection.setMessage( getString(R.string.sync_in_progress));
        }
    }

}
