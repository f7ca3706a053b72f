/*
 * Loads technicians in the background and hands them to the delegate on the UI thread. An id of
 * "0" loads every technician. Any other id yields a two-item list: that technician, then the
 * admin. The delegate must be set before the task finishes, and remove() suppresses delivery.
 */
package com.quatetia.adtd.adtlab.activity.auth.utils;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class LoadTechniciansListData extends AsyncTask<Void, Void, List<Technician>> {
    public AsyncResponse delegate = null;
    private String technicianId;
    /**
     * Set by remove(); checked only when the result arrives, so the loading work itself still
     * runs.
     */
    private boolean removed = false;

    public LoadTechniciansListData(String technicianId) {
        this.technicianId = technicianId;
    }

    protected void remove(){
        removed = true;
    }

    @Override
    protected List<Technician> doInBackground(Void... params) {
        TechniciansDataSource dataSource = TechniciansDataSource.getInstance();
        List<Technician> technicians = new ArrayList<>();
        dataSource.getTechnicianAdmin();

        // technicianId must not be null. For example, "42" yields [technician 42, admin], while
        // "0" yields the full list.
        if(!technicianId.equals("0")) {
            technicians.add(dataSource.getTechnicianById(technicianId));
            technicians.add(dataSource.getTechnicianAdmin());
        } else {
            technicians.addAll(dataSource.getTechnicians());
        }
        return technicians;
    }

    @Override
    protected void onPostExecute(List<Technician> technicians) {
        super.onPostExecute(technicians);
        // A task marked as removed finishes without touching its delegate.
        if(!removed)
            delegate.processFinish(technicians);
    }
}
