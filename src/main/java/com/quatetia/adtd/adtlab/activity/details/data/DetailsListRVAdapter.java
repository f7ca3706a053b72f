/*
 * Binds each Detail in a list to a card row. The number, status badges and the sync and combined
 * icons are set directly in onBindViewHolder. The teeth summary and the date line first show a
 * loading placeholder, and a DataLoader AsyncTask started on each bind fills them in. Each bind
 * tags the three text views with the detail's _id, and DataLoader writes its results only while
 * the tag still matches, so a row recycled for another detail keeps that detail's text. isAdmin
 * switches the payment badges between the Detail status checks and the fullPayment flag.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.os.AsyncTask;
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
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser;
import com.quatetia.adtd.adtlab.appCore.utils.prefs.SharedPreferenceHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailsListRVAdapter extends RecyclerView.Adapter<DetailsListRVAdapter.DetailsListViewHolder> {
    private static final String TAG = ".activity.details.fragment.data.DetailsListRVAdapter";


    /**
     * Optional listener; while it is null, card clicks do nothing.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    /**
     * The adapter reads from the list passed to the constructor, not from a copy, and getItemCount
     * and the click handler use its current contents.
     */
    public List<Detail> details;

    /**
     * Chooses the badge rules: status methods for admins, the fullPayment flag for everyone else.
     */
    private boolean isAdmin;

    public DetailsListRVAdapter(List<Detail> details, boolean isAdmin) {
        this.details = details;
        this.isAdmin = isAdmin;
    }


    @NonNull
    @Override
    public DetailsListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.details_list_item, parent, false);
        return new DetailsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailsListViewHolder holder, int position) {

        Detail detail = details.get(position);

        holder.detailNumber.setText("№" + detail._id);

        // Placeholders, visibility and _id tags are reset on every bind because the holder may be
        // recycled from another row; DataLoader compares these tags before it writes.
        holder.detailTeeth.setText(AppDTLab.Companion.getResString(R.string.loading_text));
        holder.detailTeeth.setTag(detail._id);
        holder.detailTypeDate.setText(AppDTLab.Companion.getResString(R.string.loading_text));
        holder.detailDate.setText("");
        holder.detailTypeDate.setVisibility(View.VISIBLE);
        holder.detailDate.setVisibility(View.VISIBLE);
        holder.detailTypeDate.setTag(detail._id);
        holder.detailDate.setTag(detail._id);


        /** для обработки нажатия (открытия) заказа*/
        holder.cardView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                Log.d(TAG, "itemClickListener.onNoteItemClicked");
                // The position is looked up at click time rather than taken from the bind, because
                // the item may have moved since then; NO_POSITION means the row is being removed
                // or its layout is pending, and the click is dropped.
                int clickedPosition = holder.getAdapterPosition();
                if (clickedPosition != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClicked(details.get(clickedPosition));
            }

        });

        if (detail.isCombined == 1) holder.detailCombined.setVisibility(View.VISIBLE);
        else holder.detailCombined.setVisibility(View.GONE);

        // Both preferences are read on every bind, so a change to either sync setting shows once
        // rows are bound again; the need-sync icon appears only when at least one is on and
        // needSync is 1.
        boolean isNearbySyncEnabled = SharedPreferenceHelper.isNearbySyncEnabled(AppDTLab.Companion.getContext());
        boolean isSMSSyncEnabled = SharedPreferenceHelper.isSMSSyncEnabled(AppDTLab.Companion.getContext());

        if (isNearbySyncEnabled || isSMSSyncEnabled) {
            if (detail.needSync == 1) holder.detailNeedSync.setVisibility(View.VISIBLE);
            else holder.detailNeedSync.setVisibility(View.GONE);
        } else {
            holder.detailNeedSync.setVisibility(View.GONE);
        }

        if (isAdmin) {
            // For admins the paid badge and the debt badge exclude each other, and neither shows
            // for any other status.
            if (detail.isStatusPayed()) {
                holder.detailSent.setVisibility(View.VISIBLE);
                holder.detailInDebt.setVisibility(View.GONE);
            } else if (detail.isStatusDebt()) {
                holder.detailSent.setVisibility(View.GONE);
                holder.detailInDebt.setVisibility(View.VISIBLE);
            } else {
                holder.detailSent.setVisibility(View.GONE);
                holder.detailInDebt.setVisibility(View.GONE);
            }
        } else {
            // Non-admins never see the debt badge; the sent badge follows fullPayment alone.
            if (detail.fullPayment == 1) holder.detailSent.setVisibility(View.VISIBLE);
            else holder.detailSent.setVisibility(View.GONE);

            holder.detailInDebt.setVisibility(View.GONE);
        }

        // secondDate must be a numeric millisecond string, because parseLong throws
        // NumberFormatException otherwise and nothing here catches it.
        long secondDate = Long.parseLong(detail.secondDate);
        // second date passed more than 10 hours ago
        boolean isTenHoursPastSecondDate = detail.isSecondDate == 1 && secondDate + 3_600_000 * 10 < System.currentTimeMillis();
        // 3_600_000 * 10 is 36,000,000 ms; with secondDate at 1,000,000,000 the flag turns true
        // once the clock passes 1,036,000,000 and isSecondDate is 1. Admins then see the not-sent
        // badge for default-status details, and non-admins see it when fullPayment is 0.
        if (isAdmin) {
            if (detail.isStatusDefault() && isTenHoursPastSecondDate) {
                holder.detailNoSent.setVisibility(View.VISIBLE);
            } else {
                holder.detailNoSent.setVisibility(View.GONE);
            }
        } else {
            if (detail.fullPayment == 0 && isTenHoursPastSecondDate) {
                holder.detailNoSent.setVisibility(View.VISIBLE);
            } else {
                holder.detailNoSent.setVisibility(View.GONE);
            }
        }

        // A new task starts on every bind, so several can be pending for one recycled holder; each
        // checks its own detail's _id against the view tags and leaves the views alone if they no
        // longer match.
        DataLoader dl = new DataLoader(
                holder.detailTeeth,
                holder.detailTypeDate,
                holder.detailDate,
                holder.detailCombined,
                detail, position
        );
        dl.execute();
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    /**
     * Caches the row's views once per inflated layout so binding does no view lookups.
     */
    static class DetailsListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView detailNumber, detailTeeth, detailTypeDate, detailDate;
        ImageView detailSent, detailNoSent, detailInDebt, detailNeedSync, detailCombined;

        DetailsListViewHolder(View view) {
            super(view);
            cardView = view.findViewById(R.id.v2_details_list_item_cv);
            detailNumber = view.findViewById(R.id.details_list_item_number);
            detailTeeth = view.findViewById(R.id.v2_details_list_item_teeth);
            detailTypeDate = view.findViewById(R.id.v2_details_list_item_type_date);
            detailDate = view.findViewById(R.id.v2_details_list_item_date);

            detailSent = view.findViewById(R.id.v2_details_list_item_imageViewYES);
            detailNoSent = view.findViewById(R.id.v2_details_list_item_imageViewNO);
            detailInDebt = view.findViewById(R.id.details_list_item_imageViewDebt);
            detailNeedSync = view.findViewById(R.id.details_list_item_image_need_sync);
            detailCombined = view.findViewById(R.id.details_list_item_image_combined);
        }

    }

    public interface OnItemClickListener {
        void onItemClicked(Detail item);
    }

    public interface OnItemLongClickListener {
        void onItemLongClicked(Detail item);
    }

    /**
     * Builds the teeth HTML and the date text in doInBackground, then applies them on the main
     * thread in onPostExecute. The views are held weakly, so a pending task does not keep them
     * alive, and a collected view is skipped.
     */
    private class DataLoader extends AsyncTask<Void, Void, Void> {

        private WeakReference<TextView> mTeethWeakReference, mTypeDateWeakReference, mDateWeakReference;
        private WeakReference<ImageView>  mCombinedWeakReference;
        private String teethText, typeDateText, dateText;
        private Detail detail;
        private int position;
        /**
         * Set in doInBackground from the flag of whichever date was chosen; it decides whether
         * both date views are shown or hidden.
         */
        private boolean configTextViewDate = false;

        public DataLoader(TextView teethView, TextView typeDateView, TextView dateView,
                          ImageView combinedView, Detail detail, int position) {
            this.detail = detail;
            this.position = position;

            mTeethWeakReference = new WeakReference<>(teethView);
            mTypeDateWeakReference = new WeakReference<>(typeDateView);
            mDateWeakReference = new WeakReference<>(dateView);
            mCombinedWeakReference = new WeakReference<>(combinedView);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Do background work here

            Map<String, Integer> mapOrderColor = new HashMap<>();
            Map<String, String> mapOrder = new HashMap<>();
            Map<String, Integer> mapOrderCount = new HashMap<>();


            // Fills the three maps; the loop below looks up each mapOrderCount key in the other
            // two maps.
            OrderVisualiser.countTypeProsthesis(
                    detail,
                    mapOrderCount,
                    mapOrder,
                    mapOrderColor
            );

            teethText = "";

            for (String name : mapOrderCount.keySet()) {
                // Masking with 0xFFFFFF drops the alpha byte, so 0xFF00FF00 becomes "#00FF00";
                // each entry ends with ", <br>".
                teethText +=
                        "<font color=" + "\""
                                + String.format("#%06X", 0xFFFFFF & mapOrderColor.get(name)) + "\">"
                                + mapOrder.get(name) + "</font>"
                                + " - " + String.format(AppDTLab.Companion.getResString(R.string.countFormat), mapOrderCount.get(name))
                                + ", <br>";
            }

            // Strips the six characters ", <br>" after the last entry; with no entries the string
            // is empty and the guard skips the cut.
            if (teethText.length() > 2)
                teethText = teethText.substring(0, teethText.length() - 6);
            teethText += "</b></body></html>";

            long fDate = Long.parseLong(detail.firstDate);

            Date date;

            // The first date is shown while it is flagged and less than ten hours old, or in the
            // future; otherwise the second date is shown, even if it is unflagged, in which case
            // configTextViewDate hides both views.
            if (detail.isFirstDate == 1 && fDate + 3_600_000 * 10 > System.currentTimeMillis()) {
                date = new Date(fDate);
                typeDateText = AppDTLab.Companion.getResString(R.string.details_firstDateTextSmall);
                configTextViewDate = detail.isFirstDate == 1;

            } else {
                date = new Date(Long.parseLong(detail.secondDate));
                typeDateText = AppDTLab.Companion.getResString(R.string.details_secondDateTextSmall);
                configTextViewDate = detail.isSecondDate == 1;
            }

            // Formats in the device's default locale, so month names follow the device language.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yy HH:mm");
            dateText = sdf.format(date);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Do UI work here

            if (mTeethWeakReference != null
                    && mTeethWeakReference.get() != null
                    && detail._id.equals(mTeethWeakReference.get().getTag())) {
                // Html.fromHtml turns the font tags into coloured spans, one line per prosthesis
                // type.
                mTeethWeakReference.get().setText(Html.fromHtml(teethText));
            }
            Log.d("my_logs", "isAdmin =" + isAdmin + " isCombined =" + detail.isCombined);
            if (mTypeDateWeakReference != null
                    && mTypeDateWeakReference.get() != null
                    && detail._id.equals(mTypeDateWeakReference.get().getTag())) {
                // Both date views share configTextViewDate, so the label and the date are always
                // shown or hidden together.
                mTypeDateWeakReference.get().setVisibility(configTextViewDate ? View.VISIBLE : View.GONE);
                mTypeDateWeakReference.get().setText(typeDateText);

            }

            if (mDateWeakReference != null
                    && mDateWeakReference.get() != null
                    && detail._id.equals(mDateWeakReference.get().getTag())) {
                mDateWeakReference.get().setVisibility(configTextViewDate ? View.VISIBLE : View.GONE);
                mDateWeakReference.get().setText(dateText);

            }


        }
    }
}
