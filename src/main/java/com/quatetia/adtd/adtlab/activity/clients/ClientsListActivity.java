/*
 * Hosts the doctors list screen. It sets up the toolbar with an up button, places a
 * ClientsListFragment in the container and acts as that fragment's click listener. Add clicks
 * start ClientAddActivity and item clicks start ClientDetailsActivity, both for a result. A
 * returned changed Doctor makes the fragment reload its data, so the list reflects edits made on
 * those screens.
 */
package com.quatetia.adtd.adtlab.activity.clients;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.clients.fragment.ClientsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

public class ClientsListActivity extends ADTD_Activity implements ClientsListFragment.onDoctorItemClickListener {

    /**
     * These request codes let onActivityResult tell a return from the details screen apart from a
     * return from the add screen.
     */
    private static final int DOCTOR_LIST_REQUEST_DETAILS = 301;
    private static final int DOCTOR_LIST_REQUEST_ADD = 302;
    private static final String TAG_DEBUG = ".activity.doctors.DoctorsListActivity";
    private static final String TAG = "life_cycle";

    Toolbar toolbar;
    ClientsListFragment doctorsListFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_doctors_activity);
        Log.d(TAG, "DoctorsListActivity onCreate");
        toolbar = (Toolbar) findViewById(R.id.v2_doctors_activity_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The fragment is kept in a field so onActivityResult can ask it to reload; replace drops
        // any fragment already in the container.
        doctorsListFragment = new ClientsListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.v2_doctors_activity_fragmentContainer, doctorsListFragment).commit();
    }

    @Override
    public void onBtnAddDoctorClicked() {
        // Returns without opening the add screen when isAllowedOnSecondaryDevice() is false.
        if ( ! isAllowedOnSecondaryDevice()) return;
        Intent intent = new Intent(this, ClientAddActivity.class);
        startActivityForResult(intent, DOCTOR_LIST_REQUEST_ADD);
    }

    @Override
    public void onDoctorClicked(Doctor doctor, ImageView imageView, TextView tvDoctorName, TextView tvDoctorPhone) {
        Log.d(TAG, "doctorId="+doctor._id);
        Intent intent = new Intent(this, ClientDetailsActivity.class);
        intent.putExtra("doctor_data", doctor);
        // From API 21 the image, name and phone views are paired with transition names so the
        // details screen can animate them as shared elements; older versions start it without the
        // animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    Pair.create(imageView, "doctor_profile_image"),
                    Pair.create(tvDoctorName, "doctor_profile_name"),
                    Pair.create(tvDoctorPhone, "doctor_phone"));
            startActivityForResult(intent, DOCTOR_LIST_REQUEST_DETAILS, options.toBundle());
        } else {
            startActivityForResult(intent, DOCTOR_LIST_REQUEST_DETAILS);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the toolbar behaves like the back button, and returning true marks the navigation
        // as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        android.util.Log.e(TAG, "onActivityResult: ");
        Doctor updatedDoctor = null;
        if (data != null) {
            // Both request codes read the same extra. Results for any other code, or without that
            // extra, leave updatedDoctor null, so nothing is reloaded.
            if (requestCode == DOCTOR_LIST_REQUEST_ADD) {
                updatedDoctor = data.getParcelableExtra("doctor_changed");
            } else if (requestCode == DOCTOR_LIST_REQUEST_DETAILS) {
                updatedDoctor = data.getParcelableExtra("doctor_changed");
            }

            if (updatedDoctor != null && doctorsListFragment != null) {
                android.util.Log.e(TAG, "updatedDoctor != null");
                doctorsListFragment.updateData();
            }
        }
    }

    @Override
    public void jobAfterGrantedCallPermission(String phoneNumber) {
        try {
            // ACTION_CALL dials straight away and needs the call permission; a SecurityException
            // is only printed, so in that case the call does not happen.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (SecurityException e){
            e.printStackTrace();
        }
    }
}
