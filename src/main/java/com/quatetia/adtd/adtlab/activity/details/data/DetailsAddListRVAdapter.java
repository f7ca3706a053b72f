/*
 * Adapter for a list whose row 0 is a teeth diagram, followed by one card per TypeProsthesis.
 * Position 0 always has the teeth view type, and each position p > 0 shows list index p - 1, so
 * the item count is the list size plus one. Clicks report a TypeProsthesis to an optional
 * listener: the teeth row reports the first list entry and each card reports its own entry.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.customImageView.VolkovImageView;
import com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.TeethView;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.util.List;

public class DetailsAddListRVAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_TEETH_VIEW = 1;
    private static final int VIEW_TYPE_TYPE_PROSTHESIS = 2;

    private List<TypeProsthesis> typeProsthesisList;
    /**
     * Selected-teeth string passed to TeethView on bind; setParams does not notify the adapter, so
     * shown rows change only when they are rebound.
     */
    private String params;
    private Context context;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(TypeProsthesis item);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public DetailsAddListRVAdapter(List<TypeProsthesis> typeProsthesisList, String params, Context context) {
        this.typeProsthesisList = typeProsthesisList;
        this.params = params;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v;
        // View types other than the two constants throw IllegalArgumentException.
        switch (viewType) {
            case VIEW_TYPE_TEETH_VIEW:
                LayoutInflater inflaterTV = LayoutInflater.from(parent.getContext());
                v = inflaterTV.inflate(R.layout.v2_details_add_list_item, parent, false);
                viewHolder = new TeethViewHolder(v);
                break;
            case VIEW_TYPE_TYPE_PROSTHESIS:
                LayoutInflater inflaterTP = LayoutInflater.from(parent.getContext());
                v = inflaterTP.inflate(R.layout.v2_types_prosthesis_list_item, parent, false);
                viewHolder = new TypesProsthesisListViewHolder(v);
                break;
            default:
                throw new IllegalArgumentException("unknown type view");
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts rely on getItemViewType splitting positions the same way, with 0 as the teeth
        // row and every other position as a card.
        if (position == 0) {
            ((TeethViewHolder) holder).bind();
        } else {
            ((TypesProsthesisListViewHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the teeth row, so an empty list still shows the diagram.
        return typeProsthesisList.size() + 1;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_TEETH_VIEW;
        }
        return VIEW_TYPE_TYPE_PROSTHESIS;
    }

    private class TeethViewHolder extends RecyclerView.ViewHolder {

        TeethView teethView;

        TeethViewHolder(View itemView) {
            super(itemView);
            teethView = itemView.findViewById(R.id.v2_detail_add_list_item_teethView);
        }

        private void bind() {
            teethView.setSelectedTeeth(params);
            teethView.setViewMode(TeethView.MODE_VIEW);
            // Clicking the teeth row does nothing unless a listener is set and the list is
            // non-empty; it then passes entry 0.
            teethView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    if (!typeProsthesisList.isEmpty()) {
                        itemClickListener.onItemClicked(typeProsthesisList.get(0));
                    }
                }
            });
        }
    }

    private class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView name;
        TextView price;
        VolkovImageView color;

        TypesProsthesisListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_typesProsthesis_list_item_cv);
            name = itemView.findViewById(R.id.v2_typesProsthesis_list_item_name);
            price = itemView.findViewById(R.id.v2_typesProsthesis_list_item_price);
            color = itemView.findViewById(R.id.v2_typesProsthesis_list_item_color);
        }

        private void bind(int position) {
            // Offsets past the teeth row: position 1 shows entry 0 and position 3 shows entry 2.
            TypeProsthesis model = typeProsthesisList.get(position - 1);
            name.setText(model.name);
            String priceString = FormattingUtil.INSTANCE.formatPriceWithCurrency(model.price, AppDTLab.Companion.appContext());
            price.setText(priceString);
            // The price is formatted and set but then hidden.
            price.setVisibility(View.GONE);

            cardView.setOnClickListener(view -> {
                // The position is read at click time instead of using the bound one, so it follows
                // later moves; pos > 0 excludes the teeth row and RecyclerView.NO_POSITION (-1).
                int pos = getAdapterPosition();
                if (itemClickListener != null && pos > 0) {
                    itemClickListener.onItemClicked(typeProsthesisList.get(pos - 1));
                }
            });

            // The item's colour is the multiply factor and 1 the additive value, tinting the image
            // toward that colour.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(model.colorTypeProsthesis, 1);
            color.setColorFilter(lightingColorFilter);
        }
    }
}
