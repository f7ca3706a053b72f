/*
 * Shows a mixed list of doctor headers and their orders, and marks what is still owed. Order rows
 * compute their debt as endPrice minus payed when they are bound, and show it only when it is
 * above 0.001. Doctor headers ask OrdersRepo for that doctor's indebted orders and show the summed
 * debt when the callback answers. The factory overrides supply the debt holders that
 * onBindViewHolder casts to, so each list entry must match its view type or the cast fails.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.activity.details.data.OrdersByDoctorsListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.repositories.orders.OrdersRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.util.List;

public class IndebtedOrdersRVAdapter extends OrdersByDoctorsListRVAdapter {
    public IndebtedOrdersRVAdapter(List<ListItem> orders) {
        super(orders);
    }

    @Override
    protected DoctorViewHolder getDoctorViewHolder(View v) {
        return new DoctorDebtViewHolder(v);
    }

    @Override
    protected OrderViewHolder getOrderViewHolder(View v) {
        return new OrderDebtViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // view type 0 is a doctor header, 1 is an order row
        switch (holder.getItemViewType()) {
            case 0:
                DoctorItem doctorItem = (DoctorItem) listItems.get(position);
                ((DoctorDebtViewHolder)holder).bind(doctorItem);
                break;
            case 1:
                OrderItem item = (OrderItem) listItems.get(position);
                ((OrderDebtViewHolder)holder).bind(item);
                break;
        }
    }

    protected class OrderDebtViewHolder extends OrdersByDoctorsListRVAdapter.OrderViewHolder {
        /**
         * Holds the debt of the order bound last. A recycled holder keeps the old value until bind
         * recomputes it, so it is set before setDebtVisibility reads it.
         */
        double debt = 0.;

        public OrderDebtViewHolder(View itemView) {
            super(itemView);
        }

        protected void bind(final OrderItem item) {
            super.bind(item);

            debt = item.getDetail().endPrice - item.getDetail().payed;

            setDebtVisibility();

            // The 0.001 threshold hides rounding leftovers. For example, endPrice 100 and payed
            // 99.9995 give 0.0005, so the label stays GONE and its old text is not rewritten.
            if (debt > 0.001) {
                tvOrderDebt.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(debt, AppDTLab.Companion.appContext()));
            }
        }

        @Override
        protected void setDebtVisibility() {
            if (debt > 0.001) {
                tvOrderDebt.setVisibility(View.VISIBLE);
            }
            else {
                tvOrderDebt.setVisibility(View.GONE);
            }
        }
    }

    class DoctorDebtViewHolder extends DoctorViewHolder {
        DoctorDebtViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(DoctorItem doctorItem) {
            super.bind(doctorItem);

            // The repository answers through a callback, so the header's debt views are only
            // settled when that callback runs, after the base bind.
            OrdersRepo.Companion.getInstance().getIndebtedOrdersByDoctor(doctorItem.getDoctor()._id, orders -> {
                // With no indebted orders, the base visibility rule is used instead of this
                // class's override, which would force the debt views visible.
                if (orders.isEmpty()) {
                    super.setDebtVisibility();
                    imgDoctorDebt.setVisibility(View.GONE);
                }
                else {
                    // Sums what remains on each order. For example, an order of 500 with 200 paid
                    // and an order of 300 with 300 paid give 300 + 0 = 300.
                    double sum = 0.;
                    for (Detail order : orders) {
                        sum += order.endPrice - order.payed;
                    }

                    tvDoctorDebtTitle.setVisibility(View.VISIBLE);
                    tvDoctorDebt.setVisibility(View.VISIBLE);
                    tvDoctorDebt.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(sum, AppDTLab.Companion.appContext()));
                }
            });
        }

        /**
         * This override always shows the title and the amount, whatever the amount is.
         */
        @Override
        public void setDebtVisibility() {
            tvDoctorDebtTitle.setVisibility(View.VISIBLE);
            tvDoctorDebt.setVisibility(View.VISIBLE);
        }
    }
}
