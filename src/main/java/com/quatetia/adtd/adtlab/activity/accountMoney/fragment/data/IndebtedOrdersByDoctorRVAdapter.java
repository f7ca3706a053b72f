/*
 * Lists a doctor's orders, each row showing how much is still owed on it as a price with currency.
 * It reuses OrdersListRVAdapter's list and row binding but swaps in OrderDebtViewHolder through
 * the getOrderViewHolder factory. onBindViewHolder casts every holder to that type, so the two
 * overrides must stay paired.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.activity.details.data.OrdersListRVAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.util.List;

public class IndebtedOrdersByDoctorRVAdapter extends OrdersListRVAdapter {
    public IndebtedOrdersByDoctorRVAdapter(List<OrderItem> orders) {
        super(orders);
    }

    @Override
    protected OrderViewHolder getOrderViewHolder(View v) {
        return new OrderDebtViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        OrderItem item = listItems.get(position);
        ((OrderDebtViewHolder)holder).bind(item);
    }

    protected class OrderDebtViewHolder extends OrdersListRVAdapter.OrderViewHolder {
        public OrderDebtViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The base binding runs first so the common order fields are filled, then the debt label
         * is made visible and overwritten. The label is shown even when the difference is zero or
         * negative.
         */
        protected void bind(final OrderItem item) {
            super.bind(item);

            setDebtVisibility();
            tvOrderDebt.setVisibility(View.VISIBLE);
            // The amount shown is what the order still owes: its endPrice less what was paid.
            String debt = FormattingUtil.INSTANCE.formatPriceWithCurrency(item.getDetail().endPrice - item.getDetail().payed, AppDTLab.Companion.appContext());
            tvOrderDebt.setText(debt);
        }

        @Override
        protected void setDebtVisibility() {
            tvOrderDebt.setVisibility(View.VISIBLE);
        }
    }

}
