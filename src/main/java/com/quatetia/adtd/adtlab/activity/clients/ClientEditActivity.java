/*
 * Hosts ClientEditFragment for the doctor in the "editedDoctor" extra and returns the edited
 * doctor to its caller. The fragment receives the doctor as an argument. When it reports
 * onDoctorEdited, the result goes back as RESULT_OK in "updated_Doctor", the key
 * ClientDetailsActivity.onActivityResult reads.
 */
package com.quatetia.adtd.adtlab.activity.clients;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.clients.fragment.ClientEditFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

/**
 * Активity редактирование информации о контакте
 */
public class ClientEditActivity extends ADTD_Activity implements
        ClientEditFragment.OnDoctorEditListener
{
    private static final String TAG_DEBUG = ".adtd.adtd.activity.v2.doctors_v2.DoctorAddActivity";
    ClientEditFragment clientEditFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_doctor_edit_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.v2_doctor_edit_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent                   = getIntent();
        Doctor editedDoctor             = intent.getParcelableExtra("editedDoctor");
        // The extra must be present; a null doctor makes this log call throw NullPointerException.
        Log.d(TAG_DEBUG, editedDoctor._id);
        Bundle args = new Bundle();
        // Same argument key that ClientDetailsActivity uses for its fragment.
        args.putParcelable("AppCore.service.managers.DoctorsManagerGetDoctor", editedDoctor);

        // The fragment is created only on first launch. After recreation the manager restores it
        // with its arguments, so it is looked up instead.
        if (savedInstanceState == null) {
            clientEditFragment = new ClientEditFragment();
            clientEditFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction().replace(
                    R.id.v2_doctor_edit_activity_fragmentContainer, clientEditFragment).commit();
        } else {
            clientEditFragment = (ClientEditFragment) getSupportFragmentManager().findFragmentById(R.id.v2_doctor_edit_activity_fragmentContainer);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like Back and sets no result, so the caller gets null data and keeps the old
        // doctor.
        onBackPressed();
        return true;
    }

    @Override
    public void onDoctorEdited(Doctor editedDoctor) {
        Intent intent = new Intent();
        // "updated_Doctor" is the extra name ClientDetailsActivity reads. Changing it on only one
        // side would drop the edit.
        intent.putExtra("updated_Doctor", editedDoctor);
        setResult(RESULT_OK, intent);
        finish();
    }

}
