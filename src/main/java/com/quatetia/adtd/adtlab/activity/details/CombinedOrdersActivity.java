/*
 * Shows several combined orders, the Detail objects passed in the intent, as pager tabs, with one
 * OrderDetailsFragment per detail. A shared header shows the doctor, the summed price, a photo
 * gallery and the voice records of all details together. The details and fragments lists run in
 * parallel, indexed by tab position. currentDetailIndex records the page whose detail and fragment
 * the base class last asked for. Switching tabs refreshes the order-state image and rebuilds the
 * drawer menu, which depends on the moderator role and the selected detail's payment state.
 * onNewIntent and onActivityResult push updated details into the existing fragments and redraw the
 * header; decomposeOrders disconnects the orders through OrdersRepo and then closes the screen.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.DynamicHeightViewPager;
import com.quatetia.adtd.adtlab.activity.details.data.ImagesRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.details.data.RecordsRecyclerViewAdapter;
import com.quatetia.adtd.adtlab.activity.details.fragment.OrderDetailsFragment;
import com.quatetia.adtd.adtlab.activity.details.parents.ParentDetailDetailActivity;
import com.quatetia.adtd.adtlab.activity.voiceRecorder.VoicePlayerActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.appCore.utils.OrderFilesUtilKt;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class CombinedOrdersActivity extends ParentDetailDetailActivity {

    private static final String TAG_DEBUG = "CombinedOrdersActivity";

    public static final String ARG_COMBINED_ORDERS = "combined_orders";
    public static final String ARG_CLICKED_ORDER_ID = "clicked_order_id";

    private Toolbar toolbar;

    private DrawerLayout drawer;
    /**
     * Static, so every instance shares it. onResume unchecks the drawer item at this index, so the
     * index must exist in whichever menu is inflated at that time.
     */
    public static int navItemIndex;
    private DynamicHeightViewPager viewPager;
    private NavigationView navigationView;

    private ArrayList<Detail> details;
    /**
     * Runs parallel to details by position. After setupViewPager it holds the fragment instances
     * the FragmentManager actually displays.
     */
    private List<OrderDetailsFragment> fragments = new ArrayList<>();
    /**
     * Built during field initialisation with the activity's support FragmentManager, before
     * onCreate runs.
     */
    private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

    private TextView tvDoctorsPrice, tvDoctorPref;
    public ProgressBar progressBar;
    private RecyclerView rvPhotos, rvRecords;

    /**
     * Updated only inside getDetail and getFragment. onNewIntent and onActivityResult therefore
     * act on the page the base class last queried, not necessarily on the visible page.
     */
    private int currentDetailIndex = 0;

    private View pagerDivider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unpacking orders items
        Intent callingIntent = getIntent();
        // A missing list ends the activity before setContentView, so no view is ever touched on
        // that path.
        details = callingIntent.getParcelableArrayListExtra(ARG_COMBINED_ORDERS);
        if (details != null) {
            for (Detail detail : details) {
                Bundle args = new Bundle();
                args.putParcelable("detail_data", detail);
                // Every fragment receives its detail under "detail_data" and 0 for
                // "not_confirmed_detail".
                args.putInt("not_confirmed_detail", 0);

                OrderDetailsFragment detailFragment = new OrderDetailsFragment();
                detailFragment.setArguments(args);
                this.fragments.add(detailFragment);
            }
        }
        else {
            finish();
            return;
        }

        String clickedItemId = callingIntent.getStringExtra(ARG_CLICKED_ORDER_ID);

        setContentView(R.layout.activity_combined_orders);

        drawer = findViewById(R.id.combined_details_drawer_layout);
        navigationView = findViewById(R.id.combined_details_nav_view);

        toolbar = findViewById(R.id.combined_details_tabs_activity_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        pagerDivider = findViewById(R.id.pager_divider);

        progressBar = findViewById(R.id.combined_details_activity_progressBar);

        View parentDoctorPrice = findViewById(R.id.doctors_price_include);
        tvDoctorsPrice = parentDoctorPrice.findViewById(R.id.tv_doctors_price_layout_doctor_price);
        tvDoctor = parentDoctorPrice.findViewById(R.id.doctors_price_layout_doctorData);

        imgViewOrderDone = parentDoctorPrice.findViewById(R.id.doctors_price_finish);
        imgViewOrderNotDone = parentDoctorPrice.findViewById(R.id.doctors_price_not_finish);
        imgViewOrderInDebt = parentDoctorPrice.findViewById(R.id.doctors_price_in_debt);
        imgViewOrderNeedSync = parentDoctorPrice.findViewById(R.id.details_image_need_sync);
        tvDoctorPref = findViewById(R.id.doctors_preferences);

        // Both header methods read the details list, and showDoctor takes the doctor from the
        // first detail, so the list needs at least one entry.
        showDoctor();
        showDoctorsPrice();

        rvPhotos = findViewById(R.id.rv_photos);
        LinearLayoutManager llm = new LinearLayoutManager(CombinedOrdersActivity.this, LinearLayoutManager.HORIZONTAL, false);
        // Both recycler views start hidden with no adapter. prepareGallery and prepareRecordsList
        // show them only when there is something to list.
        rvPhotos.setAdapter(null);
        rvPhotos.setLayoutManager(llm);
        rvPhotos.setHasFixedSize(true);
        rvPhotos.setVisibility(View.GONE);

        rvRecords = findViewById(R.id.rv_records);
        LinearLayoutManager llm2 = new LinearLayoutManager(this);
        rvRecords.setAdapter(null);
        rvRecords.setLayoutManager(llm2);
        rvRecords.setHasFixedSize(true);
        rvRecords.setVisibility(View.GONE);

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.combined_details_tabs_activity_viewPager);
        // Setting the offscreen limit to the number of details keeps every tab's fragment alive,
        // so later setDetail and updatePatientData calls reach fragments that are not on screen.
        viewPager.setOffscreenPageLimit(details.size());
        setupViewPager(viewPager, clickedItemId);

        TabLayout tabLayout = findViewById(R.id.combined_details_tabs_activity_tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            // Selecting and reselecting a tab do the same refresh: the order-state image and the
            // drawer menu for the detail at that tab's position.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int detailIndex = tab.getPosition();
                    Detail tempDetail = details.get(detailIndex);
                    showImageOrderState(tempDetail);
                    reloadNavView(tempDetail);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    int detailIndex = tab.getPosition();
                    Detail tempDetail = details.get(detailIndex);
                    showImageOrderState(tempDetail);
                    reloadNavView(tempDetail);
                }
            });
        }

        prepareGallery();

        prepareRecordsList();
    }

    @Override
    public void onResume() {
        super.onResume();
        navigationView.getMenu().getItem(navItemIndex).setChecked(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Unpacking orders items
        details = intent.getParcelableArrayListExtra(ARG_COMBINED_ORDERS);
        if (details != null) {
            // The new list is matched to the existing fragments by position, so it must not hold
            // more entries than the pager has pages.
            for (int i=0; i < details.size(); ++i)
                fragments.get(i).setDetail(details.get(i));

            showDoctor();
            showDoctorsPrice();
            showImageOrderState(details.get(currentDetailIndex));
            reloadNavView(details.get(currentDetailIndex));

            // This has to follow reloadNavView, which unlocks the drawer. When every detail is
            // paid and none has an advance, the toolbar is hidden and the drawer is locked closed.
            if (isAllDetailsPayed()) {
                toolbar.setVisibility(View.GONE);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
        else finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) return;

        if (resultCode == RESULT_OK) {
            Detail detail = data.getParcelableExtra("detail_data");
            boolean patientEdited = data.getBooleanExtra("patient", false);
            if (detail == null) {
                Log.e("my_logs", "Detail must not bu null");
                return;
            }

            // Replaces the detail at the page the base class last asked for. The gallery and the
            // records are then rebuilt from all details.
            details.set(currentDetailIndex, detail);
            fragments.get(currentDetailIndex).setDetail(detail);

            showDoctor();
            showDoctorsPrice();
            showImageOrderState(details.get(currentDetailIndex));

            prepareGallery();
            prepareRecordsList();

            Log.e("my_logs", "patientEdited = " + patientEdited);
            Log.e("my_logs", "detail = " + detail);

            if(detail != null) {

                // The returned patient fields are pushed to every fragment, not only the current
                // one.
                if (patientEdited)
                    updatePatients(detail.patientSoname, detail.patientGander, detail.patientAge);

            }
        }
    }

    @Override
    protected void decomposeOrders() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        // The whole details list is disconnected in one call. On success the first detail's doctor
        // is recorded as changed and the screen closes. On failure a toast is shown and the screen
        // stays open.
        OrdersRepo.Companion.getInstance().disconnectOrders(this.details, new OrdersRepo.OnActionDoneCallback() {
            @Override
            public void onActionDone() {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                if (!details.isEmpty())
                    AppDTLab.Companion.getDataChanges().addDoctorWithChanges(details.get(0).doctor);

                finish();
            }

            @Override
            public void onFailure() {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);

                makeToast(R.string.common_error);
            }
        });
    }

    private void showDoctorsPrice() {
        String strPrice;
        // Moderators see a masked price followed by the short currency instead of a sum.
        if (SessionProvider.Companion.getInstance().isModeratorUser())
            strPrice = "*.**" + SharedPreferenceHelper.getShortCurrency(this);
        else {
            // Adds up endPrice over all details; for example 120.5 and 79.5 give 200.0, which is
            // then formatted with the currency.
            double summOfPrices = 0.0;
            for (Detail detail: details)
                summOfPrices += detail.endPrice;
            strPrice = FormattingUtil.INSTANCE.formatPriceWithCurrency(summOfPrices, this);
        }
        tvDoctorsPrice.setText(strPrice);
    }

    private void showDoctor() {
        Doctor doctor = DoctorRepo.Companion.getInstance().getDoctorById(details.get(0).doctor);

        tvDoctor.setText(doctor.getShortName());
        showDoctorPreferences(doctor);
    }

    private void showDoctorPreferences(Doctor doctor) {
        // The preference text and the divider are only ever made visible here. A later call with
        // an empty field leaves whatever was shown before.
        if (doctor.tackField != null && !doctor.tackField.isEmpty()) {
            tvDoctorPref.setText(doctor.tackField);
            tvDoctorPref.setVisibility(TextView.VISIBLE);
            pagerDivider.setVisibility(View.VISIBLE);
        }
    }

    private void updatePatients(String patientSurName, String patientGender, int patientAge) {
        for (OrderDetailsFragment detailFr: fragments)
            detailFr.updatePatientData(patientSurName, patientGender, patientAge);
    }

    private void setupViewPager(ViewPager viewPager, String clickedItemId) {
        // The clicked id is compared with each detail's _id. If none matches, page 0 is selected;
        // if several match, the last match wins.
        int selectedPage = 0;
        for(int i = 0; i < fragments.size(); i++) {
            if (details.get(i)._id.equals(clickedItemId))
                selectedPage = i;
            // Tab titles are the numero sign followed by the id, so id "57" becomes "№57".
            adapter.addFragment(fragments.get(i), "\u2116" + details.get(i)._id);
        }
        viewPager.setAdapter(adapter);
        // Use the fragments the manager holds for each page, which may be restored instances.
        adapter.startUpdate(viewPager);
        for (int i = 0; i < fragments.size(); i++)
            fragments.set(i, (OrderDetailsFragment) adapter.instantiateItem(viewPager, i));
        adapter.finishUpdate(viewPager);
        viewPager.setCurrentItem(selectedPage);

        showImageOrderState(details.get(selectedPage));
        reloadNavView(details.get(selectedPage));
    }

    @Override
    protected Detail getDetail() {
        // Calling this has the side effect of moving currentDetailIndex to the visible page.
        currentDetailIndex = viewPager.getCurrentItem();
        return details.get(currentDetailIndex);
    }

    @Override
    protected ArrayList<OrderItem> getOrders() {
        ArrayList<OrderItem> orders = new ArrayList<>();
        for (Detail detail: details)
            orders.add(OrderVisualiser.makeOrderItem(detail, 0L));
        return orders;
    }

    @Override
    protected OrderDetailsFragment getFragment() {
        currentDetailIndex = viewPager.getCurrentItem();
        return fragments.get(currentDetailIndex);
    }

    /**
     * Adapter for the viewPager
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Starting at -1 means the first setPrimaryItem call always measures, because no real
         * position equals -1.
         */
        private int mCurrentPosition = -1;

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

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            if (position != mCurrentPosition) {
                Fragment fragment = (Fragment) object;
                DynamicHeightViewPager pager = (DynamicHeightViewPager) container;
                // Measuring waits until the fragment has a view. The position is not stored until
                // then, so the next call tries again.
                if (fragment.getView() != null) {
                    mCurrentPosition = position;
                    pager.measureCurrentView(fragment.getView());
                }
            }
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

    private void reloadNavView(Detail tempDetail) {
        // The drawer is unlocked and its menu rebuilt on every call. Checks run in this order:
        // moderator, then paid, then debt, then advance, then the default driver menu.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        navigationView.getMenu().clear();
        if (SessionProvider.Companion.getInstance().isModeratorUser()) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.combined_details_tabs_activity_drawer_moderator);
        }else if (tempDetail.isStatusPayed()) {
            navigationView.inflateMenu(R.menu.detail_payed_driver_combine);
        }else if (tempDetail.isStatusDebt())
            navigationView.inflateMenu(R.menu.detail_debt_tabs_activity_drawer);
        else if (tempDetail.hasAdvance())
            navigationView.inflateMenu(R.menu.detail_prepaid_expense_tabs_driver);
        else navigationView.inflateMenu(R.menu.combined_details_tabs_activity_driver);

        setUpNavigationView(navigationView, drawer, toolbar);
    }

    private boolean isAllDetailsPayed() {
        boolean isPayed = true;
        for (Detail detail: details) {
            // A detail that has an advance counts as not paid even when its status is paid.
            if (!detail.isStatusPayed() || detail.hasAdvance()) {
                isPayed = false;
                break;
            }
        }
        return isPayed;
    }

    public void prepareGallery() {
        ArrayList<String> listPhotos = new ArrayList<>();
        // Photos of all details are concatenated in the order of the details list.
        for (Detail detail: details)
            listPhotos.addAll(OrderFilesUtilKt.getPhotosForGallery(detail));

        Log.v(TAG_DEBUG, "SSSSSSSSSSSSSSSSSSSSSSSSSSSSssss listPhotos = " + listPhotos);
        ImagesRecyclerViewAdapter imagesAdapter = null;
        // With no photos the gallery is hidden and the method returns before any adapter is
        // attached.
        if (listPhotos.size() > 0) {
            imagesAdapter = new ImagesRecyclerViewAdapter(this, listPhotos);
            imagesAdapter.setOnItemClickListener((holder, position) -> showImage(holder.getItemUri()));
        } else {
            if (rvPhotos != null)
                rvPhotos.setVisibility(View.GONE);
            return;
        }
        if (rvPhotos != null) {
            if (listPhotos.size() > 0) {
                rvPhotos.setVisibility(View.VISIBLE);
                // The divider is shown here but never hidden by this method.
                pagerDivider.setVisibility(View.VISIBLE);
                rvPhotos.setAdapter(imagesAdapter);
            } else {
                rvPhotos.setAdapter(null);
                rvPhotos.setVisibility(View.GONE);
            }
        }
    }

    public void prepareRecordsList() {
        ArrayList<String> list = new ArrayList<>();
        // Records of all details are concatenated in the order of the details list, and that same
        // list backs both the adapter and the player.
        for (Detail detail: details)
            list.addAll(OrderFilesUtilKt.getRecordsForList(detail));

        RecordsRecyclerViewAdapter voiceRecordsAdapter = null;
        if (list.size() > 0) {
            voiceRecordsAdapter = new RecordsRecyclerViewAdapter(this, list, -1);
            voiceRecordsAdapter.setOnItemClickListener((holder, position) -> {
                Log.v("my_logs", "setOnItemClickListener");
                Intent intent = new Intent(this, VoicePlayerActivity.class);
                // The player receives the full combined records list plus the clicked position, so
                // it can start at that record.
                intent.putStringArrayListExtra("order", list);
                intent.putExtra("item_position", position);
                startActivity(intent);
            });
        } else {
            if (rvRecords != null)
                rvRecords.setVisibility(View.GONE);
            return;
        }
        if (rvRecords != null) {
            if (list.size() > 0) {
                rvRecords.setVisibility(View.VISIBLE);
                pagerDivider.setVisibility(View.VISIBLE);
                rvRecords.setAdapter(voiceRecordsAdapter);
            } else {
                rvRecords.setAdapter(null);
                rvRecords.setVisibility(View.GONE);
            }
        }
    }
}
