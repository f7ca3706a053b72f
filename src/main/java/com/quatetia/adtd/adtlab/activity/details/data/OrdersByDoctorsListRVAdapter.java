/*
 * Shows a mixed list of doctor rows, order rows and loading rows, choosing the layout and holder
 * for each row from the item's getTypeItem code: 0 is a doctor, 1 is an order and 3 is loading.
 * Each holder fills its views from the item on bind, and its click listeners read the row again at
 * tap time and report it through OnItemClickListener. The shared modeList field decides whether
 * order taps open or toggle a row. The isAdmin field, read once from the session, decides which
 * payment and debt marks appear.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.AlarmManager;
import android.graphics.Typeface;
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
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;
import com.quatetia.adtd.adtlab.appCore.models.items.DoctorItem;
import com.quatetia.adtd.adtlab.appCore.models.items.ListItem;
import com.quatetia.adtd.adtlab.appCore.models.items.LoadingItem;
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem;
import com.quatetia.adtd.adtlab.appCore.utils.optional.GetOrderColorByIdKt;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.List;

public class OrdersByDoctorsListRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "RVAdapter";
    /**
     * Default mode: taps open doctors and orders, and long taps are passed on.
     */
    private static final int DEFAULT_MODE = 1;
    /**
     * Checkable mode: order taps report a position for selection, doctor taps are ignored, and
     * order long taps are not consumed.
     */
    public static final int CHECKABLE_MODE = -1;

    public List<ListItem> listItems;
    private OnItemClickListener itemClickListener;
    /**
     * Click listeners read this field at tap time, so a change affects taps at once. Checkbox
     * visibility only changes when rows are bound again.
     */
    public int modeList = DEFAULT_MODE;
    /**
     * Fixed at construction, so a later change of session role shows only in a new adapter.
     */
    private boolean isAdmin;
    /**
     * When false, every order row gets a white background instead of its colour from detail.color.
     */
    private boolean needOrderColors = true;
    private int typeOrders;

    public OrdersByDoctorsListRVAdapter(List<ListItem> listItems) {
        this.listItems = listItems;
        // Both constructors pass through here, so every adapter reads the admin flag from the
        // session.
        isAdmin = SessionProvider.Companion.getInstance().isAdminUser();
    }

    public OrdersByDoctorsListRVAdapter(List<ListItem> listItems, int typeOrders) {
        this(listItems);
        this.typeOrders = typeOrders;
    }

    @Override
    public int getItemViewType(int position) {
        // The code returned here must match the concrete item class, because onBindViewHolder
        // casts by this code.
        return listItems.get(position).getTypeItem();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no positions.
        if (listItems != null)
            return listItems.size();
        else
            return 0;
    }

    /**
     * Only swaps the reference and does not notify the adapter. Rows on screen stay as they were
     * until a notify call.
     */
    public void setListItems(List<ListItem> listItems) {
        this.listItems = listItems;
    }

    public void setDetailsDoctorsListRVAdapterListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Appends to the current list in place, so listItems must be non-null and modifiable. An
     * unmodifiable list throws UnsupportedOperationException. The whole list is then redrawn, not
     * only the new range.
     */
    public void addPart(List<ListItem> list) {
        listItems.addAll(list);
        notifyDataSetChanged();
    }

    public void setNeedOrderColors(boolean newValue){
        needOrderColors = newValue;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only codes 0, 1 and 3 get a holder. Any other code falls through to return null.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;

        // view types: 0 - doctor, 1 - order, 3 - loading
        switch (viewType) {
            case 0:
                view = layoutInflater.inflate(R.layout.doctor_item_layout, parent, false);
                return getDoctorViewHolder(view);
            case 1:
                view = layoutInflater.inflate(R.layout.choose_details_list_item, parent, false);
                return getOrderViewHolder(view);
            case 3:
                view = layoutInflater.inflate(R.layout.loading_item, parent, false);
                return getLoadingViewHolder(view);
        }
        return null;
    }

    /**
     * The three factory methods are protected so a subclass can return its own holder subclass for
     * the same layouts.
     */
    protected DoctorViewHolder getDoctorViewHolder(View view) {
        return new DoctorViewHolder(view);
    }

    protected OrderViewHolder getOrderViewHolder(View view) {
        return new OrderViewHolder(view);
    }

    protected LoadingViewHolder getLoadingViewHolder(View view) {
        return new LoadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, which came from getItemViewType for this
        // position, so each cast below matches the item's class.
        switch (holder.getItemViewType()) {
            case 0:
                DoctorItem doctorItem = (DoctorItem) listItems.get(position);
                DoctorViewHolder doctorHolder = (DoctorViewHolder) holder;
                doctorHolder.bind(doctorItem);
                break;
            case 1:
                OrderItem detailItem = (OrderItem) listItems.get(position);
                OrderViewHolder detailHolder = (OrderViewHolder) holder;
                detailHolder.bind(detailItem);
                break;
            case 3:
                LoadingItem loadingItem = (LoadingItem) listItems.get(position);
                LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
                loadingHolder.bind(loadingItem);
                break;
        }
    }

    /**
     * Holds the views of one doctor row. Listeners are set on every bind, so a recycled row never
     * keeps an old handler.
     */
    public class DoctorViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout constraintLayout;

        TextView tvDoctorSoname;
        protected TextView tvDoctorDebtTitle;
        protected TextView tvDoctorDebt;
        protected ImageView imgDoctorDebt;

        public DoctorViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.doctor_list_item_cl);
            tvDoctorSoname = itemView.findViewById(R.id.doctor_list_item_soname);
            tvDoctorDebtTitle = itemView.findViewById(R.id.doctor_list_item_debt_title);
            tvDoctorDebt = itemView.findViewById(R.id.doctor_list_item_debt);
            imgDoctorDebt = itemView.findViewById(R.id.doctor_item_imageViewDebt);
        }

        protected void bind(DoctorItem doctorItem) {
            // The doctor is read from listItems at tap time, not from doctorItem, so a shifted
            // list still gives the current row. Taps during a layout pass (position -1) or past
            // the end are dropped.
            constraintLayout.setOnClickListener((View view) -> {
                int adapterPos = getAdapterPosition();
                if (itemClickListener != null && modeList == DEFAULT_MODE
                        && adapterPos >= 0 && adapterPos < listItems.size())
                    itemClickListener.onDoctorItemClicked(((DoctorItem) listItems.
                            get(adapterPos)).getDoctor());

            });

            constraintLayout.setOnLongClickListener((View view) -> {
                int adapterPos = getAdapterPosition();
                if (itemClickListener != null && modeList == DEFAULT_MODE
                        && adapterPos >= 0 && adapterPos < listItems.size())
                    itemClickListener.onDoctorItemLongClicked(((DoctorItem) listItems.
                            get(adapterPos)).getDoctor());
                // The long tap is always consumed, even when it is ignored in checkable mode or
                // for a stale position.
                return true;
            });

            Doctor doctor = doctorItem.getDoctor();

            // The debt icon shows only for admins and only for a positive debt. A zero or negative
            // debt hides it.
            if (doctor.getDoctorsDebt() > 0 && isAdmin) {
                imgDoctorDebt.setVisibility(VISIBLE);
            } else {
                imgDoctorDebt.setVisibility(GONE);
            }

            tvDoctorSoname.setText(doctor.soname + " " + doctor.name + " " + doctor.patronymic);

            // The font is loaded from assets on each bind, not cached.
            Typeface typeface = Typeface.createFromAsset(AppDTLab.Companion.getContext().getAssets(), "fonts/Academia_Libera_Italic.ttf");
            tvDoctorSoname.setTypeface(typeface);

            setDebtVisibility();
        }

        /**
         * Hides both debt text views. It is protected so a subclass can show debt figures by
         * overriding it.
         */
        protected void setDebtVisibility() {
            tvDoctorDebt.setVisibility(GONE);
            tvDoctorDebtTitle.setVisibility(GONE);
        }
    }

    /**
     * Holds the views of one order row. bind sets every indicator on each call, so a recycled row
     * keeps no state from its last order.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ConstraintLayout itemContainer;
        TextView tvDetailNumber;
        TextView tvDetailTeeth;
        TextView tvPatient;
        TextView tvDetailTypeDate;
        TextView tvDetailDate;
        protected TextView tvOrderDebt;
        ImageView imgDetailSent;
        ImageView imgOrderHasAdvance;
        ImageView imgDetailNoSent;
        ImageView imgDetailInDebt;
        ImageView imgDetailCombined;
        ImageView imgDetailNeedSync;
        CheckBox checkBox;
        ImageView imgOrderHasAudio;
        ImageView imgOrderHasPhotos;
        ImageView imgOrderHasElementProsthesis;
        ImageView imgStage;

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
            imgDetailNeedSync = itemView.findViewById(R.id.details_list_item_image_need_sync);
            imgOrderHasAudio = itemView.findViewById(R.id.details_list_item_image_has_audio);
            imgOrderHasPhotos = itemView.findViewById(R.id.details_list_item_image_has_photo);
            imgOrderHasElementProsthesis = itemView.findViewById(R.id.details_list_item_has_elements_prosthesis);
            imgStage = itemView.findViewById(R.id.imgStage);
        }

        protected void bind(OrderItem orderItem) {
            Detail detail = orderItem.getDetail();

            // Runs before the colour block below, so the background set there decides the final
            // colour, while the stage icon from showState stays.
            showState(detail);

            if(needOrderColors) {
                itemContainer.setBackgroundColor(GetOrderColorByIdKt.getOrderColorById(detail.color));
            } else {
                itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
            }

            // Combined orders show this icon here. In checkable mode the block further down may
            // swap it for the checkbox.
            if (detail.isCombined == 1) {
                imgDetailCombined.setVisibility(VISIBLE);
            } else {
                imgDetailCombined.setVisibility(GONE);
            }

            tvDetailNumber.setText("№" + detail._id);
            // Teeth text is parsed as HTML, so markup in getTeethText is rendered rather than
            // shown.
            tvDetailTeeth.setText(Html.fromHtml(orderItem.getTeethText()));

            String patientSoname = detail.patientSoname;
            // A null or empty patient surname hides the line. Otherwise it reads as the localized
            // label, a colon, then the surname.
            if(patientSoname != null && !patientSoname.isEmpty()) {
                tvPatient.setVisibility(VISIBLE);
                String orderText =  AppDTLab.Companion.getContext().getString(R.string.details_add_patient) +
                ": " + patientSoname;
                tvPatient.setText(orderText);
            } else   tvPatient.setVisibility(GONE);

            tvDetailTypeDate.setText(orderItem.getTypeDate());
            tvDetailDate.setText(orderItem.getTextDate());

            tvDetailTypeDate.setVisibility(VISIBLE);
            tvDetailDate.setVisibility(VISIBLE);

            // These lines decide the final visibility of both date views, after the unconditional
            // VISIBLE above.
            tvDetailTypeDate.setVisibility(orderItem.isConfigTextViewDate() ? VISIBLE : GONE);
            tvDetailDate.setVisibility(orderItem.isConfigTextViewDate() ? VISIBLE : GONE);

            // The needs-sync icon shows only when nearby sync is enabled in preferences and the
            // order is flagged with needSync == 1.
            if (SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext())) {
                if (detail.needSync == 1) {
                    imgDetailNeedSync.setVisibility(VISIBLE);
                } else {
                    imgDetailNeedSync.setVisibility(GONE);
                }
            } else {
                imgDetailNeedSync.setVisibility(GONE);
            }

            showMarks(orderItem, detail);

            if (modeList == CHECKABLE_MODE) {
                checkBox.setVisibility(VISIBLE);
                // The checkbox is not clickable, so taps reach the card listener, which reports
                // the position through onDetailItemChecked.
                checkBox.setClickable(false);

                // For a combined order, a selected row swaps the combined icon for a checked box.
                // An unselected row hides the box and keeps the icon. A plain order always shows
                // the box with its selection.
                if (detail.isCombined == 1) {
                    if (orderItem.isSelected()) {
                        imgDetailCombined.setVisibility(GONE);
                        checkBox.setVisibility(VISIBLE);
                        checkBox.setChecked(orderItem.isSelected());
                    } else {
                        checkBox.setVisibility(GONE);
                        imgDetailCombined.setVisibility(VISIBLE);
                    }
                } else {
                    imgDetailCombined.setVisibility(GONE);
                    checkBox.setVisibility(VISIBLE);
                    checkBox.setChecked(orderItem.isSelected());
                }

            } else {
                checkBox.setVisibility(GONE);
            }

            setDebtVisibility();

            cardView.setOnClickListener((View view) -> {
                if (itemClickListener != null) {
                    int adapterPos = getAdapterPosition();
                    // In checkable mode only the position is reported, and the listener decides
                    // what toggling means. Otherwise the Detail at the current position is passed
                    // after a bounds check.
                    if (modeList == CHECKABLE_MODE) {
                        if (adapterPos != RecyclerView.NO_POSITION)
                            itemClickListener.onDetailItemChecked(
                                    adapterPos);
                    } else {
                        if(adapterPos >=0 &&  listItems.size()>adapterPos) {
                            itemClickListener.onDetailItemClicked(((OrderItem) listItems.get(adapterPos)).getDetail());
                        }
                    }
                }
            });

            cardView.setOnLongClickListener((View view) -> {
                // In checkable mode this returns false, so the long tap is not consumed. Outside
                // it, a tap on position -1 is consumed without a callback.
                if (itemClickListener != null && modeList != CHECKABLE_MODE) {
                    int adapterPos = getAdapterPosition();
                    if (adapterPos == RecyclerView.NO_POSITION) return true;
                    itemClickListener.onDetailItemLongClicked(adapterPos);
                    return true;
                }
                return false;
            });
        }

        protected void setDebtVisibility() {
            tvOrderDebt.setVisibility(GONE);
        }

        /**
         * Picks the stage icon, and the deadline check runs first. Example: an unpaid order
         * created 5 hours ago is 18,000,000 ms old, below INTERVAL_DAY (86,400,000 ms), so it gets
         * the new-order icon. One created 25 hours ago gets no icon.
         */
        private void showState(Detail detail) {
            long currentTimeMillis = System.currentTimeMillis();

            if (detail.isDeadlineOrder()) {
                imgStage.setImageResource(R.drawable.ic_deadline);
                imgStage.setVisibility(VISIBLE);
                itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
            } else if ((currentTimeMillis - detail.dateCreated) < AlarmManager.INTERVAL_DAY &&
                    !detail.isStatusPayed() && detail.fullPayment != 1) {
                // created within the last day and not paid yet
                imgStage.setImageResource(R.drawable.ic_new_order);
                imgStage.setVisibility(VISIBLE);
                itemContainer.setBackgroundColor(AppDTLab.Companion.getResColor(R.color.white));
            } else {
                imgStage.setVisibility(GONE);
            }

        }

        /**
         * Admins see payed and debt marks from the order status. Other users see the sent mark
         * only when fullPayment is 1, and never the debt mark.
         */
        private void showMarks(OrderItem orderItem, Detail detail) {
            if (isAdmin) {
                if (detail.isStatusPayed()) {
                    imgDetailSent.setVisibility(VISIBLE);
                    imgDetailInDebt.setVisibility(GONE);
                } else if (detail.isStatusDebt()) {
                    imgDetailSent.setVisibility(GONE);
                    imgDetailInDebt.setVisibility(VISIBLE);
                } else {
                    imgDetailSent.setVisibility(GONE);
                    imgDetailInDebt.setVisibility(GONE);
                }
            } else {
                if (detail.fullPayment == 1) {
                    imgDetailSent.setVisibility(VISIBLE);
                } else {
                    imgDetailSent.setVisibility(GONE);
                }
                imgDetailInDebt.setVisibility(GONE);
            }

            // This parse runs for every order, whatever isSecondDate holds, so secondDate must be
            // a decimal number. Otherwise Long.parseLong throws NumberFormatException during bind.
            long secondDate = Long.parseLong(detail.secondDate);
            // overdue by more than 10 hours past the second date
            boolean isLateForSendingBack = detail.isSecondDate == 1 &&  (secondDate + 36000000) < System.currentTimeMillis();

            if (isAdmin) {
                imgOrderHasAdvance.setVisibility(orderItem.isHasAdvance() ? VISIBLE : GONE);

                // For admins, the not-sent mark needs the default status and a late second date.
                // The advance mark shows only for admins.
                imgDetailNoSent.setVisibility(detail.isStatusDefault()  && isLateForSendingBack? VISIBLE : GONE);
            } else {
                imgOrderHasAdvance.setVisibility(GONE);
                // For other users, the not-sent mark needs fullPayment == 0 and a late second
                // date.
                imgDetailNoSent.setVisibility(detail.fullPayment == 0  && isLateForSendingBack ? VISIBLE : GONE);
            }

            // The audio, photo and prosthesis marks come straight from the OrderItem flags for
            // every user.
            imgOrderHasAudio.setVisibility(orderItem.isHasRecords() ? VISIBLE : GONE);
            imgOrderHasPhotos.setVisibility(orderItem.isHasPhotos() ? VISIBLE : GONE);
            imgOrderHasElementProsthesis.setVisibility(orderItem.isHasElementsProsthetics() ? VISIBLE : GONE);

        }
    }

    /**
     * The holder for the trailing loading row. It looks up the doctor-row ids in the loading
     * layout.
     */
    protected class LoadingViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout constraintLayout;

        TextView tvDoctorSoname;
        protected TextView tvDoctorDebtTitle;
        protected TextView tvDoctorDebt;
        ImageView imgDoctorDebt;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.doctor_list_item_cl);
            tvDoctorSoname = itemView.findViewById(R.id.doctor_list_item_soname);
            tvDoctorDebtTitle = itemView.findViewById(R.id.doctor_list_item_debt_title);
            tvDoctorDebt = itemView.findViewById(R.id.doctor_list_item_debt);
            imgDoctorDebt = itemView.findViewById(R.id.doctor_item_imageViewDebt);
        }

        /**
         * There is nothing to fill, so the loading row shows its layout as inflated.
         */
        protected void bind(LoadingItem loadingItem) {

        }
    }

    /**
     * The int arguments come from getAdapterPosition; clicks on rows with NO_POSITION (-1) are
     * dropped before onDetailItemChecked and onDetailItemLongClicked.
     */
    public interface OnItemClickListener {

        /**
         * Only called in default mode, with the doctor read from the row at tap time.
         */
        void onDoctorItemClicked(Doctor doctor);

        void onDoctorItemLongClicked(Doctor doctor);

        /**
         * Only called outside checkable mode, with the Detail of the row at tap time.
         */
        void onDetailItemClicked(Detail detail);

        void onDetailItemLongClicked(int position);

        /**
         * Only called in checkable mode. Each order tap in that mode comes here instead of to
         * onDetailItemClicked.
         */
        void onDetailItemChecked(int position);
    }
}
