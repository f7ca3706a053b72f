/*
 * Loads, on a background thread, all order details for one doctor from the shared details data
 * source and hands the list back to the main thread. The cancellation checks between steps let a
 * cancelled task skip the query or return null instead of a list. onPostExecute only returns early
 * on cancellation and does nothing with the result.
 */
package com.quatetia.adtd.adtlab.appCore.loaders.comb_orders;

import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.combination_of_orders.CheckOrdersForActionsActivity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorsOrdersListLoader extends AsyncTask<Doctor, Void, List<Detail>> {
    public static final String TAG = "DoctorsListLoader";
    private CheckOrdersForActionsActivity activity;
    /**
     * Filled by addAll rather than replaced, so the list returned from doInBackground is this same
     * instance held by the task.
     */
    List<Detail> details = new ArrayList<>();


    public DoctorsOrdersListLoader(CheckOrdersForActionsActivity activity) {

        this.activity = activity;
    }

    @Override
    protected List<Detail> doInBackground(Doctor... params) {
        if (isCancelled()) return null;

        DetailsDataSource ds = DetailsDataSource.getInstance();
        if (isCancelled()) return null;

        // Needs at least one Doctor argument: params[0] is read without a length check and only
        // its _id goes to the query, so any extra doctors are ignored.
        details.addAll(ds.getAllOrdersByDoctor(params[0]._id));
        if (isCancelled()) return null;

        return details;
    }

    @Override
    protected void onPostExecute(List<Detail> details) {
        super.onPostExecute(details);
        if (isCancelled()) return;

    }
}
