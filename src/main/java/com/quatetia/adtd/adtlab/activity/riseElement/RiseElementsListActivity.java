/*
 * Shows the list of rise elements and, depending on the "mode" extra, either opens an element's
 * details or starts creating a price for a doctor or technician. On every resume the list is
 * rebuilt. When Firebase is enabled it is read synchronously from the session; otherwise a
 * background task reads it from the local database. Either way it goes to RiseElementsListFragment
 * in a fresh argument bundle, and clicks come back through the fragment's listener interface. In
 * price mode a second background task checks whether a price for the chosen element already exists
 * before PriceAddActivity is opened.
 */
package com.quatetia.adtd.adtlab.activity.riseElement;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.prices.PriceAddActivity;
import com.quatetia.adtd.adtlab.activity.riseElement.fragment.RiseElementsListFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.PricesForTechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.RiseElementsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class RiseElementsListActivity extends ADTD_Activity
        implements RiseElementsListFragment.onRiseElementItemClickListener {

    private final static String TAG_DEBUG = ".activity.riseElement."
            + RiseElementsListActivity.class.getSimpleName();

    // Loader
    private LoadRiseElementsListData loader = null;

    private ProgressBar progressBar;

    // режим: 1-при создании цены, 0-для просмотра информации
    private boolean mode;
    private int typePrice;//1 - для доктора, 2 - для техника

    private String riseElementParam;//для проверки на уникальность прайса
    private Doctor doctor;//для создания прайса выбранным доктором
    private Technician technician;

    /**
     * Read once in onCreate, then used on every resume to choose which source feeds the list.
     */
    private boolean isFirebaseEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_rise_elements_activity);
        isFirebaseEnabled = SessionProvider.Companion.getInstance().isFirebaseEnabled();
        setSupportActionBar((Toolbar) findViewById(R.id.v2_riseElements_activity_toolbar));

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        this.progressBar = findViewById(R.id.v2_riseElements_activity_progressBar);

        Log.d(TAG_DEBUG, "onCreate");
        Intent intent = getIntent();
        // A missing "type_price" extra counts as 1, the doctor case. For 2 the Technician is read
        // from the same "doctor" key, and for any other value neither person is set.
        typePrice = intent.getIntExtra("type_price", 1);
        if (typePrice == 1) {
            doctor = intent.getParcelableExtra("doctor");
            // Falling back to an empty Doctor keeps doctor non-null, so CheckData can read
            // doctor._id directly.
            if (doctor == null) doctor = new Doctor();
            Log.d(TAG_DEBUG, "mode" + mode + " doctor=" + doctor.soname);
        } else if (typePrice == 2) {
            technician = intent.getParcelableExtra("doctor");
            if (technician == null) technician = new Technician();
        }
        mode = intent.getBooleanExtra("mode", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the list is rebuilt after coming back from
        // the add or details screens.
        if (isFirebaseEnabled) {
            loadFirebaseData();
        } else {
            loadLocalData();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG_DEBUG, "ActivityOnPause");
        // Stops a pending local load so it cannot hand a list to the fragment manager after the
        // activity has left the foreground.
        cancelLocalLoading();
        super.onPause();
    }

    @Override
    public void onBtnAddRiseElementClicked() {
        // isAllowedOnSecondaryDevice comes from ADTD_Activity; when it returns false the add
        // screen is not opened.
        if (!isAllowedOnSecondaryDevice()) return;
        startActivity(new Intent(this, RiseElementAddActivity.class));
    }

    @Override
    public void onRiseElementClicked(RiseElement riseElement) {
        Log.d(TAG_DEBUG, "riseElementId=" + riseElement._id);
        // In price mode the element id is stored for CheckData and startActivityPrice, which run
        // later and read riseElementParam then; otherwise the element itself travels as a
        // parcelable to the details screen.
        if (mode) {
            riseElementParam = riseElement._id;
            new CheckData().execute();
        } else {
            Intent intent = new Intent(this, RiseElementDetailsActivity.class);
            intent.putExtra("riseElement_data", riseElement);
            startActivity(intent);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like Back; returning true reports it as handled.
        onBackPressed();
        return true;
    }

    private void loadLocalData() {
        Log.e("my_logs", "loadLocalData");
        // Cancelling first keeps at most one loader alive, so rapid resumes cannot race two loads
        // into showFragment.
        cancelLocalLoading();
        loader = new LoadRiseElementsListData();
        // The thread pool executor lets this load run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void cancelLocalLoading() {
        if (loader != null) loader.cancel(true);
    }

    private void loadFirebaseData() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        List<RiseElement> dataList = SessionProvider.Companion.getInstance().getRiseElements();
        // An empty session list only shows a toast and leaves any fragment already in the
        // container in place.
        if (dataList.isEmpty()) {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            makeToast(R.string.list_empty);
        } else {
            showFragment(dataList);
        }
    }

    private void showFragment(List<RiseElement> list) {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // The cast requires the list to be an ArrayList; the local loader always builds one.
        bundle.putParcelableArrayList("riseElementsLoaded", (ArrayList<? extends Parcelable>) list);
        bundle.putBoolean("mode", mode);
        bundle.putInt("type_price", typePrice);

        RiseElementsListFragment fragment = new RiseElementsListFragment();
        fragment.setArguments(bundle);

        // replace rather than add, so each reload swaps out the previous fragment instead of
        // stacking another one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.v2_riseElements_activity_fragmentContainer, fragment)
                .commit();
    }

    private class LoadRiseElementsListData
            extends AsyncTask<Void, Void, List<RiseElement>> {

        /**
         * Set only by remove(); doInBackground checks it between steps, and onPostExecute skips
         * showing the list once it is set.
         */
        private boolean removed = false;

        protected void remove() {
            removed = true;
            Log.e(TAG_DEBUG, "removed");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<RiseElement> doInBackground(Void... params) {
            if (removed) return null;
            RiseElementsDataSource riseElementsDataSource = RiseElementsDataSource.getInstance();
            if (removed) return null;
            List<RiseElement> res = new ArrayList<>();
            if (removed) return null;
            // The rows are copied into a new ArrayList, which is what showFragment's cast relies
            // on.
            res.addAll(riseElementsDataSource.getRiseElementsList());
            return res;
        }

        @Override
        protected void onPostExecute(List<RiseElement> list) {
            super.onPostExecute(list);
            // A task stopped with cancel never reaches here, because AsyncTask calls onCancelled
            // instead; the removed flag covers the other way of stopping it.
            if (!removed) showFragment(list);
        }
    }

    /**
     * check comes from CheckData. 1 means a matching price already exists, so only a toast is
     * shown. 0 opens PriceAddActivity for the element and finishes this screen so that Back skips
     * the list. A typePrice other than 1 or 2 does nothing.
     */
    private void startActivityPrice(int check) {
        if (typePrice == 1) {//создание прайса для выбранного доктора
            if (check == 1) {
                Toast.makeText(getApplicationContext(),
                        AppDTLab.Companion.getResString(R.string.price_priceForTechnicianAlreadyExists),
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                intent.putExtra("type", "riseElements:");
                intent.putExtra("objectId", riseElementParam);
                intent.putExtra("doctor", doctor);
                startActivity(intent);
                finish();
            }
        } else if (typePrice == 2) {
            if (check == 1) {
                Toast.makeText(getApplicationContext(),
                        AppDTLab.Companion.getResString(R.string.price_priceForTechnicianAlreadyExists),
                        Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, PriceAddActivity.class);
                // Only the technician branch sends "type_price", and the technician travels under
                // the "doctor" key just as the doctor does in the other branch.
                intent.putExtra("type_price", typePrice);
                intent.putExtra("type", "riseElements:");
                intent.putExtra("objectId", riseElementParam);
                intent.putExtra("doctor", technician);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Looks up an existing price by the person's id and "riseElements:" plus the element id; for
     * example, element "17" gives "riseElements:17". A result whose elementId is null means no
     * price exists and yields 0. Every other path, including a typePrice other than 1 or 2, yields
     * 1.
     */
    private class CheckData extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            if (typePrice == 1) {//проверка для Доктора
                if (PricesDataSource.getInstance().getPriceByDoctorVsObject(doctor._id,
                        "riseElements:" + riseElementParam).elementId == null) {
                    return 0;
                }
            } else if (typePrice == 2) {
                if (PricesForTechniciansDataSource.getInstance().getPriceByTechnicianVsObject(technician._id,
                        "riseElements:" + riseElementParam).elementId == null) {
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer check) {
            super.onPostExecute(check);
            Log.e(TAG_DEBUG, "CHECK" + check);
            // Runs on the UI thread, so startActivityPrice can show a toast or start an activity
            // directly.
            startActivityPrice(check);
        }
    }
}
