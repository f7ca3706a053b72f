/*
 * Runs a two-tab wizard for adding a dental work detail and acts as the listener for both of its
 * fragments. onCreate reads the "page", "teeth" and optional "doctor" extras and points its two
 * fragment fields at any fragments restored by the pager. It then passes them their inputs and
 * opens the pager on the second tab. Fragment callbacks trigger list loads from repositories and
 * local data sources, calendar picks, audio recording with upload, and order creation. Each async
 * result is pushed back into the second fragment. Back press asks for confirmation and deletes the
 * temp order and voice folders before closing.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.calendar.CalendarActivity;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart2;
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailAddFragmentPart3;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorThemesDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.ColorsDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;
import com.quatetia.adtd.adtlab.appCore.models.Cast;
import com.quatetia.adtd.adtlab.appCore.models.Color;
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.cad_cam.CadCamRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.cast.CastRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.media.MediaRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.service.managers.FileManager;
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.RecordAudioContract;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Both fragments talk to the activity only through these two listener interfaces, so every data
 * request from them ends up in one of the methods below.
 */
public class DetailAddTabsActivity extends ADTD_Activity
        implements DetailAddFragmentPart2.OnDetailAddFragmentPart2Listener,
        DetailAddFragmentPart3.OnDetailFragmentPart3Listener {

    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = ".activity.details.DetailAddTabsActivity";
    /**
     * Both request codes are also sent to CalendarActivity as the "type" extra, and
     * onActivityResult switches on them to decide which date setter receives the result.
     */
    private static final int CODE_RETURN_FITTING_DATE = 101;
    private static final int CODE_RETURN_DELIVERY_DATE = 102;
    /**
     * The launcher is registered in a field initializer so registration happens before the
     * activity starts, as the result API requires; a null result is dropped without feedback.
     */
    ActivityResultLauncher<Void> mRecordAudioLauncher = registerForActivityResult(new RecordAudioContract(),
            result -> {
                if (result != null) {
                    onRecordReceived(result);
                }
            });
    private String teeth;
    private Doctor doctor;
    /**
     * These fresh instances are only used on a first start; after recreation onCreate swaps in the
     * instances the FragmentManager restored.
     */
    private DetailAddFragmentPart2 detailAddFragmentPart2 = new DetailAddFragmentPart2();
    private DetailAddFragmentPart3 detailAddFragmentPart3 = new DetailAddFragmentPart3();
    /**
     * Each list is reused for the life of the activity: its loader clears it, refills it in place
     * and hands the same object to the fragment.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private List<Technician> technicianList = new ArrayList<>();
    private List<CAD_CAM> cadCamList = new ArrayList<>();
    private List<Cast> castList = new ArrayList<>();
    private List<Color> colorList = new ArrayList<>();
    private List<ColorTheme> colorThemeList = new ArrayList<>();
    private List<ElementProsthesis> elementProsthesisList = new ArrayList<>();
    private List<RiseElement> riseElementList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent incomingIntent = getIntent();
        // page only reaches the switch in setupViewPager, whose cases do nothing, so the tab shown
        // does not depend on it.
        String page = incomingIntent.getStringExtra("page");
        teeth = incomingIntent.getStringExtra("teeth");
        // The doctor extra is optional; without it the second fragment gets no arguments bundle
        // from here.
        if (incomingIntent.hasExtra("doctor")) {
            doctor = incomingIntent.getParcelableExtra("doctor");
        }

        Log.e(TAG_DEBUG, "page=" + page + "teeth" + teeth);

        setContentView(R.layout.v2_detail_add_tabs_activity);
        Toolbar toolbar = findViewById(R.id.v2_detail_add_tabs_activity_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }

        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>" and
        // reuses tagged fragments instead of calling getItem. After recreation the fields must
        // therefore point at those restored instances, for example position 1 for part 3.
        // Otherwise teeth, dates and lists would go to fragments that are never shown.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment restoredPart2 = fm.findFragmentByTag("android:switcher:" + R.id.v2_detail_add_tabs_activity_viewPager + ":0");
            Fragment restoredPart3 = fm.findFragmentByTag("android:switcher:" + R.id.v2_detail_add_tabs_activity_viewPager + ":1");
            if (restoredPart2 instanceof DetailAddFragmentPart2) {
                detailAddFragmentPart2 = (DetailAddFragmentPart2) restoredPart2;
            }
            if (restoredPart3 instanceof DetailAddFragmentPart3) {
                detailAddFragmentPart3 = (DetailAddFragmentPart3) restoredPart3;
            }
        }

        // Teeth are pushed on every onCreate, restored or not, because the restored fragments are
        // given them again here.
        detailAddFragmentPart2.setParams(teeth);

        detailAddFragmentPart3.setTeeth(teeth);
        if (doctor != null) {
            Bundle args = new Bundle();
            args.putParcelable("doctor", doctor);
            detailAddFragmentPart3.setArguments(args);
        }

        // The pager is wired only after the fragment fields are resolved, so the adapter holds the
        // same instances that the callbacks later update.
        ViewPager viewPager = findViewById(R.id.v2_detail_add_tabs_activity_viewPager);
        setupViewPager(viewPager, page);

        TabLayout tabLayout = findViewById(R.id.v2_detail_add_tabs_activity_tabs);
        // The tab strip is looked up with a null check; without it the pager still works, just
        // with no tab headers.
        if(tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Back never closes the screen directly; super.onBackPressed is not called, and only the
     * dialog's positive button deletes the two temp folders and finishes.
     */
    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_exit_title));
        builder.setPositiveButton(AppDTLab.Companion.getResString(android.R.string.yes), (dialog, which) -> {
            FileManager.deleteRecursive(new File(FileManager.FILES_DIRECTORY("temp_order")));
            FileManager.deleteRecursive(new File(FileManager.FILES_DIRECTORY("temp_voice")));
            DetailAddTabsActivity.this.finish();
        });
        builder.setNegativeButton(AppDTLab.Companion.getResString(android.R.string.no), (dialog, which) -> {
            //nothing
        });
        builder.show();
    }

    /**
     * Fragments are added in a fixed order so their positions, 0 and 1, match the tags searched in
     * onCreate. The pager always opens at index 1, the second fragment.
     */
    private void setupViewPager(ViewPager viewPager, String page) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(detailAddFragmentPart2, AppDTLab.Companion.getResString(R.string.details_add_tabs_step1_text));
        adapter.addFragment(detailAddFragmentPart3, AppDTLab.Companion.getResString(R.string.details_add_tabs_step2_text));
        switch (page){
            case "2":
                break;
            case "3":
                break;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(1);
    }

    /**
     * Fragments and titles are kept in parallel lists, so index i in one belongs to index i in the
     * other; addFragment is the only place that grows them, keeping both the same size.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }



    /**
     * Sends the teeth back under "teeth_returned" together with the chosen type, then finishes so
     * only the DetailAddActivity remains.
     */
    @Override
    public void onPressedTypeProsthesis(TypeProsthesis typeProsthesis) {
        Intent intent = new Intent(this, DetailAddActivity.class);
        intent.putExtra("teeth_returned", teeth);
        intent.putExtra("typeProsthesis", typeProsthesis);
        intent.putExtra("not_launcher", "launcher");
        startActivity(intent);
        finish();
    }

    /**
     * Creation is asynchronous. On success the detail's doctor is recorded in the data-change
     * tracker and the screen closes. A NullPointerException there is only printed, leaving the
     * screen open. On failure a toast is shown and the form stays, so the user can submit again.
     */
    @Override
    public void onDetailCreated(Detail newDetail) {
        Log.d(TAG_DEBUG, "current price = "+newDetail.endPrice);
        OrdersRepo.Companion.getInstance().createOrder(newDetail, new OrdersRepo.OnActionDoneCallback() {
            @Override
            public void onActionDone() {
                try {
                    AppDTLab.Companion.getDataChanges().addDoctorWithChanges(newDetail.doctor);
                    DetailAddTabsActivity.this.finish();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                makeToast(getString(R.string.common_error));
            }
        });
    }

    @Override
    public void onDetailFragmentPart3DoctorSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3DoctorSpinnerLoad()");
        loadDoctorsList();
    }

    @Override
    public void onDetailFragmentPart3TechnicianSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3DoctorSpinnerLoad()");
        loadTechniciansList();
    }

    @Override
    public void onDetailFragmentPart3CadCamSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3CadCamSpinnerLoad()");
        loadCadCamsList();
    }

    @Override
    public void onDetailFragmentPart3CastSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3CastSpinnerLoad()");
        loadCastsList();
    }

    @Override
    public void onDetailFragmentPart3ElementsProsthesisLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ElementsProsthesisLoad()");
        loadElementsProsthesisList();
    }

    @Override
    public void onDetailFragmentPart3RiseElementsLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3RiseElementsLoad()");
        loadRiseElementsList();
    }

    /**
     * Colors depend on the chosen theme id, so a new task runs each time the theme changes; its
     * constructor clears the old colors at once.
     */
    @Override
    public void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeid) {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId)");
        new LoadColorsList(colorList, colorThemeid).execute();
    }

    @Override
    public void onDetailFragmentPart3ColorThemeSpinnerLoad() {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorThemeSpinnerLoad()");
        new LoadColorsThemesList(colorThemeList).execute();
    }

    /**
     * The result comes back through onActivityResult under CODE_RETURN_FITTING_DATE.
     */
    @Override
    public void onPressSelectFittingDate() {
        Log.d(TAG_DEBUG, "select fitting date");
        Intent calendarIntent = new Intent(this, CalendarActivity.class);
        calendarIntent.putExtra("type", CODE_RETURN_FITTING_DATE);
        startActivityForResult(calendarIntent, CODE_RETURN_FITTING_DATE);
    }

    @Override
    public void onPressSelectDeliveryDate() {
        Log.d(TAG_DEBUG, "select delivery date");
        Intent calendarIntent = new Intent(this, CalendarActivity.class);
        calendarIntent.putExtra("type", CODE_RETURN_DELIVERY_DATE);
        startActivityForResult(calendarIntent, CODE_RETURN_DELIVERY_DATE);
    }

    @Override
    public void onPressBtnMakeSoundRecord() {
        // The contract takes no input, so null is passed; the recorded Uri arrives in the launcher
        // callback declared with the fields.
        mRecordAudioLauncher.launch(null);
    }


    /**
     * Only RESULT_OK is handled. Missing extras fall back to 1970-01-01, and any exception, such
     * as a null data intent, ends in a generic toast instead of a crash.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            try {
                Log.e(TAG, "_____________________Activity.RESULT_OK");
                switch (requestCode) {
                    case CODE_RETURN_FITTING_DATE: {
                        int nYear = data.getIntExtra("year", 1970);
                        int nMonth = data.getIntExtra("month", 1);
                        int nDay = data.getIntExtra("day", 1);
                        detailAddFragmentPart3.setFittingDate(nYear, nMonth, nDay);
                    }
                    break;
                    case CODE_RETURN_DELIVERY_DATE: {
                        int nYear = data.getIntExtra("year", 1970);
                        int nMonth = data.getIntExtra("month", 1);
                        int nDay = data.getIntExtra("day", 1);
                        detailAddFragmentPart3.setDeliveryDate(nYear, nMonth, nDay);
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A loading indicator is shown and the list scrolled down before the save starts. On success
     * the saved Uri string is added, the record list is rebuilt and scrolled again. On failure the
     * indicator is hidden and a toast is shown.
     */
    private void onRecordReceived(Uri parsedPath) {
        if (detailAddFragmentPart3 != null) {
            detailAddFragmentPart3.showLoading(getString(R.string.record_uploading));
            detailAddFragmentPart3.moveToDown();
        }
        MediaRepo.Companion.saveRecord(parsedPath, new MediaRepo.OnFileSavedCallback() {
            @Override
            public void onFilesSaved(Uri savedUri) {
                if (detailAddFragmentPart3 != null) {
                    detailAddFragmentPart3.hideLoading();
                    detailAddFragmentPart3.addRecordPath(savedUri.toString());
                    detailAddFragmentPart3.prepareRecordsList();
                    detailAddFragmentPart3.moveToDown();
                }
            }

            @Override
            public void onFailure() {
                if (detailAddFragmentPart3 != null) {
                    detailAddFragmentPart3.hideLoading();
                    makeToast(R.string.can_not_add_record);
                }
            }
        });
    }


    /**
     * The list is cleared before the request so an old result never mixes with the new one. The
     * callback fills it only while the activity is not finishing and the fragment exists, so a
     * late reply after closing is ignored. The five loaders below follow the same pattern.
     */
    private void loadDoctorsList() {
        doctorList.clear();
        DoctorRepo.Companion.getInstance().getDoctorsList(lst -> {
            if (!isFinishing() && detailAddFragmentPart3 != null) {
                doctorList.addAll(lst);
                detailAddFragmentPart3.setDoctorsList(doctorList);
            }
        });
    }

    /**
     * Same clear-then-refill pattern as the doctor loader, using technicians.
     */
    private void loadTechniciansList() {
        technicianList.clear();
        TechnicianRepo.Companion.getInstance().getTechniciansList(lst -> {
            if (!isFinishing() && detailAddFragmentPart3 != null) {
                technicianList.addAll(lst);
                detailAddFragmentPart3.setTechniciansList(technicianList);
            }
        });
    }

    /**
     * Same pattern, filled from the CAD/CAM repository.
     */
    private void loadCadCamsList() {
        cadCamList.clear();
        CadCamRepo.Companion.getInstance().getCadCamList(lst -> {
            if (!isFinishing() && detailAddFragmentPart3 != null) {
                cadCamList.addAll(lst);
                detailAddFragmentPart3.setCadCamsList(cadCamList);
            }
        });
    }

    /**
     * Only active casts are requested, so inactive ones never reach the fragment's choices.
     */
    private void loadCastsList() {
        castList.clear();
        CastRepo.Companion.getInstance().getActiveCasts(lst -> {
            if (!isFinishing() && detailAddFragmentPart3 != null) {
                castList.addAll(lst);
                detailAddFragmentPart3.setCastsList(castList);
            }
        });
    }

    /**
     * Same pattern for prosthesis elements.
     */
    private void loadElementsProsthesisList() {
        elementProsthesisList.clear();
        ElementProsthesisRepo.Companion.getInstance().getElementProsthesisList(lst -> {
            if (!isFinishing() && detailAddFragmentPart3 != null) {
                elementProsthesisList.addAll(lst);
                detailAddFragmentPart3.setElementsProsthesisList(elementProsthesisList);
            }
        });
    }

    /**
     * Same pattern for rise elements.
     */
    private void loadRiseElementsList() {
        riseElementList.clear();
        RiseElementsRepo.Companion.getInstance().getRiseElementsList(lst -> {
            if (!isFinishing() && detailAddFragmentPart3 != null) {
                riseElementList.addAll(lst);
                detailAddFragmentPart3.setRiseElementsList(riseElementList);
            }
        });
    }

    /**
     * Acts only while the inherited wait dialog is showing. The current dialogs are cancelled and
     * a new non-cancelable dialog with the sync message replaces it, so the user cannot dismiss it
     * while sync runs.
     */
    @Override
    public void changeProgressDialogMessage() {
        if ((progressDialogWaitConnection != null) && progressDialogWaitConnection.isShowing()) {
            cancelDialogs();
            progressDialogWaitConnection = new ProgressDialog(this);
            progressDialogWaitConnection.setTitle(getString(R.string.progress_bar_wait_title_1));
            progressDialogWaitConnection.setMessage(getString(R.string.sync_in_progress));
            progressDialogWaitConnection.setCancelable(false);
            progressDialogWaitConnection.show();
        }
    }


    /**
     * An inner class that keeps a reference to the activity to reach the fragment field, hence the
     * suppressed lint warning. The query runs off the main thread and the list update happens in
     * onPostExecute on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadColorsList extends AsyncTask<Void, Integer, List<Color>> {
        private List<Color> colors;
        private ColorsDataSource dataSource = ColorsDataSource.getInstance();
        private String colorThemeId;

        LoadColorsList(List<Color> colors, String colorThemeId) {
            this.colors = colors;
            colors.clear();
            this.colorThemeId = colorThemeId;
        }

        @Override
        protected List<Color> doInBackground(Void... unused) {
            // Any stored color named exactly "Bleach" is renamed to " Bleach" with a leading space
            // and saved. A later run finds no exact match, so each such row is updated once. The
            // query is then run again so the returned list contains the renamed entries.
            for (Color c :
                    dataSource.getColorsByColorThemeId(colorThemeId)) {
                if (c.getColor_name().equals("Bleach")){
                    c.color_name=" Bleach";
                    dataSource.updateColor(c);
                }
            }

            return dataSource.getColorsByColorThemeId(colorThemeId);
        }

        @Override
        protected void onPostExecute(List<Color> c) {
            // A null result or a missing fragment skips the update, leaving the list as the
            // constructor cleared it.
            if (c != null && detailAddFragmentPart3 != null) {
                colors.clear();
                colors.addAll(c);
                detailAddFragmentPart3.setColorsList(colors);
                Log.d(TAG_DEBUG, "onPostExecute " + colors.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(c);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadColorsThemesList extends AsyncTask<Void, Integer, List<ColorTheme>> {
        private List<ColorTheme> colorThemes;
        private ColorThemesDataSource dataSource = ColorThemesDataSource.getInstance();

        LoadColorsThemesList(List<ColorTheme> colorThemes) {
            this.colorThemes = colorThemes;
            colorThemes.clear();
        }

        @Override
        protected List<ColorTheme> doInBackground(Void... unused) {
            return dataSource.getColorThemes();
        }

        @Override
        protected void onPostExecute(List<ColorTheme> c) {
            // The list is cleared again before filling, so only one result reaches the fragment
            // even if two tasks overlapped.
            if (c != null && detailAddFragmentPart3 != null) {
                colorThemes.clear();
                colorThemes.addAll(c);
                detailAddFragmentPart3.setColorsThemesList(colorThemes);
                Log.d(TAG_DEBUG, "onPostExecute " + colorThemes.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(c);
        }
    }

}
