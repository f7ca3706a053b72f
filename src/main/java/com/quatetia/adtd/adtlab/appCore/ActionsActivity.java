/*
 * Base activity for the actions on a selection of orders: paying in full, recording as debt,
 * deleting, combining under one patient and printing a PDF. Callers test a selection with a
 * checkDetailsIfCan method; on a conflict, showMsgHaveActionConflict lets the user drop the
 * conflicting items and go on through solveConflicts. The work is handed to the OrdersRepo
 * singleton, whose callbacks lead to the overridable hooks onPaymentDone and onDetailsDeleted, or
 * to onActionFinish, which hides the progress bar. The isAdmin flag, read once in onCreate,
 * decides what counts as already paid.
 */
package com.quatetia.adtd.adtlab.appCore;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.dialogs.PaymentDetailsDialog;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Patient;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.print.PrintOrdersTask;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ActionsActivity extends ADTD_Activity implements PrintOrdersTask.OnPDFGeneratedListener {


    /**
     * Action codes shared by showMsgHaveActionConflict and solveConflicts, where they pick both
     * the message and the filter applied to the items.
     */
    public static final int ACTION_PAYMENT = 101;
    public static final int ACTION_DEBT = 102;
    public static final int ACTION_DELETE = 103;

    /**
     * False until onCreate runs. For an admin a detail counts as paid when isStatusPayed is true;
     * for anyone else, only when fullPayment is 1.
     */
    private boolean isAdmin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
    }

    /**
     * The map may be empty when every item was filtered out, and it is still sent to the
     * repository. On success a non-empty order list goes to onPaymentDone, otherwise the action
     * simply ends; on failure a toast is shown and the action ends.
     */
    protected void doPayment(HashMap<Detail, Double> paymentData, ArrayList<OrderItem> orders, int modePayment) {
        OrdersRepo.Companion.getInstance().makePayment(
                paymentData,
                modePayment,
                new OrdersRepo.OnActionDoneCallback() {
                    @Override
                    public void onActionDone() {
                        if (orders != null && !orders.isEmpty()) {
                            onPaymentDone(orders, modePayment);
                        } else {
                            onActionFinish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        makeToast(R.string.common_error);
                        onActionFinish();
                    }
                }
        );
    }

    /**
     * Hook for subclasses; the base version does nothing and does not call onActionFinish.
     */
    protected void onPaymentDone(ArrayList<OrderItem> orders, int modePayment) {

    }

    /**
     * Only default-type details that are not yet paid under the role rule get an entry, with the
     * amount still owed; orders of other types are left out of the map but still reach
     * onPaymentDone.
     */
    protected void confirmPayment(ArrayList<OrderItem> orders) {
        HashMap<Detail, Double> paymentData = new HashMap<>();
        for (OrderItem oi : orders) {
            if (oi.getDetail().typeDetail == ConstantsValues.DEFAULT_DETAIL &&
                    !isDetailPayed(oi.getDetail()))
                paymentData.put(oi.getDetail(), getCash(oi.getDetail(), ConstantsValues.PAYMENT_FULL));
        }
        // payment mode 1: cash
        doPayment(paymentData, orders, ConstantsValues.PAYMENT_FULL);
    }


    /**
     * Each detail that is unpaid and has nothing paid yet is booked at 0, so a detail with a
     * partial payment is skipped; unlike confirmPayment, the detail type is not checked.
     */
    protected void onCredit(ArrayList<OrderItem> orders) {
        HashMap<Detail, Double> paymentData = new HashMap<>();
        for (OrderItem oi : orders) {

            if (!isDetailPayed(oi.getDetail()) && oi.getDetail().payed == 0)
                paymentData.put(oi.getDetail(), 0d);
        }
        // payment mode 3: debt
        doPayment(paymentData, orders, ConstantsValues.PAYMENT_DEBT);
    }


    /**
     * The task reports back through onPDFGenerated or onCanNotGenerate on this activity.
     */
    protected void createPDF(ArrayList<OrderItem> orders, int mode) {
        PrintOrdersTask task = new PrintOrdersTask(this, orders, mode, this);
        task.execute();
    }

    public void showPDFModeChooseDialog(ArrayList<OrderItem> orders) {

        String[] items = {
                AppDTLab.Companion.getResString(R.string.for_doctor),
                AppDTLab.Companion.getResString(R.string.for_technician)
        };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.setTitle(AppDTLab.Companion.getResString(R.string.print_for_whom));
        // Index 0 is the first entry (for doctor); any other index picks the technician layout.
        // Cancelling the dialog ends the action.
        dialogBuilder.setItems(items, (dialog, which) -> {
            // 101: for doctor, 102: for technician
            int pdfMode = (which == 0) ?
                    PrintOrdersTask.FOR_DOCTOR : PrintOrdersTask.FOR_TECHNICIAN;
            createPDF(orders, pdfMode);
        });
        dialogBuilder.setOnCancelListener(d -> onActionFinish());
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    public void onPDFGenerated(int pdfMode) {
        showDialogGoToPDFFolder(pdfMode);
    }

    @Override
    public void onCanNotGenerate(String msg) {
        showMsgDialog(msg);
    }


    /**
     * On success the deleted orders go to onDetailsDeleted, which is empty in the base class.
     */
    protected void deleteDetails(ArrayList<OrderItem> orders) {
        OrdersRepo.Companion.getInstance().deleteOrders(orders, new OrdersRepo.OnActionDoneCallback() {
            @Override
            public void onActionDone() {
                onDetailsDeleted(orders);
            }

            @Override
            public void onFailure() {
                makeToast(R.string.common_error);
                onActionFinish();
            }
        });
    }

    protected void onDetailsDeleted(ArrayList<OrderItem> deletes) {
    }


    /**
     * The progress bar is hidden because the flow now waits for the user's choice.
     */
    public void proposeSelectPatient(ArrayList<Patient> patients, ArrayList<OrderItem> selectedOrders) {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        showDialogSelectPatient(patients, selectedOrders);
    }

    /**
     * The labels are built in the same order as patients, so the clicked position indexes straight
     * back into that list. A click closes the dialog and retries combineOrders with the chosen
     * patient.
     */
    protected void showDialogSelectPatient(ArrayList<Patient> patients, ArrayList<OrderItem> orders) {
        String[] patientsStr = new String[patients.size()];
        for (int i = 0; i < patients.size(); i++)
            patientsStr[i] = patients.get(i).getItemText();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setIcon(R.mipmap.ic_launcher);
        dialogBuilder.setTitle(AppDTLab.Companion.getResString(R.string.choose_patient));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, patientsStr);
        View lv = getLayoutInflater().inflate(R.layout.list_msg_dialog, null);
        TextView tvString = lv.findViewById(R.id.tv_msg);
        tvString.setText(AppDTLab.Companion.getResString(R.string.choose_patient_message));
        ListView listView = lv.findViewById(R.id.lv_items);
        listView.setAdapter(arrayAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialogBuilder.setView(lv);
        AlertDialog dialog = dialogBuilder.create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            combineOrders(orders, patients.get(position));
        });
        dialog.show();

    }

    /**
     * The repository may ask for a patient through onProposeSelectPatient, which loops back
     * through the selection dialog and into this method again. On success a broadcast carries the
     * first order's doctor to the orders list screen.
     */
    protected void combineOrders(ArrayList<OrderItem> orders, Patient selectedPatient) {

        OrdersRepo.Companion.getInstance().combineOrders(
                orders,
                selectedPatient,
                new OrdersRepo.OnCombineOrdersCallback() {
                    @Override
                    public void onProposeSelectPatient(ArrayList<Patient> patients, ArrayList<OrderItem> selectedOrders) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        proposeSelectPatient(patients, selectedOrders);
                    }

                    @Override
                    public void onSuccessCombine() {
                        // Guard needed because the doctor is read from orders.get(0).
                        if (!orders.isEmpty()) {
                            Intent intent = new Intent("com.quatetia.adtd.adtlab.activity.details.fragment.CurrentOrdersListFragment");
                            intent.putExtra("argument_broadcast_orders_combined", orders.get(0).getDetail().doctor);
                            sendBroadcast(intent);
                        }
                        onActionFinish();
                    }

                    @Override
                    public void onFailure() {
                        makeToast(R.string.common_error);
                        onActionFinish();
                    }
                }
        );
    }




    // make some checks
    protected boolean checkDetailsIfCanCombine(ArrayList<OrderItem> items) {
        // Combining needs at least two items, all with the first item's doctor and none of
        // temporary type. Example: doctors A, A, B returns false at the third item.
        if (items.size() < 2)
            return false;

        String doctor = items.get(0).getDetail().doctor;
        for (OrderItem oi : items) {
            if (!(doctor.equals(oi.getDetail().doctor) && oi.getDetail().typeDetail != ConstantsValues.TEMP_DETAIL))
                return false;
        }
        return true;
    }

    /**
     * Returns false at the first item already paid under the same role rule as isDetailPayed.
     */
    protected boolean checkDetailsIfCanBePayment(ArrayList<OrderItem> items) {
        for (OrderItem oi : items) {
            if (isAdmin && oi.getDetail().isStatusPayed())
                return false;
            if (!isAdmin && oi.getDetail().fullPayment == 1)
                return false;

        }
        return true;
    }

    /**
     * Any item that is already a debt, has an advance, or is paid blocks recording the selection
     * as debt.
     */
    protected boolean checkDetailsIfCanOnCredit(ArrayList<OrderItem> items) {
        for (OrderItem oi : items) {
            Log.e("my_logs", "checkDetailsIfCanBePayment: Detail = " + oi.getDetail());
            if (oi.getDetail().isStatusDebt() ||
                    oi.getDetail().hasAdvance() ||
                    oi.getDetail().isStatusPayed()
            )
                return false;
        }
        return true;
    }

    /**
     * The delete conflict filter also drops items with an advance, so it can remove more items
     * than this check flags.
     */
    protected boolean checkDetailsIfCanDelete(ArrayList<OrderItem> items) {
        for (OrderItem oi : items) {
            if (oi.getDetail().isStatusPayed() || oi.getDetail().fullPayment == 1)
                return false;

        }
        return true;
    }


    // messages if have conflict with payed and not payed status
    public void showMsgHaveActionConflict(int action, final ArrayList<OrderItem> items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.app_name));
        builder.setIcon(R.mipmap.ic_launcher);

        String msg = "";

        // An action code other than the three constants leaves the message empty.
        switch (action) {
            case ACTION_PAYMENT:
                msg += getString(R.string.full_paid_conflict);
                break;
            case ACTION_DEBT:
                msg += getString(R.string.debt_conflict);
                break;
            case ACTION_DELETE:
                msg += getString(R.string.delete_conflict);
                break;
        }

        // Not cancelable, so the user must pick a button: cancel ends the action, solve filters
        // the items and carries on.
        builder.setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
                    onActionFinish();
                    dialog.cancel();
                })
                .setPositiveButton(getString(R.string.solve), (dialog, id) -> {
                    dialog.cancel();
                    solveConflicts(action, items);
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * The solve methods remove conflicting items from the caller's list in place before continuing
     * with the action.
     */
    protected void solveConflicts(int action, ArrayList<OrderItem> items) {
        for (OrderItem oi : items) {
            Log.e("my_logs", "Selected Detail = " + oi.getDetail()._id);
        }
        switch (action) {
            case ACTION_PAYMENT:
                solvePaymentConflicts(items);
                break;
            case ACTION_DEBT:
                solveDebtConflicts(items);
                break;
            case ACTION_DELETE:
                solveDeleteConflicts(items);
                break;
        }
    }

    /**
     * Same role rule as isDetailPayed. If nothing is left, confirmPayment still runs, and
     * doPayment then ends the action because the order list is empty.
     */
    private void solvePaymentConflicts(ArrayList<OrderItem> items) {
        Iterator<OrderItem> itemsIterator = items.iterator();
        while (itemsIterator.hasNext()) {
            OrderItem oi = itemsIterator.next();
            if (isAdmin && oi.getDetail().isStatusPayed())
                itemsIterator.remove();
            else if (!isAdmin && oi.getDetail().fullPayment == 1)
                itemsIterator.remove();
        }
        confirmPayment(items);
    }

    /**
     * The dialog's confirm callback runs confirmPayment on the items.
     */
    protected void showPaymentDetails(ArrayList<OrderItem> items) {
        PaymentDetailsDialog.showPaymentDetails(items, this,
                this::confirmPayment
        );
    }

    /**
     * Drops exactly the items checkDetailsIfCanOnCredit rejects; an empty remainder ends in
     * onActionFinish through doPayment.
     */
    private void solveDebtConflicts(ArrayList<OrderItem> items) {
        Iterator<OrderItem> itemsIterator = items.iterator();
        while (itemsIterator.hasNext()) {
            OrderItem oi = itemsIterator.next();
            if (oi.getDetail().isStatusDebt() ||
                    oi.getDetail().hasAdvance() ||
                    oi.getDetail().isStatusPayed()
            ) {
                itemsIterator.remove();
            }
        }
        onCredit(items);
    }

    private void solveDeleteConflicts(ArrayList<OrderItem> items) {
        Iterator<OrderItem> itemsIterator = items.iterator();
        while (itemsIterator.hasNext()) {
            OrderItem oi = itemsIterator.next();
            if (oi.getDetail().isStatusPayed() || oi.getDetail().fullPayment == 1 ||
                    oi.getDetail().hasAdvance()) {
                itemsIterator.remove();
            }
        }
        // Only calls the repository when something is left to delete.
        if (items.size() > 0)
            deleteDetails(items);
        else
            onActionFinish();
    }

    /**
     * Only acts when the bar is showing; it becomes INVISIBLE here, whereas proposeSelectPatient
     * uses GONE.
     */
    protected void onActionFinish() {
        if (progressBar != null && progressBar.isShown())
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * True when an admin sees a paid status, or a non-admin sees fullPayment equal to 1.
     */
    private boolean isDetailPayed(Detail detail) {
        return (isAdmin && detail.isStatusPayed()) ||
                (!isAdmin && detail.fullPayment == 1);
    }


    /**
     * In full-payment mode the amount is what is still owed, for example endPrice 500 with 200
     * paid gives 300; any other mode gives 0.
     */
    private double getCash(Detail detail, int paymentMode) {
        if (paymentMode == ConstantsValues.PAYMENT_FULL) {
            return detail.endPrice - detail.payed;
        } else {
            return 0;
        }
    }
}
