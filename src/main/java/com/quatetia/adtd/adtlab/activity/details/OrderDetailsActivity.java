/*
 * Shows one order's details. It reads a Detail parcel from the launching intent and refreshes it
 * through OrdersRepo. It then fills a price and status header and hands the Detail to a new
 * OrderDetailsFragment. The drawer menu depends on the user's role (admin, moderator, technician)
 * and the order's payment state. A progress bar replaces the fragment container from the start of
 * each load until a broadcast on the Data_Loaded action carries data_loading 1. onNewIntent and an
 * OK activity result rerun the same load path.
 */
package com.quatetia.adtd.adtlab.activity.details;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.fragment.OrderDetailsFragment;
import com.quatetia.adtd.adtlab.activity.details.parents.ParentDetailDetailActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.technician.TechnicianRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;

public class OrderDetailsActivity extends ParentDetailDetailActivity {

    public static final String TAG = "my_logs";
    private static final String TAG_DEBUG = "DetailDetFragment";
    public OrderDetailsFragment orderDetailsFragment;
    Toolbar toolbar;
    private boolean isAdmin;

    FrameLayout frameLayout;
    ProgressBar progressBar;

    private View navHeader;
    private Detail detail;

    /**
     * Hides the loading state only when the data_loading extra equals 1; a missing extra reads as
     * 0, so the progress bar stays visible.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        // действия при получении сообщений
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("data_loading", 0);

            if (state == 1) {
                hideLoading();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionProvider sessionProvider = SessionProvider.Companion.getInstance();
        // The role taken from the session here can later be overwritten in setupView by the
        // technician named in the intent.
        isAdmin = sessionProvider.isAdminUser();

        Intent intent = getIntent();
        setContentView(R.layout.v2_detail_details_activity);
        frameLayout = findViewById(R.id.v2_detail_details_activity_fragmentContainer);
        progressBar = findViewById(R.id.detail_details_activity_progress_bar);
        DrawerLayout drawerLayout = findViewById(R.id.detail_details_drawer_layout);
        NavigationView navigationView = findViewById(R.id.detail_details_nav_view);
        // Non-admins get a role menu before the load; after the load it is cleared and inflated
        // again.
        if (!isAdmin) {
            navigationView.getMenu().clear();
            if (SessionProvider.Companion.getInstance().isModeratorUser()) {
                navigationView.inflateMenu(R.menu.details_tabs_activity_drawer_moderator);
            } else {
                navigationView.inflateMenu(R.menu.combined_details_tabs_activity_drawer_technic);
            }
        }
        toolbar = findViewById(R.id.v2_detail_details_activity_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        navHeader = navigationView.getHeaderView(0);

        // The status branches below read detail right after this call, so whether they see the
        // intent's parcel or the repository's copy depends on when getOrderById calls back.
        onIntentWork(intent);

        // For admins the checks run in the order paid, debt, advance, and the first match wins; if
        // none match, the menu from the layout stays.
        if (isAdmin) {
            if (detail.isStatusPayed()) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.detail_payed_driver);

            } else if (detail.isStatusDebt()) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.detail_debt_activity_driwer);
            } else if (detail.hasAdvance()) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.detail_prepaid_expense_driver);
            }
            setUpNavigationView(navigationView, drawerLayout, toolbar);

        } else {

            navigationView.getMenu().clear();

            if (SessionProvider.Companion.getInstance().isModeratorUser()) {
                navigationView.inflateMenu(R.menu.details_tabs_activity_drawer_moderator);

            } else {
                // fullPayment == 1 is tested before isStatusPayed, so a fully paid order shows the
                // paid menu, while a paid but not fully paid one shows the need-payment menu.
                if (detail.fullPayment == 1) {
                    navigationView.inflateMenu(R.menu.detail_payed_driver);
                } else if (detail.isStatusPayed()) {
                    navigationView.inflateMenu(R.menu.detail_need_payment_technician_driver);
                } else if (detail.isStatusDebt()) {
                    navigationView.getMenu().clear();
                    navigationView.inflateMenu(R.menu.detail_debt_technician_driver);
                } else if (detail.hasAdvance()) {
                    navigationView.inflateMenu(R.menu.detail_technician_prepaid_expense_activity_drawer);
                } else {
                    navigationView.inflateMenu(R.menu.detail_technician_main_driver);
                }
            }
            setUpNavigationView(navigationView, drawerLayout, toolbar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment stays null until setupView has run, so the gallery is refreshed only after
        // the first load.
        if (null != orderDetailsFragment) {
            orderDetailsFragment.prepareGallery();
        }

        IntentFilter intentFilter = new IntentFilter("com.quatetia.adtd.adtlab.activity.details.fragment.OrderDetailsFragment.Data_Loaded");
        // Registered on every resume and paired with the unregister in onStop, so the receiver is
        // active only while the activity is visible.
        registerReceiver(br, intentFilter);
        // showTitle dereferences detail, so onCreate must already have assigned it from the
        // intent.
        showTitle(detail);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG_DEBUG, "OrderDetailsActivity onNewIntent");
        onIntentWork(intent);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onStop() {
        // Exceptions from unregistering, such as when the receiver is not registered, are ignored
        // so that onStop always reaches super.onStop().
        try {
            unregisterReceiver(br);
        } catch (Exception e) {

        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Finishes the activity when no Detail was loaded. If the intent carries
     * current_technician_id, that technician's isAdmin flag (1 or 0) overrides the session role.
     * In that case the role and the id are saved to shared preferences; any other flag value
     * leaves isAdmin unchanged.
     */
    private void setupView(Intent intent) {
        if (null != detail) {
            String techId = intent.getStringExtra("current_technician_id");

            if (techId != null && !techId.isEmpty()) {
                TechnicianRepo technicianRepo = TechnicianRepo.Companion.getInstance();
                Technician technician = technicianRepo.getTechnicianById(techId);
                if (technician.isAdmin == 1) {
                    isAdmin = true;
                } else if (technician.isAdmin == 0) {
                    isAdmin = false;
                }
                SharedPreferenceHelper.setBoolean(this, "is_admin", isAdmin);
                SharedPreferenceHelper.setString(this, "technician_id", techId);
            }

            View includedTotalViewDoctors = findViewById(R.id.doctors_price_include);
            tvDoctor = includedTotalViewDoctors.findViewById(R.id.doctors_price_layout_doctorData);
            //Відображення клініки
            showDoctor(detail);
            TextView totalPrice = includedTotalViewDoctors.findViewById(R.id.tv_doctors_price_layout_doctor_price);
            //Відображення ціни
            double price = detail.endPrice;
            if (!isAdmin) {
                price = detail.endPriceForTechnician;
            }
            String priceString = FormattingUtil.INSTANCE.formatPriceWithCurrency(price, AppDTLab.Companion.appContext());

            totalPrice.setText(SessionProvider.Companion.getInstance().isModeratorUser() ? "*.** " + SharedPreferenceHelper.getShortCurrency(this) : priceString);
            // These inherited status image fields must be set before showImageOrderState reads
            // them.
            imgViewOrderDone = includedTotalViewDoctors.findViewById(R.id.doctors_price_finish);
            imgViewOrderNotDone = includedTotalViewDoctors.findViewById(R.id.doctors_price_not_finish);
            imgViewOrderInDebt = includedTotalViewDoctors.findViewById(R.id.doctors_price_in_debt);
            imgViewOrderNeedSync = includedTotalViewDoctors.findViewById(R.id.details_image_need_sync);
            //Відображення статуса
            showImageOrderState(detail);

            Bundle bundle = new Bundle();
            bundle.putParcelable("detail_data", detail);
            orderDetailsFragment = new OrderDetailsFragment();
            orderDetailsFragment.setArguments(bundle);

            // Each load replaces the previous fragment with a new one. commitAllowingStateLoss
            // lets the replace go through even if the repository callback arrives after the state
            // was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.v2_detail_details_activity_fragmentContainer, orderDetailsFragment)
                    .commitAllowingStateLoss();

        } else {
            finish();
        }
    }

    /**
     * Shows the loading state, takes detail_data from the given intent and asks OrdersRepo for
     * that order. The callback stores the returned Detail and rebuilds the view with the same
     * intent, so the technician id is read from that intent too.
     */
    private void onIntentWork(Intent intent) {
        showLoading();
        Log.d(TAG_DEBUG, "OrderDetailsActivity onIntentWork");

        detail = intent.getParcelableExtra("detail_data");

        OrdersRepo ordersRepo = OrdersRepo.Companion.getInstance();
        ordersRepo.getOrderById(detail, detail -> {
            this.detail = detail;
            setupView(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored; only RESULT_OK reloads, and the result intent must
        // then carry detail_data.
        if (null == data) {
            return;
        }

        Log.d(TAG_DEBUG, "OrderDetailsActivity onActivityResult");

        if (resultCode == RESULT_OK) {
            onIntentWork(data);
        }

    }

    @Override
    protected Detail getDetail() {
        return detail;
    }

    private void showTitle(Detail detail) {
        String title = getString(R.string.doctor_detail_details_activity_toolbar_title);
        // For _id 42 the title becomes the base string followed by "№ 42".
        title += "\u2116 " + detail._id;
        toolbar.setTitle(title);
    }

    @Override
    public void showLoading() {
        // Visibility changes are skipped once the activity is finishing.
        if (!isFinishing()) {
            frameLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (!isFinishing()){
            progressBar.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected ArrayList<OrderItem> getOrders() {
        ArrayList<OrderItem> orderList = new ArrayList<>();
        // Wraps the single current detail as a one-element list, passing 0L as the second
        // argument.
        orderList.add(OrderVisualiser.makeOrderItem(detail, 0L));

        return orderList;
    }

    @Override
    protected OrderDetailsFragment getFragment() {
        return orderDetailsFragment;
    }
}
