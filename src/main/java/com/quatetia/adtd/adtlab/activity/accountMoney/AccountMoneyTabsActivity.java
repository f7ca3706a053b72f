/*
 * Hosts three pager tabs for current works, credit orders and salary statistics, and routes menu,
 * search, back and dialog actions to the two list fragments. onCreate reuses any fragments the
 * fragment manager restored, reads session roles and saved preferences, then builds the pager and
 * opens the tab named by the intent's "page" extra. The check menu item switches a list fragment
 * into checkable mode through changeAppearanceMode. Once orders are selected, an actions dialog
 * hands them to inherited helpers, and onActionFinish leaves checkable mode and releases progress.
 * A counter of progress consumers keeps the progress bar visible until hides catch up with shows.
 * Search either looks up one order by number through OrdersRepo or asks the visible list fragment
 * to filter by patient.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.AccountMoneyStatisticFragment;
import com.quatetia.adtd.adtlab.activity.accountMoney.fragment.IndebtedOrdersFragment;
import com.quatetia.adtd.adtlab.activity.combination_of_orders.ChooseDoctorActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailTabsParentActivity;
import com.quatetia.adtd.adtlab.activity.details.DetailsByDoctorListActivity;
import com.quatetia.adtd.adtlab.activity.details.detail_utils.OrdersOpener;
import com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment;
import com.quatetia.adtd.adtlab.activity.dialogs.ChooseOrdersActionDialog;
import com.quatetia.adtd.adtlab.activity.ordercolors.OrderColorMarkActivity;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintOrdersTask;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/*
* Screen of actual works, credits and statistic.
 */

public class AccountMoneyTabsActivity extends ActionsActivity implements CurrentOrdersListFragment.OnDetailDoctorListClickListener,
        IndebtedOrdersFragment.OnCheckMenuClickListener, PrintOrdersTask.OnPDFGeneratedListener {

    private static final String TAG_DEBUG = ".adtd.adtd.activity.accountMoney.AccountMoneyTabsActivity";

    /**
     * Whether interim stages are hidden in the works list. It is loaded from preferences in
     * onCreate, and the filter menu item flips it and saves it back.
     */
    private boolean isInterimStagesNeedFilter;
    /**
     * Admin role from the session, read once in onCreate. It gates the credit and PDF actions in
     * showChooseActionsDialog.
     */
    private boolean isAdmin;
    /**
     * Whether orders are drawn with color marks. It is loaded in onCreate, and the colors menu
     * item toggles it, saves it and pushes it to both list fragments.
     */
    private boolean needOrderColors;
    /**
     * Check/done button that either enters checkable mode or opens the actions for the selection.
     * It is assigned in onCreateOptionsMenu, so it is null until the menu is built.
     */
    MenuItem actionMenuItem;
    ViewPager viewPager;
    /**
     * Fresh fragments made at construction. onCreate replaces them with any instances the fragment
     * manager restored after recreation, so the activity talks to the fragments actually shown.
     */
    private CurrentOrdersListFragment currentOrdersListFragment = CurrentOrdersListFragment.Companion.newInstance();
    private IndebtedOrdersFragment indebtedOrdersListFragment = new IndebtedOrdersFragment();
    private AccountMoneyStatisticFragment accountMoneyStatisticFragment = new AccountMoneyStatisticFragment();
    /**
     * setupViewPager fills this adapter in the fixed order works, credit, statistic. Pager
     * positions 0, 1 and 2 therefore map to those fragments everywhere in the class.
     */
    private ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    /**
     * Number of outstanding showProgressBar calls. The bar hides only when hideProgressBar brings
     * this count to zero or below.
     */
    private int progressConsumers = 0;

    /**
     * Admin-or-moderator role. It lets number search open other technicians' orders and shows the
     * combine and filter items.
     */
    private boolean isAdminOrModerator = false;

    // 101 searches by order id, -101 by patient
    private int searchMode = DetailTabsParentActivity.SEARCH_MODE_ID;

    // 201 while the search is active, -201 otherwise
    private int searchFragmentVisible = DetailTabsParentActivity.SEARCH_INVISIBLE;

    /**
     * These menu items and the search view are assigned in onCreateOptionsMenu, and
     * changeAppearanceMode hides or shows them as a group.
     */
    MenuItem combineMenuItem;
    MenuItem filterMenuItem;
    MenuItem searchMenuItem;
    MenuItem searchModeMenuItem;
    MenuItem colorsMenuItem;
    SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager already holds the tab fragments, so the field
        // instances are swapped for them by type. If several fragments of one type exist, the last
        // one iterated is kept.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IndebtedOrdersFragment) {
                indebtedOrdersListFragment = (IndebtedOrdersFragment) fragment;
            } else if (fragment instanceof CurrentOrdersListFragment) {
                currentOrdersListFragment = (CurrentOrdersListFragment) fragment;
            } else if (fragment instanceof AccountMoneyStatisticFragment) {
                accountMoneyStatisticFragment = (AccountMoneyStatisticFragment) fragment;
            }
        }
        // Roles and preferences are read here, before the menu exists, because onCreateOptionsMenu
        // uses them to choose item visibility and icons.
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
        isAdminOrModerator = SessionProvider.Companion.getInstance().isAdminOrModeratorUser();
        isInterimStagesNeedFilter = SharedPreferenceHelper.needFilterInterimStages();
        needOrderColors = SharedPreferenceHelper.needOrderColors();
        String pageMode = getIntent().getStringExtra("page");
        setContentView(R.layout.tabs_activity_without_action_button);
        Toolbar toolbar = findViewById(R.id.v2_tabs_activity_toolbar_without_action_button);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        progressBar = findViewById(R.id.tabs_activity_progressBar_without_action_button);
        viewPager = findViewById(R.id.v2_tabs_activity_viewPager_without_action_button);
        // A limit of 3 with three pages keeps every tab's fragment alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(3);
        setupViewPager(viewPager, pageMode);
        TabLayout tabLayout = findViewById(R.id.v2_tabs_activity_tabs_without_action_button);
        if (tabLayout != null) {
            // Tab titles come from the adapter's getPageTitle.
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first unwinds transient states in priority order: checkable mode on the credit tab,
        // then checkable mode on the works tab, then an open search. Only when none of these is
        // active are the fragments told of the back press and the default back handling run.
        if(indebtedOrdersListFragment.isCheckableMode()){
            changeAppearanceMode(1);
        } else if(currentOrdersListFragment.isCheckableMode()){
            changeAppearanceMode(0);
        } else if(searchFragmentVisible == DetailTabsParentActivity.SEARCH_VISIBLE) {
            backFromSearch();
        } else {
            currentOrdersListFragment.setBackPressed(true);
            indebtedOrdersListFragment.setBackPressed(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Counts as one hideProgressBar call, so it lowers progressConsumers by one, for example
        // from 1 to 0, which hides a visible bar.
        hideProgressBar();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow goes through the same staged back handling as the back button.
        onBackPressed();
        return true;
    }

    // Adds fragments to the pager and selects the start page
    private void setupViewPager(ViewPager viewPager, String pageMode) {
        // The order of the addFragment calls fixes positions 0, 1 and 2. Every getCurrentItem
        // check and every changeAppearanceMode tag below relies on these positions.
        adapter.addFragment(currentOrdersListFragment, getResources().getString(R.string.tabs_activity_works));
        adapter.addFragment(indebtedOrdersListFragment, getResources().getString(R.string.tabs_activity_credit));
        adapter.addFragment(accountMoneyStatisticFragment, getResources().getString(R.string.tabs_activity_salary));
        int pageIndex;
        // Maps the page extra to a tab index, and an unknown name falls back to the works tab. For
        // example, "DetailStatistic" gives 2 and "Other" gives 0.
        switch (pageMode) {
            case "ActualWorks":
                pageIndex = 0;
                break;
            case "ActualCredit":
                pageIndex = 1;
                break;
            case "DetailStatistic":
                pageIndex = 2;
                break;
            default:
                pageIndex = 0;
                break;
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a tab while it is in checkable mode switches that mode off, so a
                // selection never lingers on a hidden tab. For example, swiping from credit (1) to
                // statistic (2) calls changeAppearanceMode(1).
                if (position != 1) {
                    if (indebtedOrdersListFragment.isCheckableMode()) {
                        AccountMoneyTabsActivity.this.changeAppearanceMode(1);
                    }
                }
                if (position != 0) {
                    if (currentOrdersListFragment.isCheckableMode()) {
                        AccountMoneyTabsActivity.this.changeAppearanceMode(0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onMenuItemCheckClick() {
        // Called from the credit fragment's own menu. It offers only payment (id 1) and PDF (id 3)
        // for that fragment's selection, using the same ids as showChooseActionsDialog.
        ArrayList<ListMenuItem> items = new ArrayList<>();
        items.add(new ListMenuItem(1, getString(R.string.details_btn_confirmPayment), R.drawable.ic_full_payment_gray));
        items.add(new ListMenuItem(3, getString(R.string.to_pdf), R.drawable.ic_print));

        ChooseOrdersActionDialog.showActionsList(this, items, new ChooseOrdersActionDialog.ChooseOrdersActionListener() {
            @Override
            public void onNegativeButtonClicked() {
                // Cancelling toggles only the credit fragment's mode directly. It skips the
                // toolbar updates that the activity's changeAppearanceMode performs.
                indebtedOrdersListFragment.changeAppearanceMode();
            }

            @Override
            public void onItemClicked(int which, Map<String, Object> additionalInfo) {
                final ListMenuItem item = (ListMenuItem) additionalInfo.get("item");
                // The selected orders are copied into a new list when the item is chosen, so later
                // changes to the fragment's map do not alter this list.
                final ArrayList<OrderItem> selectedOrders = new ArrayList(indebtedOrdersListFragment.getListSelectedOrders().values());
                if (item == null) return;
                switch (item.getId()) {
                    case 1: {
                        showPaymentDetails(selectedOrders);
                        break;
                    }
                    case 3: {
                        AlertDialog.Builder alertDBuilder = new AlertDialog.Builder(AccountMoneyTabsActivity.this);
                        alertDBuilder.setMessage(item.getText());
                        alertDBuilder.setIcon(R.mipmap.ic_launcher);
                        alertDBuilder.setTitle(R.string.selected_action_message_title);
                        alertDBuilder.setPositiveButton(R.string.action_continue, (dialog, which1) -> {
                            // onPDFGenerated calls onActionFinish, which releases one progress
                            // consumer.
                            showProgressBar();
                            showPDFModeChooseDialog(selectedOrders);
                        });
                        alertDBuilder.show();
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void detailDoctorListFragmentDoctorListLoad(int listSize) {

    }

    @Override
    public void onDoctorItemClicked(Doctor doctor, int fragmentId) {
        // Fragments identify themselves by their hashCode, so the id is compared with each tab's
        // fragment. The works tab opens the doctor's orders. The credit tab opens the doctor's
        // debts only when the debt is above zero, so a debt of 0.0 does nothing.
        if(fragmentId == currentOrdersListFragment.hashCode()){
            Intent intent = new Intent(this, DetailsByDoctorListActivity.class);
            intent.putExtra("doctor", doctor);
            startActivity(intent);
        } else if(fragmentId == indebtedOrdersListFragment.hashCode()){
            if (doctor.getDoctorsDebt() > 0.0d) {
                Intent intent = new Intent(this, IndebtedOrdersListByDoctorActivity.class);
                intent.putExtra("selectedDoctor", doctor);
                startActivity(intent);
            }
        }
    }

    // Long click offers to call the doctor
    @Override
    public void onDoctorItemLongClicked(Doctor doctor, int fragmentId) {
        // Calling needs telephony. Without it, a long toast says the feature is unsupported.
        if (AppDTLab.Companion.hasTelephony()) {
            showConfirmCallDialog(doctor.phone);
        } else {
            Toast.makeText(AppDTLab.Companion.getContext().getApplicationContext(),
                    AppDTLab.Companion.getContext().getResources().getString(R.string.not_supported_in_your_device),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDetailItemClicked(Detail item) {
        new OrdersOpener(this).openOrder(item);
    }

    @Override
    public void onDoneButtonsVisible(boolean visible) {
        // Fragments call this to show or hide the check/done menu item.
        if (visible) {
            actionMenuItem.setVisible(true);
        } else {
            actionMenuItem.setVisible(false);
        }

    }

    // Action after completing a task with a list of selected orders
    @Override
    protected void onActionFinish() {
        super.onActionFinish();
        Log.v("my_logs", "onActionFinish = indebtedOrdersListFragment.isCheckableMode() = " + indebtedOrdersListFragment.isCheckableMode());
        // The works tab is checked first, so if both tabs were in checkable mode, only the works
        // tab is reset here. One progress consumer is then released, matching the showProgressBar
        // made before the action started.
        if (currentOrdersListFragment.isCheckableMode()) {
            changeAppearanceMode(0);
        } else if(indebtedOrdersListFragment.isCheckableMode()) {
            changeAppearanceMode(1);
        }
        hideProgressBar();
    }

    @Override
    public void onPDFGenerated(int generateResult) {
        // Selection and progress are reset before the inherited handler reports the result.
        onActionFinish();
        super.onPDFGenerated(generateResult);
    }

    @Override
    public void onPaymentDone(ArrayList<OrderItem> updatedList, int paymentMode) {
        // The broadcast action is the works fragment's class name, and it carries the paid orders
        // and the payment mode. Any receiver registered for that action can then update its rows.
        Intent intentActionBroadcast = new Intent("com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment");
        intentActionBroadcast.putParcelableArrayListExtra("argument_broadcast_orders_edited", updatedList);
        intentActionBroadcast.putExtra("argument_broadcast_orders_payment_mode", paymentMode);
        sendBroadcast(intentActionBroadcast);
        onActionFinish();
    }

    @Override
    protected void onDetailsDeleted(ArrayList<OrderItem> deletedList) {
        // Unlike payment, deletion resets the selection mode before sending its broadcast.
        onActionFinish();
        Intent intentActionBroadcast = new Intent("com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment");
        intentActionBroadcast.putParcelableArrayListExtra("argument_broadcast_orders_deleted", deletedList);
        sendBroadcast(intentActionBroadcast);
    }

    @Override
    public void showProgressBar() {
        if (progressBar != null) {
            // Each call with a bar adds one consumer. The bar stays visible until hideProgressBar
            // has lowered the count to zero.
            progressConsumers++;
            progressBar.setVisibility(View.VISIBLE);
        }
        Log.v("my_logs", "showProgressBar progressConsumers = " + progressConsumers);
    }

    @Override
    public void hideProgressBar() {
        // For example, two pending actions give a count of 2. The first hide leaves 1 and keeps
        // the bar visible, and the second reaches 0 and hides it. A count already below zero also
        // hides the bar.
        progressConsumers--;
        Log.v("my_logs", "hideProgressBar progressConsumers = " + progressConsumers);
        if (progressBar != null) {
            if (progressBar.isShown() && progressConsumers <= 0) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void jobAfterGrantedCallPermission(String phone) {
        try {
            // Starts the call directly. A SecurityException, for example without call permission,
            // is only logged.
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    //Create menu manager
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_order_list_menu, menu);

        // Search starts in order-number mode, so the mode toggle stays hidden and input is numeric
        // until the search view gains focus.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchModeMenuItem = menu.findItem(R.id.action_search_mode);
        searchModeMenuItem.setVisible(false);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            // Search starts from the works tab only. Focusing it on another tab jumps to tab 0 and
            // hides the keyboard. On tab 0 it marks search as active and reveals the mode toggle.
            if (hasFocus) {
            if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    hideKeyboard(AccountMoneyTabsActivity.this);
                } else {
                    searchFragmentVisible = DetailTabsParentActivity.SEARCH_VISIBLE;
                    searchModeMenuItem.setVisible(true);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // The keyboard is dismissed before either search path runs.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    Objects.requireNonNull(imm);
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                    // Number search asks OrdersRepo asynchronously. The callback first releases
                    // progress. It then rejects a deleted order (visible 0), another technician's
                    // order unless the user is an admin or moderator, and a missing order, and
                    // otherwise opens the order found.
                    if (searchMode == DetailTabsParentActivity.SEARCH_MODE_ID) {
                        showProgressBar();
                        OrdersRepo.Companion.getInstance().findOrderById(query, detail -> {
                            hideProgressBar();
                            if (detail != null) {
                                if (detail.visible == 0) {
                                    showMsgDialog(getString(R.string.detail_was_deleted_message));
                                } else {
                                    String techId = SessionProvider.Companion.getInstance().getCurrentTechnicianId();
                                    if (detail.technician.equals(techId) || isAdminOrModerator) {
                                        showFoundedDetail(detail);
                                    } else {
                                        showMsgDialog(getString(R.string.not_your_order));
                                    }
                                }
                            } else {
                                showMsgDialog(getString(R.string.detail_not_exists));
                            }
                        });

                        // The search view is reset right after the request is sent, not in the
                        // callback, so the toolbar returns to normal while the lookup runs.
                        searchModeMenuItem.setVisible(false);
                        searchView.setQuery("",false);
                        searchView.clearFocus();
                        searchView.setIconified(true);
                    } else {
                        // Patient search needs at least two characters, so "A" only shows a
                        // prompt. The query goes to whichever list tab is visible, and the
                        // statistic tab ignores it.
                        if (query.length() > 1) {
                            searchView.clearFocus();

                            if(viewPager.getCurrentItem() == 0 && currentOrdersListFragment != null){
                                currentOrdersListFragment.findOrdersByPatient(query);
                            }else if(viewPager.getCurrentItem() == 1 && indebtedOrdersListFragment != null){
                                indebtedOrdersListFragment.findOrdersByPatient(query);
                            }
                        } else {
                            makeToast(R.string.input_min_two_charachter_prompt);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing does nothing here; search runs only on submit.
                    return true;
                }

            });
        // Closing search hides the toggle and reloads the full list on the visible list tab.
        // Returning false keeps SearchView's default close behavior.
        searchView.setOnCloseListener(() -> {
            searchFragmentVisible = DetailTabsParentActivity.SEARCH_INVISIBLE;
            searchModeMenuItem.setVisible(false);
            if(viewPager.getCurrentItem() == 0){
                if(currentOrdersListFragment != null){
                    currentOrdersListFragment.loadCurrentOrders();
                }
            }
            if(viewPager.getCurrentItem() == 1){
                if(indebtedOrdersListFragment != null) {
                    indebtedOrdersListFragment.loadCurrentOrders();
                }
            }
            return false;
            });
        searchModeMenuItem.setOnMenuItemClickListener(menuItem -> {
            // Negation flips between the two mode constants, 101 and -101. The icon and keyboard
            // type switch with it, and the query is cleared so text typed for one mode is not
            // submitted in the other.
            searchMode = -searchMode;
            searchView.setQuery("",false);
            if(searchMode == DetailTabsParentActivity.SEARCH_MODE_ID){
                searchModeMenuItem.setIcon(R.drawable.ic_search_by_id);
                searchView.setInputType(InputType.TYPE_CLASS_NUMBER);
            } else {
                searchModeMenuItem.setIcon(R.drawable.ic_search_by_patient);
                searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            return false;
        });
        colorsMenuItem = menu.findItem(R.id.action_show_colors);
        combineMenuItem = menu.findItem(R.id.action_combine);
        actionMenuItem = menu.findItem(R.id.action_check_orders);
        filterMenuItem = menu.findItem(R.id.action_filter_orders);
        // Combine and filter are wired and visible only for admins and moderators.
        if (isAdminOrModerator) {
            combineMenuItem.setOnMenuItemClickListener(menuItem -> {
                Intent intent = new Intent(this, ChooseDoctorActivity.class);
                startActivity(intent);
                return false;
            });
            filterMenuItem.setOnMenuItemClickListener(menuItem -> {
                // The filter affects only the works fragment, so it first jumps to that tab, then
                // flips the flag, updates the icon and saves the flag.
                viewPager.setCurrentItem(0);
                isInterimStagesNeedFilter = !isInterimStagesNeedFilter;
                if (isInterimStagesNeedFilter) {
                    filterMenuItem.setIcon(R.drawable.ic_visibility_off);
                } else {
                    filterMenuItem.setIcon(R.drawable.ic_visibility);
                }
                currentOrdersListFragment.switchFilter(isInterimStagesNeedFilter);
                SharedPreferenceHelper.setNeedFilterInterimStages(isInterimStagesNeedFilter);
                return false;
            });
            // The initial filter icon reflects the saved preference.
            if (isInterimStagesNeedFilter) {
                filterMenuItem.setIcon(R.drawable.ic_visibility_off);
            } else {
                filterMenuItem.setIcon(R.drawable.ic_visibility);
            }
        } else {
            combineMenuItem.setVisible(false);
            filterMenuItem.setVisible(false);
        }
            // On a list tab, the first tap enters checkable mode. Later taps leave that mode when
            // nothing is selected, or open the actions dialog for the selection. The statistic tab
            // ignores the tap.
            actionMenuItem.setOnMenuItemClickListener(menuItem -> {
                if (viewPager.getCurrentItem() == 0) {
                    if(currentOrdersListFragment.isCheckableMode()){
                        if(currentOrdersListFragment.getListSelectedOrders().isEmpty()) {
                            changeAppearanceMode(0);
                        } else {
                            showChooseActionsDialog();
                        }
                    } else {
                        changeAppearanceMode(viewPager.getCurrentItem());
                    }
                } else if (viewPager.getCurrentItem() == 1) {
                    if(indebtedOrdersListFragment.isCheckableMode()){
                        if(indebtedOrdersListFragment.getListSelectedOrders().isEmpty()) {
                            changeAppearanceMode(1);
                        } else {
                            showChooseActionsDialog();
                        }
                    } else {
                        changeAppearanceMode(viewPager.getCurrentItem());
                    }
                }
                return false;
            });
        colorsMenuItem.setOnMenuItemClickListener(menuItem -> {
            // Colors apply to both list tabs at once and are saved to preferences.
            needOrderColors = !needOrderColors;
            if (needOrderColors) {
                colorsMenuItem.setIcon(R.drawable.ic_palette_white);
            } else {
                colorsMenuItem.setIcon(R.drawable.ic_no_pallet);
            }
            currentOrdersListFragment.switchOrderColors(needOrderColors);
            indebtedOrdersListFragment.switchOrderColors(needOrderColors);
            SharedPreferenceHelper.setOrderColors(needOrderColors);
            return false;
        });
        if (needOrderColors) {
            colorsMenuItem.setIcon(R.drawable.ic_palette_white);
        } else {
            colorsMenuItem.setIcon(R.drawable.ic_no_pallet);
        }
        return true;
    }

    @Override
    public void onButtonAddDetailClicked() {
        // Intentionally empty
    }

    //Enable / disable the mode and change icons and appearances
    public void changeAppearanceMode(int fragmentTag) {

        // Tag 0 means works and tag 1 means credit. Any other tag toggles nothing and leaves
        // result false, which restores the normal menu. Result is the fragment's mode after
        // toggling. Entering checkable mode hides every toolbar item, including the action item.
        // Leaving it restores them, with combine and filter shown only for admins or moderators.
        boolean result = false;
        if(fragmentTag == 0) {
            currentOrdersListFragment.changeAppearanceMode();
            result = currentOrdersListFragment.isCheckableMode();
        }else if(fragmentTag == 1){
            indebtedOrdersListFragment.changeAppearanceMode();
            result = indebtedOrdersListFragment.isCheckableMode();
        }

        if (result) {
            actionMenuItem.setIcon(R.drawable.ic_done_white_24dp);
            actionMenuItem.setVisible(false);
            searchMenuItem.setVisible(false);
            combineMenuItem.setVisible(false);
            filterMenuItem.setVisible(false);
            colorsMenuItem.setVisible(false);
        } else {
            searchMenuItem.setVisible(true);
            combineMenuItem.setVisible(isAdminOrModerator);
            filterMenuItem.setVisible(isAdminOrModerator);
            actionMenuItem.setIcon(R.drawable.ic_check_white_24dp);
            actionMenuItem.setVisible(true);
            colorsMenuItem.setVisible(true);
        }
    }

    protected void showFoundedDetail(Detail detail) {
        // Opens an order found by number search through showDetail.
        showDetail(detail);
    }

    // Display the selection dialog
    public void showChooseActionsDialog() {

        ArrayList<ListMenuItem> items = new ArrayList<>();

        // The offered actions depend on role and tab. Payment is offered to anyone who is not a
        // moderator, and credit only to admins on the works tab. PDF is offered to admins, and
        // combine to admins or moderators when the selection can be combined. Color marks and
        // delete are offered to everyone. Item ids, not list positions, drive the handler below.
        if (!SessionProvider.Companion.getInstance().isModeratorUser())
        {
            items.add(new ListMenuItem(1, getString(R.string.details_btn_confirmPayment), R.drawable.ic_full_payment_gray));
        }

        if (isAdmin) {
            if (viewPager.getCurrentItem() == 0) {
                items.add(new ListMenuItem(2, getString(R.string.details_btn_creditPayment), R.drawable.ic_debt_gray));
            }
                items.add(new ListMenuItem(3, getString(R.string.to_pdf), R.drawable.ic_print));
        }
        if (isAdmin || SessionProvider.Companion.getInstance().isModeratorUser())
        {
            if (checkDetailsIfCanCombine(getListSelectedItems()))
            {
                items.add(new ListMenuItem(5, getString(R.string.combine_orders), R.drawable.ic_combine_gray));
            }
        }
        items.add(new ListMenuItem(6, getString(R.string.mark_with_color), R.drawable.ic_palette_gray));

        items.add(new ListMenuItem(4, getString(R.string.item_delete), R.drawable.ic_delete_gray));

        ChooseOrdersActionDialog.showActionsList(this, items, new ChooseOrdersActionDialog.ChooseOrdersActionListener() {
            @Override
            public void onNegativeButtonClicked() {
                // Cancelling leaves checkable mode on the visible tab.
                changeAppearanceMode(viewPager.getCurrentItem());
            }

            @Override
            public void onItemClicked(int which, Map<String, Object> additionalInfo) {
                final ListMenuItem item = (ListMenuItem) additionalInfo.get("item");
                // The selection is gathered from the tab that is visible now.
                final ArrayList<OrderItem> selectedOrders = getListSelectedItems();

                if (item == null)
                    return;

                switch (item.getId()) {
                    case 1: {
                        // Payment and color marks run at once. Every other action first asks for
                        // confirmation showing the chosen item's text.
                        if (checkDetailsIfCanBePayment(selectedOrders)) {
                            showPaymentDetails(selectedOrders);
                        } else {
                            showMsgHaveActionConflict(ACTION_PAYMENT, selectedOrders);
                        }
                        break;
                    }
                    case 6: {
                        moveToOrderColorMarksScreen(selectedOrders);
                        break;
                    }
                    default: {
                        AlertDialog.Builder alertDBuilder = new AlertDialog.Builder(AccountMoneyTabsActivity.this);
                        alertDBuilder.setMessage((String) additionalInfo.get("text"));
                        alertDBuilder.setIcon(R.mipmap.ic_launcher);
                        alertDBuilder.setTitle(R.string.selected_action_message_title);
                        alertDBuilder.setPositiveButton(R.string.action_continue, (dialog, which1) -> {
                            // This progress is released by onActionFinish once the chosen action
                            // ends, or at once where the action does not run.
                            showProgressBar();
                            switch (item.getId()) {
                                case 2: {
                                    if (checkDetailsIfCanOnCredit(selectedOrders)) {
                                        onCredit(selectedOrders);
                                    } else {
                                        showMsgHaveActionConflict(ACTION_DEBT, selectedOrders);
                                    }
                                    break;
                                }
                                case 3: {
                                    showPDFModeChooseDialog(selectedOrders);
                                    break;
                                }
                                case 4: {
                                    if (checkDetailsIfCanDelete(selectedOrders)) {
                                        deleteDetails(selectedOrders);
                                    } else {
                                        showMsgHaveActionConflict(ACTION_DELETE, selectedOrders);
                                    }
                                    break;
                                }
                                case 5: {
                                    // Combining needs at least two orders, so a selection of one
                                    // order makes no call.
                                    if (selectedOrders.size() > 1) {
                                        combineOrders(selectedOrders, null);
                                    } else {
                                        hideProgressBar();
                                    }
                                    break;
                                }
                            }
                        });
                        alertDBuilder.show();
                        break;
                    }
                }
            }
        });
    }

    private void moveToOrderColorMarksScreen(ArrayList<OrderItem> selectedOrders) {
        Log.e("my_logs", "moveToOrderColorMarksScreen");
        // Orders are sorted by doctor before being passed on. Checkable mode is left before the
        // new screen starts.
        Collections.sort(selectedOrders, OrderItem.getDoctorComparator());
        Intent intent = new Intent(this, OrderColorMarkActivity.class);
        intent.putExtra("orders", selectedOrders);
        changeAppearanceMode(viewPager.getCurrentItem());
        startActivity(intent);
    }

    protected void showDetail(Detail detail) {
        // One call that balances this is the hideProgressBar in onStop.
        showProgressBar();
        new OrdersOpener(this).openOrder(detail);
    }

    private void backFromSearch() {
        // Resets search the same way closing the search view does. It also clears the query and
        // collapses the view. Back uses this while search is active.
        searchFragmentVisible = DetailTabsParentActivity.SEARCH_INVISIBLE;
        searchModeMenuItem.setVisible(false);
        searchView.setQuery("", false);
        searchView.clearFocus();
        searchView.setIconified(true);
        if(viewPager.getCurrentItem() == 0){
            if(currentOrdersListFragment != null){
                currentOrdersListFragment.loadCurrentOrders();
            }
        }
        if(viewPager.getCurrentItem() == 1){
            if(indebtedOrdersListFragment != null) {
                indebtedOrdersListFragment.loadCurrentOrders();
            }
        }
    }

    private ArrayList<OrderItem> getListSelectedItems() {
        // Returns a new list, empty on the statistic tab, so callers may sort or keep it without
        // changing the fragment's map.
        ArrayList<OrderItem> selectedOrders = new ArrayList<>();
        if(viewPager.getCurrentItem() == 0) {
            selectedOrders.addAll(currentOrdersListFragment.getListSelectedOrders().values());
        } else if (viewPager.getCurrentItem() == 1) {
            selectedOrders.addAll(indebtedOrdersListFragment.getListSelectedOrders().values());
        }
        return selectedOrders;
    }

    /**
     * Fragments and titles are kept in two parallel lists indexed by pager position.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible tab's fragment.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
            // setupViewPager calls this before setAdapter. Both lists grow together, so their
            // positions stay aligned.
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
