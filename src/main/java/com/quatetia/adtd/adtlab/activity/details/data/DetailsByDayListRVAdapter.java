/*
 * Shows one day's mixed list of orders and notes in a RecyclerView. Each ListItem reports its type
 * through getTypeItem. getItemViewType passes that code on, onCreateViewHolder uses it to inflate
 * an order card for 1 or a note card for 2, and onBindViewHolder uses it again to cast the item
 * and holder before calling the matching bind. Both holder classes are inner classes, so their
 * click handlers read the adapter's listener fields, which are set through the two setters, at tap
 * time. The adapter keeps the list it was given, and updateOrdersList replaces that list's
 * contents in place.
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
import com.quatetia.adtd.adtlab.appCore.interfaces.OnNoteClickListener;
import com.quatetia.adtd.adtlab.appCore.interfaces.OnOrderClickListener;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.NoteItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.NotesUtil;
import com.quatetia.adtd.adtlab.appCore.utils.Util;
import com.quatetia.adtd.adtlab.appCore.utils.optional.GetOrderColorByIdKt;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.List;

public class DetailsByDayListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DetailsByDayListRVAdapt";

    /**
     * This is the caller's own list, held by reference. updateOrdersList clears and refills it, so
     * any other holder of the same reference sees the change, and getOrdersList returns this same
     * live list.
     */
    private List<ListItem> items;

    /**
     * Note cards call this without a null check, so it must be set before a note card is tapped.
     * Order cards skip the call while orderClickListener is null.
     */
    OnNoteClickListener noteClickListener;
    OnOrderClickListener orderClickListener;

    public void setOrderClickListener(OnOrderClickListener orderClickListener) {
        this.orderClickListener = orderClickListener;
    }

    public void setNoteClickListener(OnNoteClickListener noteClickListener) {
        this.noteClickListener = noteClickListener;
    }

    public DetailsByDayListRVAdapter(List<ListItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        Log.e(TAG, " RecyclerView.ViewHolder onCreateViewHolder viewType = " + viewType);
        // These codes match getItemViewType: 1 inflates the order card and 2 the note card. Any
        // other code leaves viewHolder null, which is only logged and then returned.
        switch (viewType) {

            // order item
            case 1:
                viewHolder = getOrderViewHolder(inflater.inflate(R.layout.choose_details_list_item, parent, false));
                break;
            // note item
            case 2:
                viewHolder = getNoteViewHolder(inflater.inflate(R.layout.notes_list_item, parent, false));
                break;
        }
        if (viewHolder == null) Log.e(TAG, " viewHolder == null");
        return viewHolder;
    }

    /**
     * Clears and refills the held list instead of swapping the reference, then redraws every row.
     * newOrders must be a different list object, because clearing a shared list first would leave
     * nothing to add back.
     */
    public void updateOrdersList(List<ListItem> newOrders) {
        Log.e(TAG, "updateOrdersList");
        items.clear();
        items.addAll(newOrders);
        notifyDataSetChanged();
    }

    public List<ListItem> getOrdersList() {
        return items;
    }

    private NotesViewHolder getNoteViewHolder(View view) {
        return new NotesViewHolder(view);
    }

    private OrderViewHolder getOrderViewHolder(View view) {
        return new OrderViewHolder(view);
    }

    /**
     * The code comes straight from the item, so a code-1 item must be an OrderItem and a code-2
     * item a NoteItem for the casts in onBindViewHolder to hold.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getTypeItem();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the type recorded on the holder instead of asking the item again. RecyclerView
        // binds a holder only to positions of the type it was created for, so the item casts below
        // match the holder casts.
        int viewType = holder.getItemViewType();

        switch (viewType) {
            case 1:
                OrderItem orderItem = (OrderItem) items.get(position);
                OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                orderViewHolder.bind(orderItem);
                break;
            case 2:
                NoteItem noteItem = (NoteItem) items.get(position);
                NotesViewHolder noteViewHolder = (NotesViewHolder) holder;
                noteViewHolder.bind(noteItem);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClicked(Detail details);

        void onItemClicked(NoteItem noteItem);
    }

    /**
     * Inner class, so the click lambda in bind can reach the adapter's noteClickListener.
     */
    class NotesViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvNoteTitle;
        TextView tvNoteContent;
        TextView tvDateAttached;
        TextView tvDateCreated;
        ImageView imgNoteAttached;
        ImageView imgDateAttached;

        NotesViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.notes_list_item_cv);
            tvNoteTitle = itemView.findViewById(R.id.tv_note_title);
            tvNoteContent = itemView.findViewById(R.id.tv_note_content);
            tvDateCreated = itemView.findViewById(R.id.tv_date_created);
            tvDateAttached = itemView.findViewById(R.id.tv_date_attached);
            imgDateAttached = itemView.findViewById(R.id.img_date_attached);
            imgNoteAttached = itemView.findViewById(R.id.img_note_attached);
        }

        public void bind(NoteItem item) {

            // Margins are reapplied on every bind. Left and right are converted from dp, while top
            // 6 and bottom 2 are passed as raw pixels, and requestLayout makes the change take
            // effect.
            ViewGroup.MarginLayoutParams parentLayoutParams =
                    (ViewGroup.MarginLayoutParams)cardView.getLayoutParams();
            parentLayoutParams.setMargins(Util.dpToPx(8), 6, Util.dpToPx(4), 2);
            cardView.requestLayout();

            // Each optional text hides its view when null or empty and otherwise sets it VISIBLE
            // again, because a recycled card may still carry GONE from an earlier note.
            if (item.getNoteModel().getTitle() != null && !item.getNoteModel().getTitle().isEmpty()) {
                tvNoteTitle.setText(item.getNoteModel().getTitle());
                tvNoteTitle.setVisibility(View.VISIBLE);
            } else {
                tvNoteTitle.setVisibility(View.GONE);
            }

            if (item.getNoteModel().getContent() != null && !item.getNoteModel().getContent().isEmpty()) {
                tvNoteContent.setText(item.getNoteModel().getContent());
                tvNoteContent.setVisibility(View.VISIBLE);
            } else {
                tvNoteContent.setVisibility(View.GONE);
            }

            // A dateAttached of 0 means no attached date, which hides both the text and its icon.
            // Notes that need an alarm show the full date string, and the others show the short
            // form.
            if (item.getNoteModel().getDateAttached() != 0) {
                String dateAttached;
                if( item.getNoteModel().isNeedAlarm()) {
                    dateAttached = NotesUtil.getDateString(item.getNoteModel().getDateAttached());
                } else {
                    dateAttached = NotesUtil.getDateStringShort(item.getNoteModel().getDateAttached());
                }
                tvDateAttached.setText(dateAttached);
                tvDateAttached.setVisibility(View.VISIBLE);
                imgDateAttached.setVisibility(View.VISIBLE);
            } else {
                tvDateAttached.setVisibility(View.GONE);
                imgDateAttached.setVisibility(View.GONE);
            }

            // The creation date is always shown, in short form, with no zero check.
            String dateCreated = NotesUtil.getDateStringShort(item.getNoteModel().getDateCreated());
            tvDateCreated.setText(dateCreated);
            // The lambda captures this item, so each bind replaces the card's previous listener.
            // It calls noteClickListener without a null check.
            cardView.setOnClickListener(v -> {
                noteClickListener.onNoteClicked(item.getNoteModel());
            });
        }
    }

    /**
     * Inner class, so the click lambda can read orderClickListener at tap time.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout itemContainer;

        CardView cardView;

        TextView tvDetailNumber;

        TextView tvDetailTeeth;

        TextView tvPatient;

        protected TextView tvOrderDebt;

        ImageView imgDetailSent;

        ImageView imgDetailNoSent;

        ImageView imgDetailInDebt;

        ImageView imgDetailCombined;

        CheckBox checkBox;

        ImageView imgDetailNeedSync;

        ImageView imgOrderHasAdvance;

        ImageView imgOrderHasAudio;

        ImageView imgOrderHasPhotos;

        ImageView imgOrderHasElementProsthesis;

        ImageView imgStage;

        TextView tvDetailTypeDate;

        TextView tvDetailDate;

        /**
         * Read once when the holder is built, so a role change shows only in holders created
         * afterwards.
         */
        boolean isAdmin = SessionProvider.Companion.getInstance().isAdminUser();


        OrderViewHolder(@NonNull View itemView) {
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
            imgDetailNoSent = itemView.findViewById(R.id.details_list_item_imageViewNO);
            imgDetailInDebt = itemView.findViewById(R.id.details_list_item_imageViewDebt);
            imgDetailCombined = itemView.findViewById(R.id.details_list_item_image_combined);
            checkBox = itemView.findViewById(R.id.details_list_item_ch_box);
            imgDetailNeedSync = itemView.findViewById(R.id.details_list_item_image_need_sync);
            imgOrderHasAdvance = itemView.findViewById(R.id.details_list_item_image_has_advance);
            imgOrderHasAudio = itemView.findViewById(R.id.details_list_item_image_has_audio);
            imgOrderHasPhotos = itemView.findViewById(R.id.details_list_item_image_has_photo);
            imgOrderHasElementProsthesis = itemView.findViewById(R.id.details_list_item_has_elements_prosthesis);
            imgStage = itemView.findViewById(R.id.imgStage);
        }

        protected void bind(final OrderItem orderItem) {

            Detail data = orderItem.getDetail();

            // The checks run in order. A deadline order gets the deadline badge. Otherwise an
            // order counts as new when it was created less than AlarmManager.INTERVAL_DAY
            // (86,400,000 ms) ago, is not paid by status, and has fullPayment other than 1; for
            // example, one created 3,600,000 ms ago qualifies. In every other case the badge is
            // hidden, so a recycled card drops its old one.
            long curTime = System.currentTimeMillis();
            // orders created less than a day ago are marked as new
            if (data.isDeadlineOrder()) {
                imgStage.setImageResource(R.drawable.ic_deadline);
                imgStage.setVisibility(View.VISIBLE);
                itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
            } else if ((curTime - data.dateCreated) < AlarmManager.INTERVAL_DAY &&
                    !data.isStatusPayed() &&
                    data.fullPayment != 1) {
                imgStage.setImageResource(R.drawable.ic_new_order);
                imgStage.setVisibility(View.VISIBLE);
                itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
            } else {
                imgStage.setVisibility(View.GONE);
            }

            // The container takes the color that getOrderColorById maps from data.color.
            itemContainer.setBackgroundColor(GetOrderColorByIdKt.getOrderColorById(data.color));

            if (data.isCombined == 1) {
                imgDetailCombined.setVisibility(View.VISIBLE);
            } else {
                imgDetailCombined.setVisibility(View.GONE);
            }
            tvDetailNumber.setText("№" + data._id);
            // getTeethText is parsed as HTML, so tags in it render as styling instead of literal
            // text.
            tvDetailTeeth.setText(Html.fromHtml(orderItem.getTeethText()));

            String patientSoname = data.patientSoname;
            // The patient line is hidden for a null or empty surname. Otherwise it gets the
            // localized label and a colon in front of the surname.
            if ((patientSoname == null) || patientSoname.isEmpty()) {
                tvPatient.setVisibility(View.GONE);
            } else {
                tvPatient.setVisibility(View.VISIBLE);
                tvPatient.setText(AppDTLab.Companion.getContext().getString(R.string.details_add_patient) + ": " + patientSoname);
            }

            tvDetailTypeDate.setText(orderItem.getTypeDate());
            tvDetailDate.setText(orderItem.getTextDate());

            tvDetailTypeDate.setVisibility(View.VISIBLE);
            tvDetailDate.setVisibility(View.VISIBLE);

            // The final visibility of both date views follows isConfigTextViewDate.
            tvDetailTypeDate.setVisibility(orderItem.isConfigTextViewDate()? View.VISIBLE : View.GONE);
            tvDetailDate.setVisibility(orderItem.isConfigTextViewDate()? View.VISIBLE : View.GONE);

            boolean isSmartLabSync = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
            boolean isSMSLabSync = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());

            // The need-sync icon appears only when nearby or SMS sync is enabled in preferences
            // and needSync is 1. Both preferences are read on every bind.
            if (isSmartLabSync || isSMSLabSync) {
                if (data.needSync == 1) {
                    imgDetailNeedSync.setVisibility(View.VISIBLE);
                } else {
                    imgDetailNeedSync.setVisibility(View.GONE);
                }
            } else {
                imgDetailNeedSync.setVisibility(View.GONE);
            }

            // Admins see payment state from the status: paid shows the sent icon, debt shows the
            // debt icon, and anything else shows neither. Other users see the sent icon only when
            // fullPayment is 1 and never see the debt icon.
            if (isAdmin) {
                if(data.isStatusPayed()) {
                    imgDetailSent.setVisibility(View.VISIBLE);
                    imgDetailInDebt.setVisibility(View.GONE);
                } else if (data.isStatusDebt()) {
                    imgDetailSent.setVisibility(View.GONE);
                    imgDetailInDebt.setVisibility(View.VISIBLE);
                } else {
                    imgDetailSent.setVisibility(View.GONE);
                    imgDetailInDebt.setVisibility(View.GONE);
                }
            } else {
                imgDetailSent.setVisibility(data.fullPayment == 1 ? View.VISIBLE : View.GONE);
                imgDetailInDebt.setVisibility(View.GONE);
            }

            // Long.parseLong throws NumberFormatException if secondDate is null or not a decimal
            // long, which makes the bind fail.
            long secondDate = Long.parseLong(data.secondDate);

            // An order is old when a second date is set and lies more than 36,000,000 ms (ten
            // hours) in the past. For example, secondDate 1,000,000 and now 37,000,001 give
            // 37,000,000 < 37,000,001, so the order is old.
            boolean isOld = (data.isSecondDate == 1) && ((secondDate + 36000000) < System.currentTimeMillis());

            // The not-sent icon marks old orders: for admins when the status is default, and for
            // other users when fullPayment is 0. Only admins can see the advance icon.
            if (isAdmin) {
                imgDetailNoSent.setVisibility((data.isStatusDefault() && isOld) ? View.VISIBLE : View.GONE);
                imgOrderHasAdvance.setVisibility(orderItem.isHasAdvance() ? View.VISIBLE : View.GONE);
            } else {
                imgOrderHasAdvance.setVisibility(View.GONE);
                imgDetailNoSent.setVisibility((data.fullPayment == 0 && isOld) ? View.VISIBLE : View.GONE);
            }

            // This list never shows the checkbox or the debt amount, so both are forced to GONE on
            // each bind.
            checkBox.setVisibility(View.GONE);
            tvOrderDebt.setVisibility(View.GONE);

            imgOrderHasAudio.setVisibility(orderItem.isHasRecords() ? View.VISIBLE : View.GONE);
            imgOrderHasPhotos.setVisibility(orderItem.isHasPhotos() ? View.VISIBLE : View.GONE);
            imgOrderHasElementProsthesis.setVisibility(orderItem.isHasElementsProsthetics()? View.VISIBLE: View.GONE);

            // The lambda captures this orderItem and passes on its Detail. Taps are ignored while
            // no listener is set.
            cardView.setOnClickListener(v -> {
                if (orderClickListener != null) {
                    orderClickListener.onOrderClicked(orderItem.getDetail());
                }
            });
        }
    }
}
