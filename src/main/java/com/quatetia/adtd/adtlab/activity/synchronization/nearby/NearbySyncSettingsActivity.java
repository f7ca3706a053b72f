/*
 * Settings screen where the user turns nearby device sync on or off with one switch, stepping
 * through a chain of dialogs. Turning it on asks whether this device is the main or a secondary
 * one. The main device then creates a NearbyConnectionServer and waits for a client, while a
 * secondary one starts a handshake-proposal sync through the shared NearbySync instance and shows
 * a discovery progress dialog. Progress arrives as SyncEvent posts on the EventBus, registered
 * from onStart to onStop, and a received handshake proposal stores the role and starts
 * StartWiFiService. Turning it off clears pending sync data on an io thread unless SMS sync is
 * enabled, then rewrites the stored flags and stops NearbyActiveService.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.nearby;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.ConstantsValues;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.NeedSyncElsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbyConnectionServer;
import com.quatetia.adtd.adtlab.appCore.nearby_sync.NearbySync;
import com.quatetia.adtd.adtlab.appCore.service.NearbyActiveService;
import com.quatetia.adtd.adtlab.appCore.service.StartWiFiService;
import com.quatetia.adtd.adtlab.appCore.utils.SyncEvent;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own switch listener, so every setChecked call made in this class also runs
 * onCheckedChanged, but only when the checked state actually changes.
 */
public class NearbySyncSettingsActivity extends ADTD_Activity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "Nearby";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9001;
    NearbySync nearbySync;
    /**
     * Role picked in the choose-device dialog; setServerName stores it once a handshake proposal
     * arrives, and both start paths pass it to the enable confirmation.
     */
    boolean isMainDevice = false;
    /**
     * Set by the first NEARBY_ADVERTISING_STARTED event and cleared when waiting is cancelled or
     * the connection is dropped; it gates every stopAdvertising call and the server teardown in
     * cancelConnection.
     */
    boolean isServerRegistered = false;
    /**
     * Cached copy of the stored nearby-sync flag, re-read from SharedPreferenceHelper each time
     * before it decides anything.
     */
    boolean isWiFiSyncEnabled;
    /**
     * One-shot guard: code that unchecks the switch itself sets this to false first so
     * onCheckedChanged skips the disable confirmation, and the listener sets it back to true after
     * handling any uncheck.
     */
    boolean needShowDisabledWiFiDialog = true;
    /**
     * Set to true by a dialog button just before it calls cancel(), so the OnCancelListener that
     * cancel() triggers knows a button was used and leaves the switch alone; that listener then
     * resets it to false.
     */
    boolean isDialogCancelWithTouch = false;
    private SwitchCompat chBoxEnableWiFiSync;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    AlertDialog dialogTurnOnSync;
    AlertDialog dialogDiscoveryFailed;
    AlertDialog dialogChooseMainDevice;
    NearbyConnectionServer connectionServer;
    /**
     * Latest subscription of the data clean-up, captured in onSubscribe and disposed in onDestroy
     * so the observer no longer touches the progress bar after the screen is gone.
     */
    Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wi_fi_sync_settings);
        Toolbar toolbar = findViewById(R.id.wifi_settings_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Below API 16 a dialog is shown whose only button closes the screen; the rest of onCreate
        // still runs behind it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            showDialogNotSupportWiFiSync();
        }

        chBoxEnableWiFiSync = findViewById(R.id.ch_box_wifi_synch_enable);
        progressBar = findViewById(R.id.progress_nearby_sync);
        chBoxEnableWiFiSync.setOnCheckedChangeListener(this);
        // The switch starts disabled; jobAfterGrantedCoarseLocationPermission enables it, as does
        // each path that puts it back to the stored state.
        chBoxEnableWiFiSync.setEnabled(false);

        isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        // The listener is already attached, so a stored value of true fires onCheckedChanged here,
        // which does nothing because the stored flag is also true; a stored false leaves the
        // unchecked switch unchanged and fires nothing.
        chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);

        isScreenWhereNotNeedSyncDialog = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Checked on every resume; if Play services are not usable, the library's error dialog is
        // shown and cancelling it closes the screen.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(AppDTLab.Companion.getContext());

        if (resultCode != ConnectionResult.SUCCESS) {
            Dialog dialog = googleApiAvailability.getErrorDialog(this,
                    resultCode, PLAY_SERVICES_RESOLUTION_REQUEST, dialog1 -> finish());

            if (dialog != null) {
                dialog.show();
            }
        } else {
            // With Play services usable, the inherited showConfirmLocationDialog runs on each
            // resume.
            showConfirmLocationDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 are looked at, and they are only logged.
        if (requestCode == 1) {
            Log.e(TAG, "RESULT CODE = " + resultCode);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // dismiss does not fire the dialogs' cancel listeners, so the switch and connections stay
        // as they are; EventBus delivery stops here and resumes with the register in onStart.
        cancelDialogs();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed onBackPressed onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Connections held by this screen are released before the pending clean-up subscription is
        // disposed.
        cancelConnection();
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChange(SyncEvent event) {
        Log.d(TAG, "onStateChange(SyncEvent event) =" + event.getEventCode());

        switch (event.getEventCode()) {
            // No paired device: the guard is lowered before unchecking so no disable confirmation
            // appears, the switch is handed back to the user, and any open dialogs are dismissed.
            case ConstantsValues.PAIRED_DEVICE_NOT_FOUND:
                Toast.makeText(getApplicationContext(), "Server Not Found", Toast.LENGTH_LONG).show();
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(false);
                chBoxEnableWiFiSync.setEnabled(true);
                cancelDialogs();

                break;
            case ConstantsValues.DISCOVERY_STARTED:
                Toast.makeText(this, "Start Wi-Fi Client", Toast.LENGTH_LONG).show();
                break;
            case ConstantsValues.NEARBY_ADVERTISING_FAILED:
                Toast.makeText(getApplicationContext(), "Server Not Found", Toast.LENGTH_LONG).show();
                break;
            case ConstantsValues.NEARBY_ADVERTISING_STARTED:
                // Only the first advertising event after a reset shows the toast; later ones leave
                // isServerRegistered true.
                if (!isServerRegistered) {
                    Toast.makeText(getApplicationContext(), R.string.advertising_started, Toast.LENGTH_LONG).show();
                    isServerRegistered = true;
                }
                break;
            case ConstantsValues.DEVICE_CONNECTED:
                cancelDialogs();
                break;
            // A handshake proposal is the point where enabling completes.
            case ConstantsValues.HANDSHAKE_PROPOSAL_RECEIVED:
                enableNearbySync();
                Toast.makeText(getApplicationContext(), R.string.nearby_sync_enabled, Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // The stored flag decides the branch: checking starts the setup only while sync is stored
        // as off, so re-checking the switch to match a stored true does nothing.
        isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        Log.d(TAG, "onCheckedChanged = isWiFiSyncEnabled =" + isWiFiSyncEnabled);

        if (isChecked) {
            if (buttonView.getId() == R.id.ch_box_wifi_synch_enable && !isWiFiSyncEnabled) {
                chBoxEnableWiFiSync.setEnabled(false);
                showChooseMainDeviceDialog();
            }
        } else {
            // Worked case: with sync stored as on, the user unchecks; the guard is true, so the
            // confirmation opens and setChecked(true) re-checks the switch, firing this method
            // again with isChecked true, which does nothing; then the guard returns to true.
            if (buttonView.getId() == R.id.ch_box_wifi_synch_enable && needShowDisabledWiFiDialog) {
                showConfirmDisableWiFiDialog();
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            }
            needShowDisabledWiFiDialog = true;
        }
    }

    /**
     * Last confirmation before connecting; the parameter shadows the field. Yes opens the
     * wait-for-client progress on the main device and the discovery progress otherwise, while back
     * or an outside touch drops this screen's connections and restores the switch from the stored
     * flag.
     */
    private void showConfirmEnableWiFiSyncDialog(final boolean isMainDevice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.msg_enable_nearby_sync);
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            if (isMainDevice) {
                showProgressWaitConnection();
            } else {
                showProgressDiscovery();
            }
        });

        builder.setOnCancelListener(dialog -> {
            if (!isDialogCancelWithTouch) {
                cancelConnection();
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                chBoxEnableWiFiSync.setEnabled(true);
            }
            isDialogCancelWithTouch = false;
        });

        dialogTurnOnSync = builder.create();
        dialogTurnOnSync.show();

        if (isLargeScreen()) {
            increaseTextSize(dialogTurnOnSync);
        }

    }

    /**
     * Yes runs disableNearbySync with the guard already lowered; No only closes, leaving the
     * switch as onCheckedChanged restored it. No cancel listener is set, so back also changes
     * nothing.
     */
    private void showConfirmDisableWiFiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.msg_disable_nearby_sync_title);
        builder.setMessage(R.string.msg_disable_wifi_sync);
        builder.setPositiveButton(R.string.yes, (dialog, id) -> {
            dialog.cancel();
            needShowDisabledWiFiDialog = false;
            disableNearbySync();
        });
        builder.setNegativeButton(R.string.no1, (dialog, id) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();

        if (isLargeScreen()) {
            increaseTextSize(alert);
        }
    }

    /**
     * The two buttons choose main or secondary and move on to the role explanation; cancelling any
     * other way restores the switch from the stored flag and enables it again.
     */
    private void showChooseMainDeviceDialog() {
        Log.d(TAG, "showChooseMainDeviceDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.msg_choose_main_device_title);
        builder.setMessage(R.string.msg_choose_main_device);
        builder.setPositiveButton(R.string.main, (dialog, id) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            isMainDevice = true;
            showMainDeviceMessageDialog(true);
        });
        builder.setNegativeButton(R.string.secondary, (dialog, id) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            isMainDevice = false;
            showMainDeviceMessageDialog(false);
        });

        builder.setOnCancelListener(dialog -> {
            if (!isDialogCancelWithTouch) {
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                chBoxEnableWiFiSync.setEnabled(true);
            }
            isDialogCancelWithTouch = false;
        });

        dialogChooseMainDevice = builder.create();
        dialogChooseMainDevice.show();

        if (isLargeScreen()) {
            increaseTextSize(dialogChooseMainDevice);
        }

    }

    /**
     * Continue starts the chosen role. No and any other cancel both restore the switch; No sets
     * isDialogCancelWithTouch itself, so the shared cancel listener skips the restore that No has
     * already done.
     */
    private void showMainDeviceMessageDialog(final boolean isMainDevice) {
        Log.d(TAG, "showChooseMainDeviceDialog isMainDevice =" + isMainDevice);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        if (isMainDevice) {
            builder.setMessage(R.string.msg_main_device);
        } else {
            builder.setMessage(R.string.msg_common_device);
        }
        builder.setPositiveButton(R.string.action_continue, (dialog, id) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            if (isMainDevice) {
                startWiFiSyncAsServer();
            } else {
                startNearbySyncAsClient();
            }
        });
        builder.setNegativeButton(R.string.no, (dialog, id) -> {
            isDialogCancelWithTouch = true;
            dialog.cancel();
            needShowDisabledWiFiDialog = false;
            isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            chBoxEnableWiFiSync.setEnabled(true);
        });

        builder.setOnCancelListener(dialog -> {
            if (!isDialogCancelWithTouch) {
                needShowDisabledWiFiDialog = false;
                isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
                chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
                chBoxEnableWiFiSync.setEnabled(true);
            }
            isDialogCancelWithTouch = false;
        });

        AlertDialog alert = builder.create();
        alert.show();

        if (isLargeScreen()) {
            increaseTextSize(alert);
        }

    }

    /**
     * show() returns at once, so connectionServer is assigned before the user can press a button
     * in the enable confirmation.
     */
    private void startWiFiSyncAsServer() {
        Log.d(TAG, "startWiFiSyncAsServer");
        showConfirmEnableWiFiSyncDialog(isMainDevice);
        Log.d(TAG, "startService(new Intent(context, NearbyActiveService.class))");
        connectionServer = new NearbyConnectionServer();
    }

    /**
     * NearbySync is a shared instance, so a request already sent or a startSync that returns false
     * stops a second start; in both refusals the guard is lowered and the switch unchecked and
     * re-enabled without a disable confirmation.
     */
    private void startNearbySyncAsClient() {
        Log.d(TAG, "startNearbySyncAsClient");
        nearbySync = NearbySync.getInstance();
        if (nearbySync.isConnectionRequestSent()) {
            makeToast(R.string.connection_request_sent_message);
            needShowDisabledWiFiDialog = false;
            chBoxEnableWiFiSync.setChecked(false);
            chBoxEnableWiFiSync.setEnabled(true);
        } else {
            boolean isListenerStarted = nearbySync
                    .withTypeSync(ConstantsValues.TYPE_SYNC_HANDSHAKE_PROPOSAL)
                    .startSync();
            if (isListenerStarted) {
                showConfirmEnableWiFiSyncDialog(isMainDevice);
            } else {
                makeToast(R.string.nearby_already_in_progress);
                needShowDisabledWiFiDialog = false;
                chBoxEnableWiFiSync.setChecked(false);
                chBoxEnableWiFiSync.setEnabled(true);
            }
        }
    }

    /**
     * Clean-up of pending sync data is skipped while SMS sync is enabled. The preferences are
     * written and NearbyActiveService stopped straight away, without waiting for the background
     * clean-up, and the device is stored as main.
     */
    private void disableNearbySync() {
        if (!SharedPreferenceHelper.isSMSSyncEnabled(this)) {
            progressBar.setVisibility(View.VISIBLE);
            Completable completable = getCompletable();
            CompletableObserver completableObserver = completableObserver();
            completable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(completableObserver);
        }

        needShowDisabledWiFiDialog = false;
        // Coming from the confirmation, onCheckedChanged had re-checked the switch, so this
        // uncheck fires the listener once more; the lowered guard keeps it from asking again.
        chBoxEnableWiFiSync.setChecked(false);
        SharedPreferenceHelper.setNearbySyncEnabled(this, false);
        SharedPreferenceHelper.setMainDevice(this, true);
        SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
        stopService(new Intent(this, NearbyActiveService.class));
    }

    /**
     * Runs on HANDSHAKE_PROPOSAL_RECEIVED. setServerName already stores the role, recreates the
     * server and dismisses dialogs; the later cancelDialogs and recreateServer repeat those steps,
     * so StartWiFiService is started twice.
     */
    private void enableNearbySync() {
        // Checking the switch fires onCheckedChanged, which opens the setup dialogs again only if
        // the stored flag is still off.
        chBoxEnableWiFiSync.setChecked(true);
        chBoxEnableWiFiSync.setEnabled(true);
        SharedPreferenceHelper.setNeedShowSyncMessage(this, false);
        setServerName();
        cancelDialogs();
        recreateServer();
        Log.d(TAG, "rbAlwaysVisible.setChecked(true)");
    }

    private void setServerName() {
        SharedPreferenceHelper.setMainDevice(this, isMainDevice);
        recreateServer();
        cancelDialogs();
    }

    /**
     * Cancelling stops discovery through nearbySync, which startNearbySyncAsClient set before this
     * dialog could appear, and restores the switch from the stored flag. cancelDialogs uses
     * dismiss, which does not run this listener.
     */
    public void showProgressDiscovery() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_bar_discovery_server_title));
        progressDialog.setMessage(getString(R.string.progress_bar_discovery_server_message));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            nearbySync.getNearbyConnection().stopDiscovering();
            Toast.makeText(getApplicationContext(), "Server Not Found", Toast.LENGTH_LONG).show();
            needShowDisabledWiFiDialog = false;
            isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            chBoxEnableWiFiSync.setEnabled(true);
        });
        progressDialog.show();
    }

    /**
     * Cancelling stops advertising only after the server has reported it started; the && leaves
     * connectionServer untouched while isServerRegistered is false. Clearing isServerRegistered
     * lets the next advertising event show its toast again.
     */
    @Override
    public void showProgressWaitConnection() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialog.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(dialog -> {
            Log.d(TAG, "isServerRegistered =" + isServerRegistered);
            if (isServerRegistered && connectionServer.isAdvertising()) {
                connectionServer.stopAdvertising();
            }

            Toast.makeText(getApplicationContext(), "Client Not Found", Toast.LENGTH_LONG).show();
            needShowDisabledWiFiDialog = false;
            isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
            chBoxEnableWiFiSync.setChecked(isWiFiSyncEnabled);
            chBoxEnableWiFiSync.setEnabled(true);

            isServerRegistered = false;
        });
        progressDialog.show();
    }

    /**
     * Needs a dialog that has been shown, since its message and button views are looked up in it;
     * button1, button2 and button3 are the positive, negative and neutral buttons, and setTextSize
     * takes 20 in sp. Any view not found is skipped.
     */
    private void increaseTextSize(AlertDialog alertDialog) {
        TextView tv = alertDialog.findViewById(android.R.id.message);
        if (tv != null) {
            tv.setTextSize(20);
        }

        Button btn_pos = alertDialog.findViewById(android.R.id.button1);
        Button btn_neg = alertDialog.findViewById(android.R.id.button2);
        Button btn_neu = alertDialog.findViewById(android.R.id.button3);
        if (btn_pos != null) {
            btn_pos.setTextSize(20);
        }
        if (btn_neg != null) {
            btn_neg.setTextSize(20);
        }
        if (btn_neu != null) {
            btn_neu.setTextSize(20);
        }
    }

    private void recreateServer() {
        // This screen's own client and server connections are dropped before StartWiFiService
        // starts NearbyActiveService and brings its server up.
        cancelConnection();
        startService(new Intent(this, StartWiFiService.class));
    }

    @Override
    public void cancelDialogs() {
        // The base class's dialogs go first; each dialog here is dismissed only if created and
        // showing, and dismissal skips the cancel listeners that would reset the switch.
        super.cancelDialogs();

        if (dialogTurnOnSync != null && dialogTurnOnSync.isShowing()) {
            dialogTurnOnSync.dismiss();
        }
        if (dialogDiscoveryFailed != null && dialogDiscoveryFailed.isShowing()) {
            dialogDiscoveryFailed.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Not cancelable, so the Cancel button, which finishes the activity, is the only way out; the
     * dialog is kept in the inherited dialogWiFiNotEnabled field.
     */
    private void showDialogNotSupportWiFiSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.not_supported));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.msg_wifi_sync_not_supported)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
        dialogWiFiNotEnabled = builder.create();
        dialogWiFiNotEnabled.show();
    }

    /**
     * The client side is released whenever nearbySync is set, the server side only once
     * advertising has started. Each released reference is set to null, so a repeated call skips
     * it.
     */
    private void cancelConnection() {
        if (nearbySync != null) {
            Log.e(TAG, "CLIENT connection STOP!!!!!!!!!!!!!!");
            nearbySync.getNearbyConnection().disconnectFromAllEndpoints();
            nearbySync.getNearbyConnection().stopAllEndpoints();
            nearbySync = null;
        }
        if (isServerRegistered && connectionServer != null) {
            Log.e(TAG, "Server connection STOP!!!!!!!!!!!!!!");
            connectionServer.disconnectFromAllEndpoints();
            connectionServer.stopAllEndpoints();
            if (connectionServer.isAdvertising()) {
                connectionServer.stopAdvertising();
            }
            isServerRegistered = false;
            connectionServer = null;
        }
    }

    @Override
    public void jobAfterGrantedCoarseLocationPermission() {
        chBoxEnableWiFiSync.setEnabled(true);
    }

    /**
     * Runs on an io thread through getCompletable. Marks are cleared in the details table first;
     * each active order in the confirming table is then written into the details table as a
     * default detail with needSync 0, and only after that are the temp table's need-sync rows and
     * the need-sync elements deleted.
     */
    private boolean clearNeedSyncElements() {
        //======== SYNC TABLE DETAILS
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        detailsDataSource.clearNeedSyncMarks();
        //========== SYNC TABLE DETAILS FOR CONFIRMING
        TempDetailsForConfirmingDataSource tempDetailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
        for (Detail current : tempDetailsForConfirmingDataSource.getActiveOrders()) {
            current.typeDetail = ConstantsValues.DEFAULT_DETAIL;
            current.needSync = 0;
            detailsDataSource.createOrderWithoutUpdateCache(current);
        }
        tempDetailsForConfirmingDataSource.deleteNeedSyncDetails();
        Log.d(TAG, "tempDetailsForConfirmingDataSource SIZE = " + tempDetailsForConfirmingDataSource.getDetailsListSize());
        NeedSyncElsDataSource elsDataSource = NeedSyncElsDataSource.getInstance();
        elsDataSource.deleteNeedSyncElements();

        return true;
    }

    private Completable getCompletable() {
        // fromCallable discards the returned true; an exception thrown by the clean-up reaches
        // onError instead.
        return Completable.fromCallable(this::clearNeedSyncElements);
    }

    private CompletableObserver completableObserver() {
        return new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
                Log.d(TAG, "onSubscribe");
                disposable = d;
            }

            @Override
            public void onComplete() {
                // Arrives on the main thread because of observeOn, so the view can be changed
                // here.
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "onComplete: DB updated successfully!");
            }

            @Override
            public void onError(Throwable e) {
                // Only logs; the progress bar shown by disableNearbySync is hidden only in
                // onComplete.
                Log.e(TAG, "onError: " + e.getMessage());
            }
        };
    }
}
