package com.quatetia.adtd.adtlab.activity.elementsProsthesis.fragment.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.util.List;

/**
 * RecyclerView adapter listing prosthesis elements by name, with the price and the currency.
 * The rows use the same card layout as the rise elements list, with the price in place of the
 * percentage.
 */
public class ElementsProsthesisListRVAdapter extends RecyclerView.Adapter<ElementsProsthesisListRVAdapter.ElementsProsthesisListViewHolder> {

    private OnItemClickListener itemClickListener;

    private final List<ElementProsthesis> elementsProsthesis;

    private final Context context;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Keeps the given list itself, so the owner refills that list and calls
     * notifyDataSetChanged.
     *
     * @param context used to read the currency for the prices
     */
    public ElementsProsthesisListRVAdapter(List<ElementProsthesis> elementsProsthesis, Context context) {
        this.elementsProsthesis = elementsProsthesis;
        this.context = context;
    }

    @NonNull
    @Override
    public ElementsProsthesisListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v2_rise_elements_list_item, viewGroup, false);
        return new ElementsProsthesisListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ElementsProsthesisListViewHolder holder, int i) {
        final ElementProsthesis elementProsthesis = elementsProsthesis.get(i);
        holder.elementProsthesisName.setText(elementProsthesis.name);
        Context priceContext = (context != null) ? context : holder.itemView.getContext();
        holder.elementProsthesisPrice.setText(
                FormattingUtil.INSTANCE.formatPriceWithCurrency(elementProsthesis.price, priceContext));
        holder.cardView.setOnClickListener(v -> {
            // The position is read at click time, so a row that has moved reports its current item.
            int position = holder.getAdapterPosition();
            if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClicked(elementsProsthesis.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return elementsProsthesis.size();
    }

    static class ElementsProsthesisListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView elementProsthesisName;
        TextView elementProsthesisPrice;

        ElementsProsthesisListViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_riseElements_list_item_cv);
            elementProsthesisName = itemView.findViewById(R.id.v2_riseElements_list_item_name);
            elementProsthesisPrice = itemView.findViewById(R.id.v2_riseElements_list_item_percent);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(ElementProsthesis elementProsthesis);
    }
}
