/*
 * Edits an existing order on two swipeable tabs, a tooth selection page and a details form. The
 * activity is the listener for both fragments: the form asks it to load spinner data, which
 * arrives from repository callbacks or AsyncTasks and is pushed back into the form. The form also
 * asks it to open the calendar, prosthesis type and audio recording screens, whose results are
 * routed back to the fragments. The detail field holds the order being edited: a prosthesis type
 * result replaces it, uploaded records are added to it, and it is passed as the original when
 * OrdersRepo saves the edit. Paid orders switch the screen to a limited mode.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.quatetia.adtd.adtlab.activity.details.fragment.DetailEditFragmentPart3;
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
import com.quatetia.adtd.adtlab.appCore.utils.activitycontracts.RecordAudioContract;
import com.quatetia.adtd.adtlab.appCore.utils.view.LoaderView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailEditTabsActivity extends ADTD_Activity implements DetailAddFragmentPart2.OnDetailAddFragmentPart2Listener,
        DetailEditFragmentPart3.OnDetailFragmentPart3Listener {

    private static final String TAG = "DetailEditTabsActivity";
    private static final String TAG_DEBUG = ".activity.details.DetailEditTabsActivity";

    /**
     * Key of the incoming order parcel read in onCreate; the two keys below label the saved order
     * and the patient flag sent onward after a successful save.
     */
    public static final String EXTRA_EDIT_ORDER = "editedDetail";
    public static final String EXTRA_DETAIL = "detail_data";
    public static final String EXTRA_PATIENT = "patient";

    /**
     * Edit modes: the form fragment receives the chosen mode, and only the full mode lets a
     * prosthesis type tap open the type editor.
     */
    public static final int MODE_EDIT_FULL = 901;
    public static final int MODE_EDIT_LIMITED = 902;
    public int modeEdit = MODE_EDIT_FULL;

    /**
     * Request codes for CalendarActivity; each is also sent as its "type" extra, and
     * onActivityResult uses it to decide which date the result sets.
     */
    private static final int CODE_RETURN_FITTING_DATE = 101;
    private static final int CODE_RETURN_DELIVERY_DATE = 102;

    private static final int REQUEST_VOICE_RECORD = 108;
    /**
     * Request code of the DetailEditActivity launch; its result brings back a whole edited detail.
     */
    private static final int REQUEST_TYPE_PROSTHESIS = 109;

    /**
     * Order being edited. It is passed as the original to editOrder, replaced by a prosthesis type
     * result and extended with uploaded record URIs.
     */
    private Detail detail;

    private LoaderView progressLoading;

    /**
     * Registered while the field is initialised, because registerForActivityResult must be called
     * before the activity reaches STARTED. A null URI means no recording came back and is ignored.
     */
    ActivityResultLauncher<Void> mRecordAudioLauncher = registerForActivityResult(new RecordAudioContract(), uri -> {
                if (uri != null) {
                    onRecordReceived(uri);
                }
            }
    );

    /**
     * Either restored from the fragment manager or created in onCreate, so it is non-null after
     * onCreate.
     */
    private DetailEditFragmentPart3 detailEditFragmentPart3;

    /**
     * Built eagerly, then swapped for the restored instance when the activity is recreated.
     */
    private DetailAddFragmentPart2 detailEditFragmentPart2 = new DetailAddFragmentPart2();

    /**
     * Each list object is reused for every load: it is cleared before a request, filled in the
     * callback, and the same instance is handed to the form fragment.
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

        Intent intent = getIntent();
        // Chooses the first visible tab in setupViewPager: "Step2" selects the form, anything else
        // the tooth page.
        String startPage = intent.getStringExtra("page");

        detail = intent.getParcelableExtra(EXTRA_EDIT_ORDER);
        // Paid orders are edited in limited mode, and that mode is handed to the form fragment
        // below.
        if (detail.isStatusPayed()) modeEdit = MODE_EDIT_LIMITED;

        setContentView(R.layout.v2_detail_add_tabs_activity);

        Toolbar toolbar = findViewById(R.id.v2_detail_add_tabs_activity_toolbar);
        setSupportActionBar(toolbar);

        // The toolbar becomes the action bar but stays hidden, with no title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().hide();
        }

        progressLoading = findViewById(com.quatetia.adtd.online.R.id.progressLoading);

        // After recreation the FragmentPagerAdapter has already restored its fragments under tags
        // "android:switcher:<pagerId>:<position>". Reusing them keeps these fields pointing at the
        // visible instances; otherwise callbacks would update new fragments that are never shown.
        if (savedInstanceState != null) {
            Fragment p2 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.v2_detail_add_tabs_activity_viewPager + ":0");
            Fragment p3 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.v2_detail_add_tabs_activity_viewPager + ":1");
            if (p2 instanceof DetailAddFragmentPart2) detailEditFragmentPart2 = (DetailAddFragmentPart2) p2;
            if (p3 instanceof DetailEditFragmentPart3) detailEditFragmentPart3 = (DetailEditFragmentPart3) p3;
        }

        // The teeth are passed on every creation, including to a restored instance.
        detailEditFragmentPart2.setParams(detail.teeth);
        // A new form is created only when none was restored; it receives the order and the edit
        // mode.
        if (detailEditFragmentPart3 == null) detailEditFragmentPart3 = DetailEditFragmentPart3.newInstance(detail, modeEdit);

        ViewPager viewPager = findViewById(R.id.v2_detail_add_tabs_activity_viewPager);
        setupViewPager(viewPager, startPage);

        TabLayout tabLayout = findViewById(R.id.v2_detail_add_tabs_activity_tabs);
        // The tab titles come from the adapter's getPageTitle.
        if (tabLayout != null) tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // confirm for exit
    @Override
    public void onBackPressed() {
        // Back press only asks for confirmation; the activity finishes only on Yes, which discards
        // any unsaved edits.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_exit_title));
        builder.setPositiveButton(AppDTLab.Companion.getResString(android.R.string.yes), (dialog, which) -> finish());
        builder.setNegativeButton(AppDTLab.Companion.getResString(android.R.string.no), (dialog, which) -> {
            // if this button is clicked, just close dialog
        });
        builder.show();
    }

    // sets up TABS editing fragments
    private void setupViewPager(ViewPager viewPager, String startPage) {
        // The order of addFragment calls defines positions 0 and 1. These must match the tag
        // positions looked up in onCreate.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(detailEditFragmentPart2, AppDTLab.Companion.getResString(R.string.details_add_tabs_step1_text));
        adapter.addFragment(detailEditFragmentPart3, AppDTLab.Companion.getResString(R.string.details_add_tabs_step2_text));
        int startPageNumber = 0;
        // "Step1" and any other string keep page 0; "Step2" gives page 1.
        switch (startPage) {
            case "Step1":
                break;
            case "Step2":
                startPageNumber = 1;
                break;
        }
        // The adapter is set first so that setCurrentItem has pages to select.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startPageNumber);
    }

    @Override
    public void onPressedTypeProsthesis(TypeProsthesis type) {
        // In limited mode the tap does nothing. In full mode DetailEditActivity gets the current
        // teeth, the tapped type and the whole detail, and its result arrives under
        // REQUEST_TYPE_PROSTHESIS.
        if (modeEdit == MODE_EDIT_FULL) {
            Intent detailEditIntent = new Intent(this, DetailEditActivity.class);
            detailEditIntent.putExtra("teeth_returned", detail.teeth);
            detailEditIntent.putExtra("typeProsthesis", type);
            detailEditIntent.putExtra("detail", detail);
            startActivityForResult(detailEditIntent, REQUEST_TYPE_PROSTHESIS);
        }
    }

    @Override
    public void onDetailEdited(Detail newDetail) {
        Log.d("my_logs", "onDetailEdited id = " + newDetail._id);
        Log.d("DetailDetFragment", "onDetailEdited newDetail = " + newDetail);

        // The loader stays up until the save callback hides it.
        showLoading(getString(R.string.wait_for_processing));
        // The edited order is saved together with the order as it was before editing.
        OrdersRepo.Companion.getInstance().editOrder(newDetail, detail, new OrdersRepo.OnOrderSavedCallback() {
            @Override
            public void onOrderSaved(@NonNull Detail order, boolean isPatient) {
                Log.e("DetailEditTabsActivity", "onOrderSaved order = " + order);
                hideLoading();
                // A combined order (isCombined == 1) goes back to the caller as a result with the
                // saved order and patient flag. Any other value opens the order's details screen
                // instead. Both paths close this screen.
                if (order.isCombined == 1) {
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_DETAIL, order);
                    intent.putExtra(EXTRA_PATIENT, isPatient);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Intent in = new Intent(getApplicationContext(), OrderDetailsActivity.class);
                    in.putExtra(EXTRA_DETAIL, order);
                    startActivity(in);
                    finish();
                }
                // This still runs after finish(), because finish() only schedules the close; the
                // saved order's id is recorded as changed.
                AppDTLab.Companion.getDataChanges().addOrderWithChanges(order._id);
            }

            @Override
            public void onFailure() {
                // On failure the user sees an error toast and the screen closes, so the edits are
                // not kept.
                hideLoading();
                makeToast(getString(R.string.common_error));
                finish();
            }
        });
    }

    @Override
    public void onDetailFragmentPart3DoctorSpinnerLoad() {
        // Each spinner-load request from the form is delegated to a matching loader that fills one
        // reused list.
        loadDoctorsList();
    }

    public void onDetailFragmentPart3TechnicianSpinnerLoad() {
        loadTechniciansList();
    }

    public void onDetailFragmentPart3CadCamSpinnerLoad() {
        loadCadCamsList();
    }

    public void onDetailFragmentPart3CastSpinnerLoad() {
        loadCastsList();
    }

    public void onDetailFragmentPart3ElementsProsthesisLoad() {
        loadElementsProsthesisList();
    }

    public void onDetailFragmentPart3RiseElementsLoad() {
        loadRiseElementsList();
    }

    public void onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId) {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorSpinnerLoad(String colorThemeId)");
        // colorList is cleared at once in the task's constructor on the UI thread, before the
        // background query starts.
        new LoadColorsList(colorList, colorThemeId).execute();
    }

    public void onDetailFragmentPart3ColorThemeSpinnerLoad(String colorId) {
        Log.d(TAG_DEBUG, "onDetailFragmentPart3ColorThemeSpinnerLoad()");
        // The color id is passed so the task can work out which theme the form should preselect.
        new LoadColorsThemesList(colorThemeList, colorId).execute();
    }

    public void onPressSelectFittingDate() {
        Log.d(TAG_DEBUG, "select fitting date");
        Intent calendarIntent = new Intent(this, CalendarActivity.class);
        // The same code goes in the extra and the request code, so the calendar result is routed
        // back to the fitting date.
        calendarIntent.putExtra("type", CODE_RETURN_FITTING_DATE);
        startActivityForResult(calendarIntent, CODE_RETURN_FITTING_DATE);
    }

    public void onPressSelectDeliveryDate() {
        Log.d(TAG_DEBUG, "select delivery date");
        Intent calendarIntent = new Intent(this, CalendarActivity.class);
        calendarIntent.putExtra("type", CODE_RETURN_DELIVERY_DATE);
        startActivityForResult(calendarIntent, CODE_RETURN_DELIVERY_DATE);
    }

    public void onPressBtnMakeSoundRecord() {
        // The contract takes no input, hence null; the recorded URI arrives in
        // mRecordAudioLauncher's callback.
        mRecordAudioLauncher.launch(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens leave the fragments unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_RETURN_FITTING_DATE:
                    // If an extra is missing, the defaults of year 1970, month 1 and day 1 are
                    // used.
                    int yearFitting = data.getIntExtra("year", 1970);
                    int monthFitting = data.getIntExtra("month", 1);
                    int dateFitting = data.getIntExtra("day", 1);
                    detailEditFragmentPart3.setFittingDate(yearFitting, monthFitting, dateFitting);
                    break;
                case CODE_RETURN_DELIVERY_DATE:
                    int yearDelivery = data.getIntExtra("year", 1970);
                    int monthDelivery = data.getIntExtra("month", 1);
                    int dateDelivery = data.getIntExtra("day", 1);
                    detailEditFragmentPart3.setDeliveryDate(yearDelivery, monthDelivery, dateDelivery);
                    break;
                case REQUEST_TYPE_PROSTHESIS:
                    // DetailEditActivity returns the edited order under "editedDetail". It
                    // replaces the field, then both tabs are refreshed from it so their teeth stay
                    // in step.
                    detail = data.getParcelableExtra("editedDetail");
                    detailEditFragmentPart2.updateFragment(detail.teeth);
                    detailEditFragmentPart3.setTeeth(detail);
                    break;
            }
        }
    }

    /**
     * The upload runs in the background: the form shows a loader and scrolls down first, and the
     * callbacks later hide the loader and either add the record or show a toast.
     */
    private void onRecordReceived(Uri uri) {
        if (detailEditFragmentPart3 != null) {
            detailEditFragmentPart3.showLoading(getString(R.string.record_uploading));
            detailEditFragmentPart3.moveToDown();
        }
        MediaRepo.Companion.saveRecord(uri, new MediaRepo.OnFileSavedCallback() {
            @Override
            public void onFilesSaved(@NonNull Uri uri) {
                if (detailEditFragmentPart3 != null) {
                    Log.v(TAG, "onFilesSaved newUri = " + uri.toString());
                    Log.v(TAG, "onFilesSaved getPath = " + uri.getPath());
                    detailEditFragmentPart3.hideLoading();
                    // The record is stored on the activity's detail as the URI string that
                    // MediaRepo returns, then the form rebuilds its records list.
                    detail.addRecord(uri.toString());
                    detailEditFragmentPart3.prepareRecordsList();
                    detailEditFragmentPart3.moveToDown();
                }
            }

            @Override
            public void onFailure() {
                // Without a form there is no loader to hide, so the failure toast is skipped too.
                if (detailEditFragmentPart3 != null) {
                    detailEditFragmentPart3.hideLoading();
                    makeToast(R.string.can_not_add_record);
                }
            }
        });
    }

    /**
     * The list is cleared before the request. The callback adds results only while the activity is
     * not finishing and the form exists; otherwise the results are dropped.
     */
    private void loadDoctorsList() {
        // load doctors list for spinner
        doctorList.clear();
        DoctorRepo.Companion.getInstance().getDoctorsList(doctors -> {
            if (!isFinishing() && detailEditFragmentPart3 != null) {
                doctorList.addAll(doctors);
                detailEditFragmentPart3.setDoctorsList(doctorList);
            }
        });
    }

    private void loadTechniciansList() {
        // load technicians list for spinner
        technicianList.clear();
        TechnicianRepo.Companion.getInstance().getTechniciansList(technicians -> {
            if (!isFinishing() && detailEditFragmentPart3 != null) {
                technicianList.addAll(technicians);
                detailEditFragmentPart3.setTechniciansList(technicianList);
            }
        });
    }

    private void loadCadCamsList() {
        // load CAD/CAM list for spinner
        cadCamList.clear();
        CadCamRepo.Companion.getInstance().getCadCamList(cadCams -> {
            if (!isFinishing() && detailEditFragmentPart3 != null) {
                cadCamList.addAll(cadCams);
                detailEditFragmentPart3.setCadCamsList(cadCamList);
            }
        });
    }

    private void loadCastsList() {
        // load castsList for spinner
        castList.clear();
        CastRepo.Companion.getInstance().getActiveCasts(casts -> {
            if (!isFinishing() && detailEditFragmentPart3 != null) {
                castList.addAll(casts);
                detailEditFragmentPart3.setCastsList(castList);
            }
        });
    }

    private void loadElementsProsthesisList() {
        // load prosthesis elements list
        elementProsthesisList.clear();
        // The lambda parameter shadows the field of the same name, so the field is reached through
        // this.
        ElementProsthesisRepo.Companion.getInstance().getElementProsthesisList(elementProsthesisList -> {
            if (!isFinishing() && detailEditFragmentPart3 != null) {
                this.elementProsthesisList.addAll(elementProsthesisList);
                detailEditFragmentPart3.setElementsProsthesisList(this.elementProsthesisList);
            }
        });
    }

    private void loadRiseElementsList() {
        // load rise elements list
        riseElementList.clear();
        RiseElementsRepo.Companion.getInstance().getRiseElementsList(riseElementList -> {
            if (!isFinishing() && detailEditFragmentPart3 != null) {
                this.riseElementList.addAll(riseElementList);
                detailEditFragmentPart3.setRiseElementsList(this.riseElementList);
            }
        });
    }

    // List of color-themes async task loader

    private class LoadColorsThemesList extends AsyncTask<Void, Integer, List<ColorTheme>> {
        private ColorThemesDataSource dataSource;
        private String colorId;
        private String colorThemeId;
        private List<ColorTheme> colorThemes;

        /**
         * The list is the activity's colorThemeList; clearing it here empties it until
         * onPostExecute refills it.
         */
        LoadColorsThemesList(@NonNull List<ColorTheme> list, String colId) {
            dataSource = ColorThemesDataSource.getInstance();
            this.colorId = colId;
            this.colorThemes = list;
            this.colorThemes.clear();
        }

        @Override
        protected List<ColorTheme> doInBackground(Void... voids) {
            colorThemeId = "";
            // Only a numeric id above zero is looked up. For example "7" resolves that color's
            // theme id, while null, "", "null" or "0" leave the theme id as "".
            if (colorId != null && !colorId.equals("") && !colorId.equals("null") && Integer.parseInt(colorId) > 0) {
                colorThemeId = ColorsDataSource.getInstance().getColorById(colorId).color_theme_id;
            }
            return dataSource.getColorThemes();
        }

        @Override
        protected void onPostExecute(List<ColorTheme> data) {
            if ((data != null) && (detailEditFragmentPart3 != null)) {
                colorThemes.clear();
                colorThemes.addAll(data);
                // The form gets the themes in the reverse of the order the data source returned.
                Collections.reverse(colorThemes);
                // The theme id resolved in doInBackground tells the form which theme to select.
                detailEditFragmentPart3.setColorsThemesList(colorThemes, colorThemeId);
                Log.d(TAG_DEBUG, "onPostExecute " + colorThemes.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(data);
        }
    }

    // List of colors async task loader

    private class LoadColorsList extends AsyncTask<Void, Integer, List<Color>> {
        private ColorsDataSource dataSource;
        private String colorThemeId;
        private List<Color> colors;

        LoadColorsList(@NonNull List<Color> list, String colorThemeId) {
            dataSource = ColorsDataSource.getInstance();
            this.colors = list;
            this.colors.clear();
            this.colorThemeId = colorThemeId;
        }

        @Override
        protected List<Color> doInBackground(Void... voids) {
            // Only the colors of the given theme are returned.
            return dataSource.getColorsByColorThemeId(colorThemeId);
        }

        @Override
        protected void onPostExecute(List<Color> data) {
            // A null result or a missing form leaves the list empty, as the constructor left it.
            if ((data != null) && (detailEditFragmentPart3 != null)) {
                colors.clear();
                colors.addAll(data);
                detailEditFragmentPart3.setColorsList(colors);
                Log.d(TAG_DEBUG, "onPostExecute " + colors.size());
            }
            Log.d(TAG_DEBUG, "onPostExecute!");
            super.onPostExecute(data);
        }
    }

    // TABS sections logic

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two parallel lists indexed by page position; addFragment appends to both so that titles
         * stay aligned with fragments.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instance. FragmentPagerAdapter calls getItem only when no
            // fragment with that position's tag is already in the manager.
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void showLoading(String text) {
        // Skipped while finishing, so a late callback does not touch the loader of a closing
        // screen.
        if (!isFinishing()) progressLoading.show(text);
    }

    public void hideLoading() {
        if (!isFinishing()) progressLoading.hide();
    }
}
