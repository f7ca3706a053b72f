/*
 * Base screen for a single order's details: it wires a navigation drawer whose items pick an
 * action index, then runs that action through confirmation and input dialogs. The actions are
 * edit, delete, price change, full payment, partial prepaid payment, credit, decompose and PDF
 * export. The dialogs call OrdersRepo or actions inherited from ActionsActivity, record the
 * changed orders or doctors in the app's data changes, and usually close the screen. getOrders,
 * getDetail, getFragment and decomposeOrders are protected hooks that return empty values or do
 * nothing unless overridden. It also fills the doctor name and the order-state icons from a
 * Detail, with a different rule set for admin users.
 */
package com.quatetia.adtd.adtlab.activity.details.parents;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.DetailEditTabsActivity;
import com.quatetia.adtd.adtlab.activity.details.fragment.OrderDetailsFragment;
import com.quatetia.adtd.adtlab.appCore.ADTD_Activity;
import com.quatetia.adtd.adtlab.appCore.ActionsActivity;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.doctor.DoctorRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintOrdersTask;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;

public class ParentDetailDetailActivity extends ActionsActivity {

    protected TextView tvDoctor;
    protected ImageView imgViewOrderNotDone;
    protected ImageView imgViewOrderDone;
    protected ImageView imgViewOrderInDebt;
    protected ImageView imgViewOrderNeedSync;

    private boolean isAdmin;

    /**
     * Static, so the chosen action index is shared by every instance and kept across openings of
     * the screen.
     */
    public static int navItemIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once per creation and used by showImageOrderState; navItemClicked reads the
        // session again on each click instead.
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
    }

    /**
     * Opens the editor at its first step with the detail as an extra, using request code 1.
     */
    protected void editDetail(Detail detail) {
        Intent editDTIntent = new Intent(this, DetailEditTabsActivity.class);
        editDTIntent.putExtra("page", "Step1");
        editDTIntent.putExtra("editedDetail", detail);
        startActivityForResult(editDTIntent, 1);
    }

    /**
     * Offers deletion only when the detail is in the default status; for any other status no
     * dialog appears. A confirmed delete wraps the single item in a one-element list for
     * deleteDetails.
     */
    private void showDeleteDialog(ADTD_Activity activity, OrderItem orderItem) {
        Detail detail = orderItem.getDetail();
        if (detail.isStatusDefault()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(AppDTLab.Companion.getResString(R.string.dialog_delete_title))
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(android.R.string.ok, (d, i) -> {
                        ArrayList<OrderItem> orders = new ArrayList<>(1);
                        orders.add(orderItem);
                        deleteDetails(orders);
                    })
                    .setNegativeButton(android.R.string.cancel, (d, i) -> d.dismiss())
                    .create()
                    .show();
        }
    }

    @Override
    protected void onDetailsDeleted(ArrayList<OrderItem> orders) {
        for(OrderItem order: orders) {
            AppDTLab.Companion.getDataChanges().addDoctorWithChanges(order.getDetail().doctor);
        }
        finish();
    }

    /**
     * The field starts at the current endPrice. An empty field shows a toast and keeps nothing;
     * otherwise endPrice is overwritten on the detail object itself before the save runs.
     */
    protected void showChangePriceDialog(OrderDetailsFragment fragment, Detail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.details_btn_changePrice));
        builder.setMessage(AppDTLab.Companion.getResString(R.string.price_dialog_enter_new_price_text));
        final SumInputView inputView = new SumInputView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        inputView.setLayoutParams(lp);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputView.setAmount(detail.endPrice);
        inputView.setHint(AppDTLab.Companion.getResString(R.string.price_enter_new_price));
        inputView.setPadding(30, 12, 30, 12);
        builder.setView(inputView);

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String typedPrice = inputView.getTextExactly();

            if (!typedPrice.isEmpty()) {
                detail.endPrice = inputView.getEnteredAmount();
                Log.d("change_price", "new Price =" + detail.endPrice);
                changePrice(fragment, detail);
                dialog.dismiss();
                // The screen closes right after the request is sent and does not wait for the
                // repository callback.
                finish();
            } else {
                Toast.makeText(getApplicationContext(), AppDTLab.Companion.getResString(R.string.price_not_entered),
                        Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }

    /**
     * Sends the already-updated detail to OrdersRepo; on failure only a toast is shown, and the
     * local endPrice keeps the new value.
     */
    private void changePrice(OrderDetailsFragment fragment, Detail detail) {
        OrdersRepo.Companion.getInstance().changeOrderPrice(detail, new OrdersRepo.OnActionDoneCallback() {
            @Override
            public void onActionDone() {
                // The change is always recorded. The fragment is updated only while it is still
                // attached; by then the activity may already be finished.
                AppDTLab.Companion.getDataChanges().addOrderWithChanges(detail._id);
                if (fragment != null && fragment.isAdded()) {
                    fragment.setDetail(detail);
                }
            }

            @Override
            public void onFailure() {
                makeToast(R.string.common_error);
            }
        });
    }

    /**
     * On OK, payment is confirmed for the given orders and the screen closes straight away.
     */
    private void showConfirmPaymentDialog(ADTD_Activity activity, ArrayList<OrderItem> orders) {
        Log.e("my_logs", "showConfirmPaymentDialog: orders = " + orders);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.payment_confirm_payment_dialog));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            confirmPayment(orders);
            dialog.dismiss();
            finish();
        });
        builder.create().show();
    }

    @Override
    public void onPaymentDone(ArrayList<OrderItem> orders, int code) {
        for (OrderItem order: orders) {
            AppDTLab.Companion.getDataChanges().addOrderWithChanges(order.getDetail()._id);
        }
        finish();
    }

    /**
     * On success the inherited onActionFinish runs and the screen closes; on failure a toast is
     * shown and onActionFinish still runs, but the screen stays open.
     */
    protected void makePrepaidExpense(ArrayList<Detail> orders, double totalSum) {
        OrdersRepo.Companion.getInstance().makePrepaid(orders, totalSum, new OrdersRepo.OnActionDoneCallback() {
            @Override
            public void onActionDone() {
                ParentDetailDetailActivity.this.onActionFinish();
                finish();
            }

            @Override
            public void onFailure() {
                makeToast(R.string.common_error);
                onActionFinish();
            }
        });
    }

    /**
     * The amount allowed is the sum of endPrice over orders not yet paid. For example, unpaid
     * orders of 100 and 40 plus a paid one of 60 give 140.
     */
    protected void showPrepaidExpenseDialog(ArrayList<OrderItem> orders) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppDTLab.Companion.getResString(R.string.payment_not_full_dialog_title));
        builder.setMessage(AppDTLab.Companion.getResString(R.string.payment_not_full_amount));
        final SumInputView inputView = new SumInputView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        inputView.setLayoutParams(lp);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inputView.setHint(AppDTLab.Companion.getResString(R.string.price_enter_new_price));
        inputView.setPadding(30, 12, 30, 12);

        ArrayList<Detail> details = new ArrayList<>();
        for(OrderItem order: orders) {
            details.add(order.getDetail());
        }

        double neededTotalSum = 0.0D;
        for(Detail detail : details) {
            if(!detail.isStatusPayed()) {
                neededTotalSum += detail.endPrice;
            }
        }
        inputView.setAmount(neededTotalSum);

        builder.setView(inputView);
        // A final copy of the sum, so the click lambda can use it.
        final double maxPrice = neededTotalSum;
        builder.setNegativeButton(AppDTLab.Companion.getResString(android.R.string.cancel), (dialog, which) -> dialog.cancel());

        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            String typedPrice = inputView.getTextExactly();

            if (!typedPrice.isEmpty()) {
                double enteredPrice = inputView.getEnteredAmount();
                // Only amounts above zero and not above the sum are sent. With a maximum of 140: 0
                // shows price_not_entered, 150 shows to_big_sum followed by 140.0, and 80 calls
                // makePrepaidExpense.
                if(enteredPrice > 0.0 && enteredPrice <= maxPrice) {
                    makePrepaidExpense(details, enteredPrice);
                } else {
                    String errorMessage = "";
                    if(enteredPrice < 0.01) {
                        errorMessage = this.getString(R.string.price_not_entered);
                    } else {
                        errorMessage = this.getString(R.string.to_big_sum) + " " + maxPrice;
                    }
                    Toast.makeText(getApplicationContext(), errorMessage,
                            Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getApplicationContext(), this.getString(R.string.price_not_entered),
                        Toast.LENGTH_LONG).show();
            }
        });
        builder.show();
    }


    /**
     * On OK the orders are handed to the inherited onCredit.
     */
    private void showOnCreditDialog(ADTD_Activity activity, ArrayList<OrderItem> orders) {
        new AlertDialog.Builder(activity)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(AppDTLab.Companion.getResString(R.string.payment_confirm_credit_dialog))
                .setPositiveButton(android.R.string.ok, (dialog, id) -> onCredit(orders))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * On continue it calls decomposeOrders, which does nothing unless overridden.
     */
    private void showDecomposeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(AppDTLab.Companion.getResString(R.string.decomposed_message))
                .setPositiveButton(getString(R.string.action_continue), (dialog, id) -> {
                    decomposeOrders();
                    dialog.cancel();
                })
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> dialog.cancel());

        builder.create().show();
    }

    protected void setUpNavigationView(NavigationView navView, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Each drawer item id is mapped to an index from 0 to 7 that navItemClicked switches on.
        // An id not listed leaves navItemIndex unchanged, so the action it already held runs.
        navView.setNavigationItemSelectedListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.edit_detail:
                    navItemIndex = 0;
                    break;
                case R.id.delete_detail:
                    navItemIndex = 1;
                    break;
                case R.id.change_price:
                    navItemIndex = 2;
                    break;
                case R.id.confirm_payment:
                    navItemIndex = 3;
                    break;
                case R.id.not_full_payment:
                    navItemIndex = 4;
                    break;
                case R.id.credit_payment:
                    navItemIndex = 5;
                    break;
                case R.id.decompose_details:
                    navItemIndex = 6;
                    break;
                case R.id.to_pdf:
                    navItemIndex = 7;
                    break;
            }

            // Unchecks the item, so no drawer entry stays highlighted after its action.
            if (menuItem.isChecked()) {
                menuItem.setChecked(false);
            }
            navItemClicked(drawerLayout);
            return true;
        });

        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        // Registers the toggle so the toolbar icon follows the drawer, and syncState makes the
        // icon match whether the drawer is open now.
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Closes the drawer and refreshes the options menu, then runs the action for navItemIndex with
     * the detail, orders or fragment from the overridable hooks.
     */
    private void navItemClicked(DrawerLayout drawerLayout) {
        drawerLayout.closeDrawers();

        invalidateOptionsMenu();
        OrderDetailsFragment fragment = getFragment();
        boolean isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
        switch (navItemIndex) {
            case 0:
                editDetail(getDetail());
                break;
            case 1:
                OrderItem orderItem = OrderVisualiser.makeOrderItem(getDetail(), 0L);
                showDeleteDialog(this, orderItem);
                break;
            case 2:
                showChangePriceDialog(fragment, getDetail());
                break;
            case 3:
                // The three payment actions are refused for an admin on a device that is not the
                // main one; other users go straight to the dialog.
                if (isAdmin && !AppDTLab.Companion.isMainDevice()) {
                    makeToast(getResources().getString(R.string.not_allowed_on_secondary_device));
                } else {
                    showConfirmPaymentDialog(this, getOrders());
                }
                break;
            case 4:
                if (isAdmin && !AppDTLab.Companion.isMainDevice()) {
                    makeToast(getResources().getString(R.string.not_allowed_on_secondary_device));
                } else {
                    showPrepaidExpenseDialog(getOrders());
                }
                break;
            case 5:
                if (isAdmin && !AppDTLab.Companion.isMainDevice()) {
                    makeToast(getResources().getString(R.string.not_allowed_on_secondary_device));
                } else {
                    showOnCreditDialog(this, getOrders());
                }
                break;
            case 6:
                showDecomposeDialog();
                break;
            case 7:
                // Admins, or anyone when technician printing is allowed, choose the PDF mode;
                // everyone else gets the technician PDF directly.
                if (isAdmin || SharedPreferenceHelper.isPrintTechniciansAllowed()) {
                    showPDFModeChooseDialog(getOrders());
                } else {
                    createPDF(getOrders(), PrintOrdersTask.FOR_TECHNICIAN);
                }
                break;
        }
    }

    /**
     * Returns a new empty list unless overridden, so the payment, credit and PDF actions get no
     * orders here.
     */
    protected ArrayList<OrderItem> getOrders() {
        return new ArrayList<>();
    }

    /**
     * Returns a new blank Detail unless overridden.
     */
    protected Detail getDetail() {
        return new Detail();
    }

    /**
     * A detail with no doctor id closes the screen; otherwise the doctor from DoctorRepo is used
     * directly and shown by short name.
     */
    protected void showDoctor(Detail detail) {
        if (detail.doctor != null) {
            Doctor doctor = DoctorRepo.Companion.getInstance().getDoctorById(detail.doctor);
            tvDoctor.setText(doctor.getShortName());
        } else {
            finish();
        }
    }

    /**
     * The sync icon shows only when nearby sync is on and needSync is 1.
     */
    protected void showImageOrderState(Detail detail) {
        if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext())) {
            if (detail.needSync == 1) {
                imgViewOrderNeedSync.setVisibility(View.VISIBLE);
            } else {
                imgViewOrderNeedSync.setVisibility(View.GONE);
            }
        } else {
            imgViewOrderNeedSync.setVisibility(View.GONE);
        }

        // secondDate must hold a number of milliseconds, because Long.parseLong throws
        // NumberFormatException otherwise.
        long deadLineTime = Long.parseLong(detail.secondDate);
        boolean deadLineFlag = detail.isSecondDate == 1;
        final long TEN_HOURS_IN_MILLIS = 10 * 60 * 60 * 1000L;
        // Payment is overdue when the deadline flag is set and ten hours (36,000,000 ms) have
        // passed since the deadline. For example, a deadline of 1,000,000,000 counts once the
        // clock passes 1,036,000,000.
        boolean needPayment = deadLineFlag && deadLineTime + TEN_HOURS_IN_MILLIS < System.currentTimeMillis();
        // Admins see the done or debt icon from the status; the not-done icon appears only for
        // default status when payment is overdue.
        if (isAdmin) {
            if (detail.isStatusPayed()) {
                imgViewOrderDone.setVisibility(View.VISIBLE);
                imgViewOrderInDebt.setVisibility(View.GONE);
            } else if (detail.isStatusDebt()) {
                imgViewOrderDone.setVisibility(View.GONE);
                imgViewOrderInDebt.setVisibility(View.VISIBLE);
            } else {
                imgViewOrderDone.setVisibility(View.GONE);
                imgViewOrderInDebt.setVisibility(View.GONE);
            }
            imgViewOrderNotDone.setVisibility(detail.isStatusDefault() && needPayment ? View.VISIBLE : View.GONE);
        } else {
            // Other users see icons from fullPayment: 1 shows done, and 0 with an overdue payment
            // shows not-done.
            imgViewOrderDone.setVisibility(detail.fullPayment == 1 ? View.VISIBLE : View.GONE);
            imgViewOrderNotDone.setVisibility(detail.fullPayment == 0 && needPayment ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Admins judge payment by status and other users by fullPayment being 1, the same split
     * showImageOrderState uses.
     */
    private boolean isDetailPayed(Detail detail) {
        return isAdmin && detail.isStatusPayed() || !isAdmin && detail.fullPayment == 1;
    }

    protected void decomposeOrders() {}

    protected OrderDetailsFragment getFragment() { return null; }
}
