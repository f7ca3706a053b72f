/*
 * Hosts a fragment where a new technician or moderator is entered. The fragment calls
 * onTechnicianCreated, which saves through TechnicianRepo while a loading panel shows. On success
 * a dialog's button returns the saved technician to the caller as the result. desiredRole, taken
 * from the launching intent, selects the toolbar title, the fragment's mode and the dialog
 * wording. When the session is not Firebase-enabled, the login and password are also mailed to the
 * new account's address.
 */
package com.quatetia.adtd.adtlab.activity.technicians;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.technicians.fragment.TechnicianAddFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.loginMail.SendMailTask;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.session.SessionProvider;

public class TechnicianAddActivity extends ADTD_Activity implements TechnicianAddFragment.OnTechnicianAddListener {

    /**
     * Overwritten in onCreate by the "desired_role" extra, so the launching intent must supply it.
     * Only "technician_role" and "moderator_role" change the title or wording.
     */
    private String desiredRole = "technician_role";

    private Toolbar toolbar;
    private LinearLayout progressBar;
    TechnicianAddFragment technicianAddFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_technician_add);

        toolbar = findViewById(R.id.technician_add_activity_toolbar);
        // Resolved through a different R class. showLoading and hideLoading both null-check it.
        progressBar = findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        //set toolbar for this screen
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        ImageButton imageButtonSearch = findViewById(R.id.imageButton_search);
        // Uses the field assigned a few lines below, before any tap can arrive.
        imageButtonSearch.setOnClickListener(view -> technicianAddFragment.searchContact());

        desiredRole = getIntent().getStringExtra("desired_role");
        // After recreation the fragment manager restores the existing fragment; a new one is
        // created and added only when none is found, which avoids stacking duplicates.
        technicianAddFragment = (TechnicianAddFragment) getSupportFragmentManager().findFragmentById(R.id.technician_add_fragment_container);
        if (technicianAddFragment == null) {
            technicianAddFragment = TechnicianAddFragment.newInstance(desiredRole);
            getSupportFragmentManager().beginTransaction().add(R.id.technician_add_fragment_container, technicianAddFragment).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any other role value keeps the layout's own toolbar title.
        if(desiredRole.equals("technician_role")) {
            toolbar.setTitle(getString(R.string.technician_add_title));
        }
        else if(desiredRole.equals("moderator_role")) {
            toolbar.setTitle(getString(R.string.moderator_add_title));
        }
    }

    @Override
    public void onTechnicianCreated(Technician technicianToAdd, Uri imageUri) {
        hideKeyboard(this);

        showLoading();

        TechnicianRepo repo = TechnicianRepo.Companion.getInstance();
        // The repository reports the saved record or an error message; either way the loader is
        // hidden first.
        repo.createTechnician(technicianToAdd, imageUri, new TechnicianRepo.OnTechnicianSavedCallback() {
            @Override
            public void onTechnicianSaved(Technician insertedTechnician) {
                try {
                    hideLoading();
                    createMessageCreateTechnicianAlertDialog(insertedTechnician);
                } catch (NullPointerException ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                hideLoading();
                showErrorDialog(message);
            }
        });

        // The mail is queued in this same call and does not depend on the save callback's outcome.
        if (!SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
            // send login/password on email for technician
            String emailMessage = getString(R.string.current_login_title) +
                    " " +
                    technicianToAdd.email +
                    "\n" +
                    getString(R.string.current_password) +
                    " " +
                    technicianToAdd.password;

            // The body carries the new account's email and password as plain text.
            new SendMailTask(SendMailTask.CREATE_TECHNICIAN_ACTION).execute(getString(R.string.sign_up_data), emailMessage, technicianToAdd.email);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void createMessageCreateTechnicianAlertDialog(final Technician technician) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.congratulations));
        builder.setIcon( R.mipmap.ic_launcher);

        String roleType = getString(R.string.technician_insert_text);
        if(desiredRole.equals("moderator_role")) {
            roleType = getString(R.string.moderator_insert_text);
        }

        // The role text is inserted into one of two message formats, chosen by whether Firebase is
        // enabled.
        String message = getString(R.string.create_technician_message, roleType);
        if (SessionProvider.Companion.getInstance().isFirebaseEnabled()) {
            message = getString(R.string.firebase_create_technician_message, roleType);
        }

        // Non-cancelable, so only the continue button closes it. That button returns the inserted
        // technician under "technician_changed" with RESULT_OK.
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton( getString(R.string.action_continue),
                        (dialog, which) -> {
                            dialog.cancel();

                            Intent intentMain = new Intent();
                            intentMain.putExtra("technician_changed", technician);
                            setResult(RESULT_OK, intentMain);

                            finish();
                        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void showLoading() {
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if(progressBar != null){
            progressBar.setVisibility(View.GONE);
        }
    }

}
