/*
 * Loads all orders that share a combined id on a background thread, then opens the matching screen
 * from the activity that started the task. With more than one order it starts
 * CombinedOrdersActivity with the whole list, the clicked order id and the progress-dialog flag.
 * With exactly one order it opens OrderDetailsActivity for that order, and with none it does
 * nothing. The activity is reached only through a weak reference, so the task does not keep it
 * alive and starts no screen once it is gone.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.quatetia.adtd.adtlab.activity.details.CombinedOrdersActivity;
import com.quatetia.adtd.adtlab.activity.details.OrderDetailsActivity;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoadCombinedDetails extends AsyncTask<Object, Object, ArrayList<Detail>> {

    public static final String TAG = "LoadCombinedDetails";
    /**
     * The reference is weak so the pending task does not stop the activity from being collected;
     * it is read back in onPostExecute.
     */
    private final WeakReference<ADTD_Activity> activityRef;
    private String combinedId;
    private String clickedDetailId;
    private boolean needShowProgressDialog;

    /**
     * @param context Активити, которая запускает этот таск
     */
    public LoadCombinedDetails(ADTD_Activity context, String combinedDetailId, String clickedDetailId, boolean needShowProgressDialog) {
        activityRef = new WeakReference<>(context);
        this.combinedId = combinedDetailId;
        this.clickedDetailId = clickedDetailId;

        this.needShowProgressDialog = needShowProgressDialog;
    }

    @Override
    protected ArrayList<Detail> doInBackground(Object... params) {
        Log.d(TAG, "LoadCombinedDetails!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
        // This runs off the main thread, and AsyncTask hands the returned list to onPostExecute on
        // the main thread.
        return detailsDataSource.getDetailsByCombinedId(combinedId);
    }

    @Override
    protected void onPostExecute(ArrayList<Detail> details) {
        super.onPostExecute(details);

        ADTD_Activity activity = activityRef.get();
        // The activity may be collected while the query runs; in that case the result is dropped.
        if (activity == null) {
            return;
        }

        // details is used without a null check, so getDetailsByCombinedId must return a list,
        // which is empty when nothing matches.
        if (details.size() > 1) {
            Log.d(TAG, "LoadCombinedDetails details.size() = " + details.size());
            Intent combinedDetailsIntent = new Intent(activity, CombinedOrdersActivity.class);
            combinedDetailsIntent.putParcelableArrayListExtra(CombinedOrdersActivity.ARG_COMBINED_ORDERS, details);
            combinedDetailsIntent.putExtra(CombinedOrdersActivity.ARG_CLICKED_ORDER_ID, clickedDetailId);
            // The key is a plain string literal, so the receiving activity must read it with the
            // same literal.
            combinedDetailsIntent.putExtra("needShowProgressDialog", needShowProgressDialog);

            activity.startActivity(combinedDetailsIntent);
        } else if (details.size() > 0) {
            Intent detailIntent = new Intent(activity, OrderDetailsActivity.class);
            detailIntent.putExtra("detail_data", details.get(0));

            activity.startActivity(detailIntent);
        }
    }
}
