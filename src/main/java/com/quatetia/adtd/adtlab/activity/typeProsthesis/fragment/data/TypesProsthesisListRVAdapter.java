/*
 * Backs the prosthesis type list: one card per type, followed by a single extra footer row.
 * getItemCount reports the list size plus one, and getItemViewType gives the position after the
 * last type the footer type. onBindViewHolder fills only positions inside the list. Each card
 * shows the name, a formatted price and a tinted color swatch. Its click handler looks up the type
 * by the holder's current position before calling the listener.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.customImageView.VolkovImageView;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;
import com.quatetia.adtd.adtlab.session.SessionProvider;

import java.util.List;

public class TypesProsthesisListRVAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the owning fragment, which refills it in place before notifying.
     */
    private List<TypeProsthesis> typeProsthesisList;

    private OnItemClickListener itemClickListener;

    /**
     * Footer row type, returned only for the position just past the last type.
     */
    private static final int VIEW_TYPE_NONE = 2;
    private static final int VIEW_TYPE_CONTENT = 1;

    private Context context;

    public interface OnItemClickListener {
        void onItemClicked(TypeProsthesis typeProsthesis);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public TypesProsthesisListRVAdapter(List<TypeProsthesis> typeProsthesesList, Context context) {
        this.typeProsthesisList = typeProsthesesList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        View v;

        // Any view type other than the two constants is rejected with an exception.
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_types_prosthesis_list_item, parent, false);
                viewHolder = new TypesProsthesisListViewHolder(v);
                break;
            case VIEW_TYPE_NONE:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2list_item_scrolling, parent, false);

                viewHolder = new ScrollingItemListViewHolder(v);
                break;
            default:
                throw new IllegalArgumentException("unknown type view");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer position equals the list size and has nothing to bind, so it is skipped. Only
        // content holders reach the cast below.
        if (position < typeProsthesisList.size()) {
            TypeProsthesis typeProsthesis = typeProsthesisList.get(position);
            TypesProsthesisListViewHolder typesProsthesisListViewHolder = (TypesProsthesisListViewHolder) holder;
            typesProsthesisListViewHolder.typeProsthesisName.setText(typeProsthesis.name);

            // The price is hidden for interim types when the session user is an admin; every other
            // combination shows the formatted price. The else branch also resets visibility,
            // because a recycled holder may have been hidden earlier.
            if (typeProsthesis.kind.equals("interim") && SessionProvider.Companion.getInstance().isAdminUser()) {
                typesProsthesisListViewHolder.typeProsthesisPrice.setVisibility(View.GONE);
            } else {
                typesProsthesisListViewHolder.typeProsthesisPrice.setVisibility(View.VISIBLE);
                typesProsthesisListViewHolder.typeProsthesisPrice.setText(FormattingUtil.INSTANCE.formatPriceWithCurrency(typeProsthesis.price, context));
            }

            typesProsthesisListViewHolder.cardView.setOnClickListener(v -> {
                // The position is read at click time, not captured at bind time, so a row that
                // moved after binding still resolves to its current type. NO_POSITION, as while a
                // holder is being removed, is ignored.
                int pos = holder.getAdapterPosition();
                if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(typeProsthesisList.get(pos));
                }
            });

            // Tint the color indicator with the type's color
            LightingColorFilter colorFilter = new LightingColorFilter(typeProsthesis.colorTypeProsthesis, 1);
            // Tints the swatch by multiplying its pixel colors by the type's color.
            typesProsthesisListViewHolder.color.setColorFilter(colorFilter);

        }
    }

    private static class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {
        /**
         * Provide a reference to the views for each data item
         * Complex data items may need more than one view per item, and
         * you provide access to all the views for a data item in a view holder
         */

        CardView cardView;
        TextView typeProsthesisName, typeProsthesisPrice;
        VolkovImageView color;

        TypesProsthesisListViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.v2_typesProsthesis_list_item_cv);

            typeProsthesisName = v.findViewById(R.id.v2_typesProsthesis_list_item_name);
            // Both text views use the app-wide typeface from AppDTLab.
            typeProsthesisName.setTypeface(AppDTLab.Companion.getTypeFace());

            typeProsthesisPrice = v.findViewById(R.id.v2_typesProsthesis_list_item_price);
            typeProsthesisPrice.setTypeface(AppDTLab.Companion.getTypeFace());

            color = v.findViewById(R.id.v2_typesProsthesis_list_item_color);
        }
    }

    /**
     * Footer holder with no bound data; its layout is shown as inflated.
     */
    private static class ScrollingItemListViewHolder extends RecyclerView.ViewHolder {

        ScrollingItemListViewHolder(View v) {
            super(v);

        }

    }


    @Override
    public int getItemViewType(int position) {

        // The position equal to the size is the footer. For example, with 4 types, positions 0–3
        // are content and 4 is the footer.
        if (position == typeProsthesisList.size()) {
            return VIEW_TYPE_NONE;
        }
        return VIEW_TYPE_CONTENT;

    }

    @Override
    public int getItemCount() {
        // The +1 counts the footer, so even an empty list shows one row.
        return typeProsthesisList.size() + 1;
    }

}
