/*
 * Shows the laboratory sync settings screen, where the user marks this device as the main one and
 * turns SMS sync on or off for a paired phone number. onCreate loads the stored flags from
 * SharedPreferenceHelper into the switches and the phone field before it attaches the change
 * listeners. Switching SMS sync on is undone at once and replaced by the inherited confirmation
 * dialog; jobAfterGrantedSMSPermission later checks the switch without firing the listener. The
 * done button compares the screen with the stored preferences, saves or clears the phone, then
 * starts HandShakeSMSTask with both switch states and closes the screen.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.gsm;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.sync.security.HandShakeSMSTask;

public class SettingsLaboratoryActivity extends ADTD_Activity implements CompoundButton.OnCheckedChangeListener {

    public static final String TAG = "SetLabActivity";

    /**
     * Value kept in checkedItem once the SMS-sync switch has been intercepted; checkedItem starts
     * at 0, so jobAfterGrantedSMSPermission does nothing until then.
     */
    public static final int CHECKED_CREATE = 1;

    private int checkedItem = 0;
    /**
     * Read from the "proposal" preference key; when true at startup, the wait dialog is shown.
     */
    private boolean sendProposal;

    /**
     * Set only by the done button, and read by isSettingsChanged, which runs only from that
     * handler after the assignment.
     */
    private String phoneNumber;
    String pairedDevicePhoneNumber;

    boolean isMainDevice;
    boolean isSMSSyncCreateEnabled;
    boolean isWiFiSyncEnabled;

    private FloatingActionButton floatingActionButton;
    private EditText etPairedDevicePhone;
    private SwitchCompat chBoxIsMainDevice;
    private SwitchCompat chBoxSMSSync;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_laboratory);
        Log.d(TAG, "IS_MAIN_DEVICE =" + SharedPreferenceHelper.isMainDevice(this));
        Toolbar toolbar = findViewById(R.id.settings_laboratory_toolbar);
        this.setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        this.etPairedDevicePhone = findViewById(R.id.phone_number_paired_device);
        etPairedDevicePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        this.chBoxIsMainDevice = findViewById(R.id.ch_box_is_main_device);
        this.chBoxSMSSync = findViewById(R.id.ch_box_sync_create);
        this.floatingActionButton = findViewById(R.id.fb_settings_lab_done);

        sendProposal = SharedPreferenceHelper.getBoolean(this, "proposal", false);
        isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        isWiFiSyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(this);
        isMainDevice = SharedPreferenceHelper.isMainDevice(this);

        // When either sync mode is already on, the main-device switch is locked to the stored
        // role; otherwise it keeps its layout default and stays changeable.
        if (isWiFiSyncEnabled || isSMSSyncCreateEnabled) {
            chBoxIsMainDevice.setClickable(false);
            chBoxIsMainDevice.setChecked(isMainDevice);
        }
        // Restored before the listeners are attached, so that restoring a checked SMS switch does
        // not trigger onCheckedChanged and its confirmation dialog.
        chBoxSMSSync.setChecked(isSMSSyncCreateEnabled);
        pairedDevicePhoneNumber = SharedPreferenceHelper.getPairedDevicePhone(this);
        etPairedDevicePhone.setText(SharedPreferenceHelper.getPairedDevicePhone(this));

        chBoxIsMainDevice.setOnCheckedChangeListener(this);
        chBoxSMSSync.setOnCheckedChangeListener(this);

        if (sendProposal) {
            showMessageWaitDialog();
        }
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendProposal = SharedPreferenceHelper.getBoolean(SettingsLaboratoryActivity.this, "proposal", false);
                phoneNumber = etPairedDevicePhone.getText().toString();
                // The phone is saved only when settings changed, the number is valid and SMS sync
                // is on. When sync is off, the stored phone is cleared and SMS sync is disabled.
                // With no change, or an invalid number while sync is on, nothing is stored, but the
                // handshake below still runs.
                if (isSettingsChanged() && (validPhoneNumber(phoneNumber)) && chBoxSMSSync.isChecked()) {
                    SharedPreferenceHelper.setPairedDevicePhone(SettingsLaboratoryActivity.this, phoneNumber);

                } else if (isSettingsChanged() && !chBoxSMSSync.isChecked()) {
                    SharedPreferenceHelper.setPairedDevicePhone(SettingsLaboratoryActivity.this, "");
                    SharedPreferenceHelper.setSMSSyncEnabled(SettingsLaboratoryActivity.this, false);
                }
                // Runs on every tap of done with the current switch states, whether or not
                // anything was stored above.
                new HandShakeSMSTask(chBoxIsMainDevice.isChecked(),
                        chBoxSMSSync.isChecked())
                        .execute();
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void jobAfterGrantedSMSPermission() {
        // Acts only after the SMS switch was intercepted in onCheckedChanged.
        if (checkedItem == CHECKED_CREATE) {
            Log.d("gsm_sync", "jobAfterGrantedSMSPermission");
            // The listener is detached around setChecked(true); with it attached, onCheckedChanged
            // would uncheck the switch and show the dialog again.
            chBoxSMSSync.setOnCheckedChangeListener(null);
            chBoxSMSSync.setChecked(true);
            chBoxSMSSync.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        hideKeyboard(this);
        // Called only for its side effect: it flags the phone field with an error when the text is
        // empty or fails the phone pattern.
        validPhoneNumber(etPairedDevicePhone.getText().toString());
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.ch_box_is_main_device:
                    this.isMainDevice = isChecked;
                    break;
                case R.id.ch_box_sync_create:
                    // Unchecking here re-enters this method with isChecked false, which changes
                    // nothing for this switch; the switch is checked again only through
                    // jobAfterGrantedSMSPermission.
                    chBoxSMSSync.setChecked(false);
                    checkedItem = CHECKED_CREATE;
                    showConfirmSMSDialog();
                    break;
            }

        } else {
            // Turning SMS sync off needs no work here; stored preferences change only when done is
            // tapped.
            if (buttonView.getId() == R.id.ch_box_is_main_device)
                this.isMainDevice = isChecked;
        }
    }

    /**
     * Not cancelable, so back and outside taps are ignored and only the Close button dismisses it.
     */
    private void showMessageWaitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.wait));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(R.string.msg_sms_synch_proposal_sent)
                .setCancelable(false)
                .setNegativeButton(this.getString(R.string.close),
                        (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private String encode(String plainText) {
        return Base64.encodeToString(plainText.getBytes(), Base64.DEFAULT);
    }

    /**
     * Rereads the stored flag each call. Example: stored SMS sync off and the switch on gives true
     * at once; with both on, the result depends on the phone: PhoneNumberUtils.compare treats the
     * same digits with different spacing or dashes as equal, so that gives false.
     */
    private boolean isSettingsChanged() {
        isSMSSyncCreateEnabled = SharedPreferenceHelper.isSMSSyncEnabled(this);
        if (isSMSSyncCreateEnabled != chBoxSMSSync.isChecked()) {
            Log.d("SettingsChanged", "isSMSSyncEnabled != chBoxSMSSync.isChecked()");
            return true;
        } else {
            pairedDevicePhoneNumber = SharedPreferenceHelper.getPairedDevicePhone(this);
            return !PhoneNumberUtils.compare(pairedDevicePhoneNumber, phoneNumber);
        }
    }

    /**
     * Always marks etPairedDevicePhone with the error, whichever string is passed in.
     */
    private boolean validPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber) || !Patterns.PHONE.matcher(phoneNumber).matches()) {
            etPairedDevicePhone.setError(getString(R.string.incorrectPhoneError));
            return false;
        }
        return true;
    }
}
