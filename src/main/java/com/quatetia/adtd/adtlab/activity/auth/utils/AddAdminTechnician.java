/*
 * Replaces all stored technicians with one admin technician on a background thread. doInBackground
 * deletes every row of the technicians table when the data source reports any. It then inserts the
 * given technician and stores the created record's id both as "technician_id" and as the admin
 * technician id. Finally it makes that record the session user with the ADMIN role. onPostExecute
 * adds nothing beyond the superclass call.
 */
package com.quatetia.adtd.adtlab.activity.auth.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.database.ADTD_LocalDBHelper;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.firebase.models.UserRole;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.List;

public class AddAdminTechnician extends AsyncTask<Void, Void, Void> {
    public static final String TAG = "AddAdminTechnician";
    /**
     * Used only to write preferences from the background thread.
     */
    Context context;

    private Technician technician;

    public AddAdminTechnician(Context context, Technician technician) {
        this.context = context;
        this.technician = technician;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
        List<Technician> techs = techniciansDataSource.getTechnicians();

        Log.d(TAG, "size = " + techs.size());

        // The delete runs as raw SQL on the writable database, not through the data source, and
        // only when the list is nonempty.
        if (techs.size() > 0) {
            ADTD_LocalDBHelper localDBHelper = ADTD_LocalDBHelper.getInstance();
            SQLiteDatabase localDb = localDBHelper.getWritableDatabase();
            localDb.execSQL("delete from technicians");
        }

        // The ids stored below come from the record returned by createTechnician, not from the
        // technician passed to the constructor.
        Technician createdTechnician = techniciansDataSource.createTechnician(this.technician);
        SharedPreferenceHelper.setString(context, "technician_id", createdTechnician._id);
        SharedPreferenceHelper.setAdminTechnicianId(context, createdTechnician._id);
        SessionProvider.Companion.getInstance().setUser(createdTechnician, UserRole.ADMIN);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}
