package com.quatetia.adtd.adtlab.appCore;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.PrivatePreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintOrdersTask;
import com.quatetia.adtd.adtlab.ui.screen.auth.AuthActivity;

/**
 * Base of the app's activities: counts the started ones, gives the common toasts and dialogs,
 * asks for the call, location and SMS permissions before the jobs that need them, and signs
 * out.
 */
public class ADTD_Activity extends AppCompatActivity {

    /**
     * How many of the app's activities are started now.
     */
    public static int counterStart = 0;

    public View progressBar;

    public ProgressDialog progressDialogWaitConnection;

    /**
     * Set while a PDF is being made from this screen, so another tap starts no second one.
     */
    public boolean isPdfGenerateNow;

    /**
     * Set by the sync screens themselves: there the "need sync" message is not shown.
     */
    protected boolean isScreenWhereNotNeedSyncDialog;

    protected AlertDialog dialogWiFiNotEnabled;

    private ProgressDialog progressWait;

    private String phoneToCall;

    private final ActivityResultLauncher<String> callPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) jobAfterGrantedCallPermission(phoneToCall);
            });

    private final ActivityResultLauncher<String> locationPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) jobAfterGrantedCoarseLocationPermission();
            });

    private final ActivityResultLauncher<String> smsPermission = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), granted -> {
                if (granted) jobAfterGrantedSMSPermission();
            });

    @Override
    protected void onStart() {
        super.onStart();
        counterStart++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppDTLab.Companion.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppDTLab.Companion.activityPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();
        counterStart--;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void makeToast(@StringRes int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String message) {
        makeToast(message);
    }

    public void showMsgDialog(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showErrorDialog(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error)
                .setMessage(message)
                .setPositiveButton(R.string.ok_text, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Tells in which folder the PDF files of the given mode (101: for doctor, 102: for
     * technician) were saved and offers to open it.
     */
    public void showDialogGoToPDFFolder(int pdfMode) {
        showDialogGoToPDFFolder(pdfMode == PrintOrdersTask.FOR_DOCTOR ? FileManager.clientsPdfDirectory("")
                : FileManager.techniciansPdfDirectory(""));
    }

    /**
     * Tells where the PDF file was saved and offers to open that folder.
     */
    public void showDialogGoToPDFFolder(String directory) {
        showDialogGoToPDFFolder(getString(R.string.pdf_file_saved, directory), directory);
    }

    private void showDialogGoToPDFFolder(String message, String directory) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.open_folder, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(directory != null ? directory : getExternalFilesDir(null).getPath()), "resource/folder");
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        makeToast(R.string.no_app_to_open_folder);
                    }
                })
                .setNegativeButton(R.string.close, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void showConfirmCallDialog(String phone) {
        if (phone == null || phone.isEmpty()) {
            makeToast(R.string.no_phone_number);
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.confirm_call, phone))
                .setPositiveButton(R.string.call, (dialog, which) -> {
                    phoneToCall = phone;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        jobAfterGrantedCallPermission(phone);
                    } else {
                        callPermission.launch(Manifest.permission.CALL_PHONE);
                    }
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Calls the number; runs once the call permission is granted.
     */
    public void jobAfterGrantedCallPermission(String phone) {
        try {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (ActivityNotFoundException | SecurityException e) {
            makeToast(R.string.common_error);
        }
    }

    public void showConfirmLocationDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            jobAfterGrantedCoarseLocationPermission();
        } else {
            locationPermission.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    /**
     * The job of a screen that asked for the location permission; that screen supplies it.
     */
    public void jobAfterGrantedCoarseLocationPermission() {
    }

    public void showConfirmSMSDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            jobAfterGrantedSMSPermission();
        } else {
            smsPermission.launch(Manifest.permission.SEND_SMS);
        }
    }

    /**
     * The job of a screen that asked for the SMS permission; that screen supplies it.
     */
    public void jobAfterGrantedSMSPermission() {
    }

    /**
     * Catalogues and people are edited on the main device only; a secondary device is told so.
     */
    public boolean isAllowedOnSecondaryDevice() {
        if (SharedPreferenceHelper.isMainDevice(this)) return true;
        makeToast(R.string.not_allowed_on_secondary_device);
        return false;
    }

    public boolean isLargeScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Starts the app again from its first screen.
     */
    public void restartApp() {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Signs out and goes back to the sign-in screen, which asks for the login next time.
     */
    public void logout() {
        FirebaseAuth.getInstance().signOut();
        PrivatePreferenceHelper.Companion.clearCurrentUserCache();
        SharedPreferenceHelper.setRequestLogin(this, true);
        restartApp();
    }

    /**
     * Screens that host fragments put the fragment into their own container.
     */
    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
    }

    public void showLoading() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    public void showProgressWait() {
        progressWait = new ProgressDialog(this);
        progressWait.setMessage(getString(R.string.progress_bar_wait_message));
        progressWait.setCancelable(false);
        progressWait.show();
    }

    public void showProgressWaitConnection() {
        progressDialogWaitConnection = new ProgressDialog(this);
        progressDialogWaitConnection.setTitle(getString(R.string.progress_bar_wait_title));
        progressDialogWaitConnection.setMessage(getString(R.string.progress_bar_wait_message));
        progressDialogWaitConnection.setCancelable(false);
        progressDialogWaitConnection.show();
    }

    /**
     * Tells the user, on the connection dialog, that the devices are connected and syncing.
     */
    public void changeProgressDialogMessage() {
        if (progressDialogWaitConnection != null && progressDialogWaitConnection.isShowing()) {
            progressDialogWaitConnection.setTitle(getString(R.string.progress_bar_wait_title_1));
            progressDialogWaitConnection.setMessage(getString(R.string.sync_in_progress));
        }
    }

    public void cancelDialogs() {
        if (dialogWiFiNotEnabled != null && dialogWiFiNotEnabled.isShowing()) dialogWiFiNotEnabled.dismiss();
        if (progressWait != null && progressWait.isShowing()) progressWait.dismiss();
        if (progressDialogWaitConnection != null && progressDialogWaitConnection.isShowing()) {
            progressDialogWaitConnection.dismiss();
        }
    }

    /**
     * Opens a photo of an order in the app that shows images.
     */
    public void showImage(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(uri), "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            makeToast(R.string.common_error);
        }
    }

    public void showMsgNeedSyncDialog() {
        if (isScreenWhereNotNeedSyncDialog) return;
        showMsgDialog(getString(R.string.need_sync_message));
    }
}
