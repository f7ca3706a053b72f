/*
 * Renders a list of orders as cards with a number, teeth text, patient, dates, status icons and an
 * optional checkbox. onCreateViewHolder builds every row through getOrderViewHolder, so a subclass
 * can supply its own holder. onBindViewHolder hands each item to bind, which runs showState, fills
 * the texts, runs showMarks, applies the checkbox mode, calls setDebtVisibility and sets the card
 * click listener, in that order. All rows share the public modeList and an isAdmin flag read once
 * from the session. Neither changing modeList nor calling setListItems refreshes rows, so the
 * caller must notify the adapter afterwards.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.app.AlarmManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.Date;
import java.util.List;

public class OrdersListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Value of modeList that turns rows into checkbox selection; any other value gives the default
     * click behaviour.
     */
    public static final int CHECKABLE_MODE = -1;
    private static final int DEFAULT_MODE = 1;
    public static final String TAG = "RVAdapter";
    /**
     * Read both while binding and inside the click listener, so after changing it the caller must
     * rebind rows for the checkbox state to match.
     */
    public int modeList = DEFAULT_MODE;
    public List<OrderItem> listItems;
    private OnItemClickListener itemClickListener;
    /**
     * Captured once in the constructor; a session change only shows in a newly built adapter.
     */
    private boolean isAdmin;

    public OrdersListRVAdapter(List<OrderItem> listItems) {
        this.listItems = listItems;
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
    }

    /**
     * In default mode a card click passes the row's Detail; in checkable mode it passes only the
     * adapter position.
     */
    public interface OnItemClickListener {
        void onOrderItemClicked(Detail detail);

        void onOrderItemLongClicked(Detail detail);

        void onOrderItemChecked(int idPosition);
    }

    public void setOnClickListener(OnItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes from the item itself; onCreateViewHolder inflates the same layout
        // whatever the type.
        return listItems.get(position).getTypeItem();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, but onBindViewHolder and getItemViewType index the list
        // directly.
        return listItems != null ? listItems.size() : 0;
    }

    /**
     * Swaps the list reference without notifying; call a notify method afterwards or rows keep the
     * old data.
     */
    public void setListItems(List<OrderItem> listItems) {
        this.listItems = listItems;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A single layout serves every view type; the holder is built through the
        // getOrderViewHolder hook.
        return getOrderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_details_list_item, parent, false));
    }

    /**
     * Override point for subclasses that need a holder with extra behaviour, such as a different
     * setDebtVisibility.
     */
    protected OrderViewHolder getOrderViewHolder(View itemView){
        return new OrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final OrderItem item = listItems.get(position);
        // The cast holds because onCreateViewHolder only returns OrderViewHolder or a subclass of
        // it.
        OrderViewHolder itemHolder = (OrderViewHolder) holder;
        itemHolder.bind(item);
    }


    public class OrderViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ConstraintLayout itemContainer;
        TextView tvDetailNumber;
        TextView tvDetailTeeth;
        TextView tvPatient;
        TextView tvDetailTypeDate;
        TextView tvDetailDate;
        /**
         * Protected so subclasses can show or fill the debt text from setDebtVisibility.
         */
        protected TextView tvOrderDebt;
        ImageView imgDetailSent;
        ImageView imgOrderHasAdvance;
        ImageView imgDetailNoSent;
        ImageView imgDetailInDebt;
        ImageView imgDetailCombined;
        CheckBox checkBox;
        ImageView imgOrderHasAudio;
        ImageView imgOrderHasPhotos;
        ImageView imgOrderHasElementProsthesis;
        ImageView imgStage;
        ImageView imgDetailNeedSync;

        public OrderViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.details_list_item_cv);
            itemContainer = itemView.findViewById(R.id.itemContainer);
            tvDetailNumber = itemView.findViewById(R.id.details_list_item_number);
            tvDetailTeeth = itemView.findViewById(R.id.details_list_item_teeth);
            tvPatient = itemView.findViewById(R.id.details_list_item_patient);
            tvDetailTypeDate = itemView.findViewById(R.id.details_list_item_type_date);
            tvDetailDate = itemView.findViewById(R.id.details_list_item_date);
            tvOrderDebt = itemView.findViewById(R.id.details_list_item_debt);
            imgDetailSent = itemView.findViewById(R.id.details_list_item_imageViewYES);
            imgOrderHasAdvance = itemView.findViewById(R.id.details_list_item_image_has_advance);
            imgDetailNoSent = itemView.findViewById(R.id.details_list_item_imageViewNO);
            imgDetailInDebt = itemView.findViewById(R.id.details_list_item_imageViewDebt);
            imgDetailCombined = itemView.findViewById(R.id.details_list_item_image_combined);
            checkBox = itemView.findViewById(R.id.details_list_item_ch_box);
            imgOrderHasAudio = itemView.findViewById(R.id.details_list_item_image_has_audio);
            imgOrderHasPhotos = itemView.findViewById(R.id.details_list_item_image_has_photo);
            imgOrderHasElementProsthesis = itemView.findViewById(R.id.details_list_item_has_elements_prosthesis);
            imgStage = itemView.findViewById(R.id.imgStage);
            imgDetailNeedSync = itemView.findViewById(R.id.details_list_item_image_need_sync);
        }

        /**
         * Holders are recycled, so every view's visibility is set explicitly on each bind; a
         * skipped branch would leave icons from the previous row.
         */
        protected void bind(OrderItem item){
            Detail detail = item.getDetail();
            showState(detail);

            if (detail.isCombined == 1) {
                imgDetailCombined.setVisibility(View.VISIBLE);
            } else {
                imgDetailCombined.setVisibility(View.GONE);
            }

            // Shows the id after the numero sign, e.g. _id "15" gives "№15".
            tvDetailNumber.setText("\u2116" + detail._id);
            // The teeth text is parsed as HTML, so markup in it is rendered rather than shown
            // literally.
            tvDetailTeeth.setText(Html.fromHtml(item.getTeethText()));
            String tempPatientSoname = detail.patientSoname;
            if (tempPatientSoname != null && !tempPatientSoname.isEmpty()) {
                // The patient line appears only on the row whose own id equals combinedDetailId as
                // a string, e.g. _id "42" and combinedDetailId 42; a null or empty surname hides
                // it too.
                if (detail._id.equals(String.valueOf(detail.combinedDetailId))) {
                    tvPatient.setVisibility(View.VISIBLE);
                    tvPatient.setText(AppDTLab.Companion.getContext().getString(R.string.details_add_patient) + ": " + tempPatientSoname);
                } else {
                    tvPatient.setVisibility(View.GONE);
                }
            } else {
                tvPatient.setVisibility(View.GONE);
            }
            tvDetailTypeDate.setText(item.getTypeDate());
            tvDetailDate.setText(item.getTextDate());
            tvDetailTypeDate.setVisibility(View.VISIBLE);
            tvDetailDate.setVisibility(View.VISIBLE);

            // These lines override the VISIBLE set just above, so isConfigTextViewDate alone
            // decides whether the two date texts show.
            tvDetailTypeDate.setVisibility(item.isConfigTextViewDate() ? View.VISIBLE : View.GONE);
            tvDetailDate.setVisibility(item.isConfigTextViewDate() ? View.VISIBLE : View.GONE);
            // The sync icon needs both the nearby-sync preference and needSync == 1; otherwise it
            // is hidden.
            if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext())){
                if (detail.needSync == 1){
                    imgDetailNeedSync.setVisibility(View.VISIBLE);
                } else {
                    imgDetailNeedSync.setVisibility(View.GONE);
                }
            } else {
                imgDetailNeedSync.setVisibility(View.GONE);
            }
            showMarks(item, detail);
            // The checkbox is made non-clickable so a tap reaches the card and selection goes
            // through onOrderItemChecked. A combined detail shows its checked box only while
            // selected and shows the combined icon otherwise. A plain detail always shows the
            // checkbox.
            if (OrdersListRVAdapter.this.modeList == CHECKABLE_MODE) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setClickable(false);
                if (detail.isCombined == 1) {
                    if (item.isSelected()) {
                        imgDetailCombined.setVisibility(View.GONE);
                        checkBox.setVisibility(View.VISIBLE);
                        checkBox.setChecked(item.isSelected());
                    } else {
                        checkBox.setVisibility(View.GONE);
                        imgDetailCombined.setVisibility(View.VISIBLE);
                    }
                } else {
                    imgDetailCombined.setVisibility(View.GONE);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.isSelected());
                }
            } else {
                checkBox.setVisibility(View.GONE);
            }
            // Runs after the icons are set; the base version always hides the debt text.
            setDebtVisibility();
            // Reassigned on every bind. Checkable mode forwards the current position unchecked,
            // which can be NO_POSITION. Default mode checks the position against NO_POSITION and
            // the list size before reading the Detail from the current list.
            cardView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    if (modeList == CHECKABLE_MODE) {
                        itemClickListener.onOrderItemChecked(getAdapterPosition());
                    } else {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION && listItems.size() > getAdapterPosition()) {
                            itemClickListener.onOrderItemClicked(listItems.get(getAdapterPosition()).getDetail());
                        }
                    }
                }
            });
        }

        /**
         * A deadline order always gets the deadline icon. Otherwise the new-order icon shows when
         * the order was created less than a day ago (INTERVAL_DAY, 86,400,000 ms), is not paid and
         * fullPayment != 1: created 2 hours ago and unpaid shows it, created 30 hours ago does
         * not. The background turns white only in the two icon branches; the hide branch leaves it
         * unchanged.
         */
        private void showState(Detail detail) {
            long currentDate = new Date().getTime();
            if (detail.isDeadlineOrder()){
                imgStage.setImageResource(R.drawable.ic_deadline);
                imgStage.setVisibility(View.VISIBLE);
                itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
            } else {
                if (((currentDate - detail.dateCreated) < AlarmManager.INTERVAL_DAY) && !detail.isStatusPayed() && detail.fullPayment != 1) {
                    imgStage.setImageResource(R.drawable.ic_new_order);
                    imgStage.setVisibility(View.VISIBLE);
                    itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
                } else {
                    imgStage.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Admins get the sent or debt icon from the payment status. Other users see the sent icon
         * only when fullPayment == 1 and never see the debt icon.
         */
        private void showMarks(OrderItem item, Detail detail) {
            if (OrdersListRVAdapter.this.isAdmin) {
                if (detail.isStatusPayed()) {
                    Log.e(TAG, "detail.isStatusPayed() ");
                    imgDetailSent.setVisibility(View.VISIBLE);
                    imgDetailInDebt.setVisibility(View.GONE);
                } else if (detail.isStatusDebt()) {
                    Log.e(TAG, "detail.isStatusDebt() ");
                    imgDetailSent.setVisibility(View.GONE);
                    imgDetailInDebt.setVisibility(View.VISIBLE);
                } else {
                    imgDetailSent.setVisibility(View.GONE);
                    imgDetailInDebt.setVisibility(View.GONE);
                }
            } else {
                imgDetailSent.setVisibility(detail.fullPayment == 1 ? View.VISIBLE : View.GONE);
                imgDetailInDebt.setVisibility(View.GONE);
            }

            // secondDate is parsed as epoch milliseconds; a null or non-numeric value makes
            // Long.parseLong throw NumberFormatException during the bind.
            long dateCertainLong = Long.parseLong(detail.secondDate);
            // 10 * 3600 * 1000 = 36,000,000 ms, i.e. 10 hours, which fits in int. With
            // isSecondDate == 1 and secondDate 11 hours ago this is true; at 9 hours ago it is
            // false.
            boolean isMoreThanHours = (detail.isSecondDate == 1 && (dateCertainLong + (10 * 3600 * 1000) < System.currentTimeMillis()));

            // Only admins see the advance icon. The not-sent icon needs more than 10 hours past
            // secondDate plus default status for admins, or fullPayment == 0 for others.
            if (OrdersListRVAdapter.this.isAdmin) {
                imgOrderHasAdvance.setVisibility(item.isHasAdvance() ? View.VISIBLE : View.GONE);
                imgDetailNoSent.setVisibility((detail.isStatusDefault() && isMoreThanHours) ? View.VISIBLE : View.GONE);
            } else {
                imgOrderHasAdvance.setVisibility(View.GONE);
                imgDetailNoSent.setVisibility((detail.fullPayment == 0 && isMoreThanHours) ? View.VISIBLE : View.GONE);
            }

            // Attachment icons follow the item's flags alone, the same for every user.
            imgOrderHasAudio.setVisibility(item.isHasRecords() ? View.VISIBLE : View.GONE);
            imgOrderHasPhotos.setVisibility(item.isHasPhotos() ? View.VISIBLE : View.GONE);
            imgOrderHasElementProsthesis.setVisibility(item.isHasElementsProsthetics() ? View.VISIBLE : View.GONE);
        }

        /**
         * Hook for subclasses; the base adapter never shows the debt text.
         */
        protected void setDebtVisibility() {
            tvOrderDebt.setVisibility(View.GONE);
        }
    }

}
