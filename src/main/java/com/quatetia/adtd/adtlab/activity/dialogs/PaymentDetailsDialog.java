/*
 * Builds a read-only AlertDialog listing one amount per order plus a closing total row, and hands
 * the same order list to a listener when the user continues. The amount depends on the session: an
 * admin sees what is still owed on the order, and anyone else sees the technician price. Rows are
 * maps keyed by the three strings in from, bound by index to the three row views in to. Cancel
 * only closes the dialog.
 */
package com.quatetia.adtd.adtlab.activity.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.ListActionAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentDetailsDialog {
    public static void showPaymentDetails(ArrayList<OrderItem> orders, final Context context, final OnPaymentConfirmedListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.payment_details);

        ArrayList<Map<String, Object>> data = new ArrayList<>(orders.size());

        // These keys are both the map keys and the adapter's from array, so the total row must use
        // the same three keys.
        String[] from = { "number","patient","price" };
        int[] to = { R.id.tv_number_item_details,R.id.tv_patient_item_details,R.id.tv_price_item_details };

        Map<String, Object> m;
        // tempPrice holds the amount shown for the current order, and totalPrice is the running
        // sum of those shown amounts.
        double totalPrice=0, tempPrice;
        for (int i = 0; i < orders.size(); i++) {
            m = new HashMap<>();
            m.put(from[0], AppDTLab.Companion.getResString(R.string.number) + orders.get(i).getDetail()._id);
            m.put(from[1], orders.get(i).getDetail().patientSoname);

            //проверяем админ ли логинится
            if(SessionProvider.Companion.getInstance().isAdminUser()){
                //админ
                //проверяем уплачен ли полностью ордер или нет
                if(orders.get(i).getDetail().endPrice == orders.get(i).getDetail().payed){
                    // Exact equality means fully paid, and then the full end price is shown. For
                    // example, endPrice 100 with payed 100 shows 100.
                    tempPrice = orders.get(i).getDetail().endPrice;
                }else{
                    // Otherwise the unpaid remainder is shown. For example, endPrice 100 with
                    // payed 40 shows 60, and 60 is what gets added to the total.
                    tempPrice = orders.get(i).getDetail().endPrice - orders.get(i).getDetail().payed;
                }
            }else {
                //техник
                tempPrice = orders.get(i).getDetail().endPriceForTechnician;
            }

            // The total sums the amounts shown above, not the raw end prices, so it follows the
            // same admin or technician rule.
            totalPrice += tempPrice;
            m.put(from[2],FormattingUtil.INSTANCE.formatPriceWithCurrency(tempPrice, context));

            data.add(m);
        }

        // The total row is appended after every order row and has an empty patient column. With no
        // orders it is the only row and shows 0.
        m = new HashMap<>();
        m.put(from[0], AppDTLab.Companion.getResString(R.string.total_price));
        m.put(from[1], "");
        m.put(from[2],FormattingUtil.INSTANCE.formatPriceWithCurrency(totalPrice, context));
        data.add(m);

        final ListActionAdapter sAdapter = new ListActionAdapter(context, data, R.layout.item_payment_details, from, to);

        builder.setNegativeButton(AppDTLab.Companion.getResString(R.string.cancel), (dialog, which) -> {
            // The listener is not told about a cancel.
            dialog.cancel();
        });

        builder.setPositiveButton(AppDTLab.Companion.getResString(R.string.action_continue), (dialog, which) -> {
            // The list passed in is handed back as-is, not the computed amounts.
            listener.onPaymentConfirmed(orders);

        });

        // No item click callback is given, because the list is only for display.
        builder.setAdapter(sAdapter, null);

        builder.show();
    }


    public interface OnPaymentConfirmedListener {
        void onPaymentConfirmed(ArrayList<OrderItem> items);
    }
}
