/*
 * Edits an existing technician passed in the launching intent by hosting an edit fragment and
 * handling its onTechnicianEdited callback. If the email is unchanged, the updated technician goes
 * straight back to the caller as RESULT_OK under "updated_Technician". If it changed, the new
 * login and password are mailed first, and a non-cancelable dialog's close button returns the same
 * result.
 */
package com.quatetia.adtd.adtlab.activity.technicians;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class TechnicianEditActivity extends ADTD_Activity implements TechnicianEditFragment.OnTechnicianEditListener {

    TechnicianEditFragment technicianEditFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_edit);

        Toolbar toolbar = findViewById(R.id.technician_edit_activity_toolbar);

        //set toolbar for this screen
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        assert ab != null;
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // The intent must carry "editedTechnician"; its _id is read by the log call next.
        Technician technicianToEdit = intent.getParcelableExtra("editedTechnician");

        String desiredRole = intent.getStringExtra("desired_role");

        Log.d("my_logs", technicianToEdit._id);

        // replace is used, so after recreation a fresh fragment built from the intent takes the
        // place of any restored one.
        technicianEditFragment = TechnicianEditFragment.newInstance(desiredRole, technicianToEdit);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.technician_edit_activity_fragmentContainer, technicianEditFragment)
                .commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onTechnicianEdited(final Technician technician, boolean emailIsChanged) {

        // Only an email change triggers the mail. Other edits return at once.
        if(emailIsChanged) {
            // send on email new login/password for technician
            String emailMessage = getString(R.string.current_login_title) +
                    " " +
                    technician.email +
                    "\n" +
                    getString(R.string.current_password) +
                    " " +
                    technician.password;

            new SendMailTask(SendMailTask.EDIT_TECHNICIAN_ACTION).execute(getString(R.string.sign_up_data), emailMessage, technician.email);

            // finish is deferred to the dialog's button, so the screen stays open until the user
            // closes the message.
            createMessageChangeTechnicianEmailAlertDialog(technician);
        }
        else{
            Intent intentMain = new Intent();
            intentMain.putExtra( "updated_Technician", technician );
            setResult( RESULT_OK, intentMain);

            finish();
        }
    }

    private void createMessageChangeTechnicianEmailAlertDialog(final Technician technician) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.congratulations));
        builder.setIcon( R.mipmap.ic_launcher);
        builder.setMessage(getString(R.string.update_technician_message))
                .setCancelable(false)
                .setNegativeButton( getString(R.string.close),
                        (dialog, which) -> {
                            dialog.cancel();

                            Intent intentMain = new Intent();
                            // Same key and result code as the unchanged-email path, so the caller
                            // handles both outcomes alike.
                            intentMain.putExtra("updated_Technician", technician);
                            setResult(RESULT_OK, intentMain);

                            finish();
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
