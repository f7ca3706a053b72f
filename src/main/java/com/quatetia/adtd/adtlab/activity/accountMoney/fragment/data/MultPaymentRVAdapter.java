/*
 * Binds a list of Order objects so several orders can be chosen for one payment. Each row shows
 * the order number, technician price, optional patient, doctor, teeth text and date lines, plus a
 * checkbox that mirrors order.isSelected. onBindViewHolder fills the fixed fields and loading
 * placeholders, then fillItem overwrites them from values already stored on the Order, so no
 * repository lookup happens while binding. A tap on a row goes to the registered
 * OnItemClickListener with the adapter position. TempCalculationTeeth is a separate helper that
 * counts units for a prosthesis type.
 */
package com.quatetia.adtd.adtlab.activity.accountMoney.fragment.data;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.decorators.model.Order;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class MultPaymentRVAdapter extends RecyclerView.Adapter<MultPaymentRVAdapter.DetailsListViewHolder> {
    private static final String TAG = "DetailsListRVAdapter";

    /**
     * This is the backing list read by getItemCount, onBindViewHolder and getOrders. The adapter
     * keeps this same reference, so callers that change the list must notify the adapter.
     */
    public List<Order> orders;
    public boolean isAllItemSelected = false;

    public MultPaymentRVAdapter(List<Order> orders) {
        this.orders = orders;
    }

    //region click events
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Must be set before any row can be tapped, because onClick calls the listener without a null
     * check.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    //endregion

    @Override
    public MultPaymentRVAdapter.DetailsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_detail_mult_payment_list_item, parent, false);
        return new MultPaymentRVAdapter.DetailsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MultPaymentRVAdapter.DetailsListViewHolder holder, int position) {
        Order order = this.orders.get(position);

        // The price shown is endPriceForTechnician, not the order's endPrice.
        final String price = FormattingUtil.INSTANCE.formatPriceWithCurrency(this.orders.get(position).detail.endPriceForTechnician, AppDTLab.Companion.appContext());
        holder.tvDetailPrice.setText(price);

        final String detailId = order.detailId;
        String patient = order.patient;
        holder.tvDetailNumber.setText(AppDTLab.Companion.getContext().getString(R.string.number_template, order.detailId));

        // A null or empty patient hides the line, so a recycled row never keeps the previous
        // patient's name.
        if ((patient != null) && (!patient.isEmpty())) {
            holder.tvPatient.setVisibility(View.VISIBLE);
            holder.tvPatient.setText(AppDTLab.Companion.getContext().getString(R.string.details_add_patient) + ": " + patient);
        }
        else {
            holder.tvPatient.setVisibility(View.GONE);
        }

        // Placeholders and detail-id tags are set first. fillItem, called at the end, then
        // replaces these texts and the date views' visibility in the same pass.
        holder.tvDetailTeeth.setText(AppDTLab.Companion.getResString(R.string.loading_text));
        holder.tvDetailTeeth.setTag(detailId);

        holder.tvDetailTypeDate.setText(AppDTLab.Companion.getResString(R.string.loading_text));
        holder.tvDetailDate.setText("");
        holder.tvDetailTypeDate.setVisibility(View.VISIBLE);
        holder.tvDetailDate.setVisibility(View.VISIBLE);

        holder.tvDetailTypeDate.setTag(detailId);
        holder.tvDetailDate.setTag(detailId);

        fillItem(holder.tvDetailTeeth, holder.tvDetailTypeDate, holder.tvDetailDate, holder.tvDoctor, holder.checkBox, order, position);
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    public List<Order> getOrders() {
        return this.orders;
    }

    /**
     * Each view is wrapped in a WeakReference and checked before use, except the checkbox, which
     * is used directly.
     */
    private void fillItem(TextView titleView,
                          TextView descriptionView,
                          TextView nextDateView,
                          TextView doctorView,
                          CheckBox checkBox,
                          Order order,
                          int positionToUpdate) {
        final WeakReference<TextView> titleViewRef;
        final WeakReference<TextView> descriptionViewRef;
        final WeakReference<TextView> nextDateViewRef;
        final WeakReference<TextView> doctorViewRef;
        final WeakReference<CheckBox> checkBoxRef;

        titleViewRef = new WeakReference<>(titleView);
        descriptionViewRef = new WeakReference<>(descriptionView);
        nextDateViewRef = new WeakReference<>(nextDateView);
        doctorViewRef = new WeakReference<>(doctorView);
        checkBoxRef = new WeakReference<>(checkBox);

        if (doctorViewRef.get() != null) {
            doctorViewRef.get().setText(order.doctor);
        }

        if (titleViewRef.get() != null) {
            // teethText is treated as HTML markup, so any tags in it are rendered rather than
            // shown as text.
            titleViewRef.get().setText(Html.fromHtml(order.teethText));
        }

        // Because the checkbox is not clickable, a tap on it reaches the row's click listener, and
        // the box only displays order.isSelected.
        checkBoxRef.get().setClickable(false);
        checkBoxRef.get().setVisibility(View.VISIBLE);
        checkBoxRef.get().setChecked(order.isSelected);

        if (descriptionViewRef.get() != null) {
            // configTextViewDate controls both date views and overrides the VISIBLE set in
            // onBindViewHolder.
            descriptionViewRef.get().setVisibility(order.configTextViewDate ? View.VISIBLE : View.GONE);
            descriptionViewRef.get().setText(order.typeDateText);
        }

        if (nextDateViewRef.get() != null) {
            nextDateViewRef.get().setVisibility(order.configTextViewDate ? View.VISIBLE : View.GONE);
            nextDateViewRef.get().setText(order.dateText);
        }
    }

    /**
     * Counts units for a prosthesis type: a type with removable 0 uses count, otherwise each jaw
     * flagged 1 adds one. For example, count 4 on a fixed type gives 4, while a removable type
     * with down_removable 1 and upper_removable 1 gives 2 whatever count is. idTypeProsthesis must
     * name a type the repository can return, since its removable field is read without a null
     * check.
     */
    public class TempCalculationTeeth {
        public int count = 0;
        public int down_removable = 0;
        public int upper_removable = 0;
        public String idTypeProsthesis;

        private TypeProsthesis tempTypeProsthesis;

        public int start() {
            tempTypeProsthesis = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(this.idTypeProsthesis);
            int res = 0;
            if (this.tempTypeProsthesis.removable == 0) {
                res = this.count;
            } else {
                if (this.down_removable == 1) {
                    res = res + 1;
                }
                if (this.upper_removable == 1) {
                    res = res + 1;
                }
            }
            return res;
        }
    }

    public class DetailsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardView;
        RelativeLayout itemLayout;
        TextView tvDetailNumber;
        TextView tvDetailTeeth;
        TextView tvDoctor;
        TextView tvPatient;
        TextView tvDetailTypeDate;
        TextView tvDetailDate;
        TextView tvDetailPrice;
        CheckBox checkBox;

        /**
         * Views are found once per holder, and the whole item view sends its clicks to this
         * holder.
         */
        DetailsListViewHolder(View itemView) {
            super(itemView);
            this.cardView = (CardView) itemView.findViewById(R.id.details_list_item_cv);
            this.itemLayout = itemView.findViewById(R.id.details_list_item_rel_layout);
            this.tvDetailNumber = (TextView) itemView.findViewById(R.id.details_list_item_number);
            this.tvDetailTeeth = (TextView) itemView.findViewById(R.id.details_list_item_teeth);
            this.tvDoctor = (TextView) itemView.findViewById(R.id.details_list_item_doctor);
            this.tvPatient = (TextView) itemView.findViewById(R.id.details_list_item_patient);
            this.tvDetailTypeDate = (TextView) itemView.findViewById(R.id.details_list_item_type_date);
            this.tvDetailDate = (TextView) itemView.findViewById(R.id.details_list_item_date);
            this.tvDetailPrice = (TextView) itemView.findViewById(R.id.details_list_item_price);
            this.checkBox = itemView.findViewById(R.id.details_list_item_ch_box);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION if the row was removed before
            // layout finished, so the listener must check the position it receives.
            clickListener.onItemClick(v, getAdapterPosition());
        }
    }

}
