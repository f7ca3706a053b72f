/*
 * Offers backup, import and sending of the app database. It creates a BackupData helper and
 * registers itself as its listener. It then either sets up three buttons or, when started with
 * EXTRA_MUST_BACKUP set to true, leaves the buttons without actions and shows a dialog that cannot
 * be dismissed and leads to the file list. BackupData reports back through callbacks:
 * onNeedConfirm asks the user, onStartImport shows a blocking progress dialog, and onFinishExport
 * and onFinishImport report the result, where a null message means success. When the import
 * completion dialog is closed, the app restarts unless a confirmation was declined after the
 * import started.
 */
package com.quatetia.adtd.adtlab.activity.db_work;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.db_work.backUp.data.BackupData;
import com.quatetia.adtd.adtlab.activity.synchronization.send_db.SendDBActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.session.SessionProvider;

public class WorkWithDBActivity extends ADTD_Activity implements BackupData.OnBackupListener{
    /**
     * Intent extra key; if the extra is absent, it reads as false and the normal buttons are set
     * up.
     */
    public static final String EXTRA_MUST_BACKUP = "must_backup";

    private boolean isAdmin;

    private ProgressDialog progressBar;
    private BackupData backupData;
    /**
     * Set to true when the user closes a confirmation dialog and reset when an import starts. The
     * completion dialog reads it to decide whether to restart the app.
     */
    private boolean isCanceled = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_up_db);

        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();

        boolean mustBackUp = getIntent().getBooleanExtra(EXTRA_MUST_BACKUP, false);

        Log.e("my_logs", "mustBackUp = " + mustBackUp);


        Toolbar toolbar = findViewById(R.id.back_up_db_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Button buttonBackupDB = findViewById(R.id.button_backup_db);
        Button buttonImportDB = findViewById(R.id.button_import_db);
        Button buttonSendDB = findViewById(R.id.button_send_db);

        // The listener is registered before any button or dialog can start an export or import, so
        // every result reaches this activity.
        backupData = new BackupData(this, 1);
        backupData.setOnBackupListener(this);

        // In must-backup mode no button gets a click listener, so the only way forward is the file
        // list opened from the dialog.
        if (!mustBackUp) {
            buttonBackupDB.setOnClickListener(v-> {
                Log.d("my_logs", "before backupData.exportToSD()");
                backupData.exportToSD();
            });

            buttonImportDB.setOnClickListener(v -> backupData.importFromSD());

            buttonSendDB.setOnClickListener(v-> {
                Intent intent = new Intent(WorkWithDBActivity.this, SendDBActivity.class);
                startActivity(intent);
            });
        } else {
            showDialogMustBackup();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onFinishExport(String msg) {
        // Starts with the generic error text. A null message means success and switches to the
        // success text and an action log entry; a non-null message is not shown, only the generic
        // error.
        String toastMsg = getResources().getString(R.string.export_error);
        if (msg == null) {
            toastMsg =  getResources().getString(R.string.export_success);

            // The admin flag is passed as 1 for an admin user and 0 otherwise.
            Util.newActionLog("Saved DB backup copy",  -1,
                    "Message", isAdmin ? 1: 0, -1);
        }
        Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinishImport(String msg) {
        android.util.Log.e("my_logs", "onFinishImport: ");
        // Unlike export, a non-null import message is shown as it is in the completion dialog, and
        // only a null message is replaced by the success text.
        if (msg == null) {
            msg =  getResources().getString(R.string.import_success);
            Util.newActionLog("DB imported",  -1,
                    "Message", isAdmin ? 1: 0, -1);
        }
        // The progress dialog exists only if onStartImport ran, so it is checked for null before
        // being dismissed.
        if(progressBar != null) progressBar.dismiss();
        showDialogRestoreDBCompleted(msg);
    }

    @Override
    public void onNeedConfirm(String message, BackupData.OnConfirmCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        // The dialog cannot be dismissed, so the user has to answer, and BackupData always gets
        // either onCancel or onConfirm.
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.close), (dialog, id) -> {
                    // Set before onCancel runs, so a completion dialog that follows will not
                    // restart the app.
                    isCanceled = true;
                    dialog.cancel();
                    callback.onCancel();
                })
                .setPositiveButton(getString(R.string.action_continue), (dialog, id) -> {
                    dialog.cancel();
                    callback.onConfirm();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    @Override
    public void onStartImport() {
        isCanceled = false;
        // A new, non-cancelable progress dialog is created for each import, so the user cannot
        // leave it while the import runs; onFinishImport dismisses it.
        progressBar = new ProgressDialog(this);
        progressBar.setTitle(getString(R.string.progress_bar_applying_db_title));
        progressBar.setMessage(getString(R.string.progress_bar_applying_db_message));
        progressBar.setCancelable(false);
        progressBar.show();
    }


    public void showDialogMustBackup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.must_backup))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.choose), (dialog, id) -> {
                    // This is the dialog's only button, so in must-backup mode the user always
                    // moves on to BackupData's file list.
                    backupData.showDialogListFile(false);
                    dialog.cancel();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showDialogRestoreDBCompleted(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.close), (dialog, id) -> {
                    dialog.cancel();
                    // The app restarts only when no confirmation was declined since the import
                    // started; otherwise closing the dialog just leaves the user on this screen.
                    if (!isCanceled) {
                        restartApp();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
