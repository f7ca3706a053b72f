/*
 * Shows a list of CashOrder rows in a RecyclerView, each drawn into a single card layout from its
 * Detail and precomputed text fields. Icon visibility depends on the isAdmin flag given at
 * construction, and typeDetails 1 turns on long clicks. The click handlers look up the row by its
 * current adapter position and pass its Detail to the listeners set through the two setters.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.CashOrder;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

import java.util.List;

public class DetailsByDoctorCashRVAdapter extends RecyclerView.Adapter<DetailsByDoctorCashRVAdapter.DetailsListViewHolder> {

    private final static String TAG_DEBUG = ".activity.details.fragment.data.DetailsListRVAdapter";
    /**
     * Public and held by reference. Every bind and click reads it, so changes made to it need a
     * matching RecyclerView notify call.
     */
    public List<CashOrder> cashOrders;

    private boolean isAdmin;
    private boolean isLargeScreen;
    private int typeDetails;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public void setItemClickListener(OnItemClickListener orderClickListener) {
        this.itemClickListener = orderClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener orderLongClickListener) {
        this.itemLongClickListener = orderLongClickListener;
    }

    /**
     * cashOrders must be non-null, because its size is logged before it is stored.
     */
    public DetailsByDoctorCashRVAdapter(List<CashOrder> cashOrders, boolean isLargeScreen, boolean isAdmin, int typeDetails) {
        Log.d("my_logs", "DetailsByDoctorCashRVAdapter currentOrders.size() = " + cashOrders.size());
        this.cashOrders = cashOrders;
        this.isLargeScreen = isLargeScreen;
        this.isAdmin = isAdmin;
        this.typeDetails = typeDetails;
    }


    public interface OnItemClickListener {
        void onItemClicked(Detail details);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(Detail details);
    }

    @NonNull
    @Override
    public DetailsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.details_list_item, parent, false);

        return new DetailsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DetailsListViewHolder holder, final int position) {
        CashOrder cashOrder = cashOrders.get(position);
        Log.d(TAG_DEBUG, "onBindViewHolder position=" + position);
        Log.d("DividerItemDecor","onBindViewHolder position=" + position);

        // Reset to GONE first because holders are reused. Only admins see the combined icon, and
        // only when isCombined is 1.
        holder.detailCombined.setVisibility(View.GONE);
        if (isAdmin) {
            if (cashOrder.detail.isCombined == 1) {
                holder.detailCombined.setVisibility(View.VISIBLE);
            }
        }

        holder.detailNumber.setText(cashOrder.detail._id);
        holder.detailTeeth.setText(Html.fromHtml(cashOrder.teethText));
        holder.detailTypeDate.setText(cashOrder.typeDate);
        holder.detailDate.setText(cashOrder.textDate);

        holder.detailTypeDate.setVisibility(View.VISIBLE);
        holder.detailDate.setVisibility(View.VISIBLE);

        // The final visibility of both date views follows configTextViewDate.
        holder.detailTypeDate.setVisibility(cashOrder.configTextViewDate ? View.VISIBLE : View.GONE);
        holder.detailDate.setVisibility(cashOrder.configTextViewDate ? View.VISIBLE : View.GONE);

        // The position is read at tap time, not captured during bind, so the lookup reflects any
        // moves since binding. NO_POSITION, for example during a removal, is ignored.
        holder.cardView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if(itemClickListener !=null && pos != RecyclerView.NO_POSITION) {
                Log.d("111", "pressed");
                itemClickListener.onItemClicked(cashOrders.get(pos).detail);
            }
        });

        // Only typeDetails 1 gets a long-click handler. It returns true even when no listener is
        // set, which consumes the long press so no ordinary click follows it.
        if(typeDetails == 1) {
            holder.cardView.setOnLongClickListener(view -> {
                int pos = holder.getAdapterPosition();
                if(itemLongClickListener !=null && pos != RecyclerView.NO_POSITION) {
                    Log.d("111", "pressed");
                    itemLongClickListener.onItemLongClicked(cashOrders.get(pos).detail);
                }
                return true;
            });
        }

        // The sent icon depends on paid status for admins and on fullPayment being 1 for other
        // users.
        if (isAdmin) {
                holder.detailSent.setVisibility(cashOrder.detail.isStatusPayed() ? View.VISIBLE : View.GONE);
        } else {
                holder.detailSent.setVisibility((cashOrder.detail.fullPayment == 1) ? View.VISIBLE : View.GONE);
        }

        // Long.parseLong throws NumberFormatException on a null or non-numeric secondDate. An
        // order is old when isSecondDate is 1 and the second date is more than 36,000,000 ms (ten
        // hours) in the past; for example, a date 11 hours back is old and one 9 hours back is
        // not.
        long secondDate = Long.parseLong(cashOrder.detail.secondDate);

        boolean isOld = (cashOrder.detail.isSecondDate == 1) && ((secondDate + 36000000) < System.currentTimeMillis());
        // The not-sent icon marks old orders: for admins when the status is default, and for other
        // users when fullPayment is 0.
        if (isAdmin) {
                holder.detailNoSent.setVisibility((cashOrder.detail.isStatusDefault() && isOld) ? View.VISIBLE : View.GONE);
        } else {
                holder.detailNoSent.setVisibility((cashOrder.detail.fullPayment == 0 && isOld) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cashOrders.size();
    }

    /**
     * Static, so it holds only view references. Clicks reach the adapter through the lambdas set
     * in onBindViewHolder.
     */
    static class DetailsListViewHolder extends RecyclerView.ViewHolder  {
        CardView cardView;
        TextView detailNumber;
        TextView detailTeeth;
        TextView detailTypeDate;
        TextView detailDate;
        ImageView detailSent;
        ImageView detailNoSent;
        ImageView detailCombined;

        DetailsListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_details_list_item_cv);
            detailNumber = itemView.findViewById(R.id.details_list_item_number);
            detailTeeth = itemView.findViewById(R.id.v2_details_list_item_teeth);
            detailTypeDate = itemView.findViewById(R.id.v2_details_list_item_type_date);
            detailDate = itemView.findViewById(R.id.v2_details_list_item_date);
            detailSent = itemView.findViewById(R.id.v2_details_list_item_imageViewYES);
            detailNoSent = itemView.findViewById(R.id.v2_details_list_item_imageViewNO);
            detailCombined = itemView.findViewById(R.id.details_list_item_image_combined);
        }
    }


}
