/*
 * Feeds a RecyclerView with cards, each showing a RiseElement's name and its price formatted as a
 * percent, and passes card taps to an optional listener. The adapter keeps the list passed to its
 * constructor; setRiseElements refills that same list in place and requests a full rebind.
 * onCreateViewHolder inflates a card whose holder looks up its three views once, and
 * onBindViewHolder fills them for each position.
 */
package com.quatetia.adtd.adtlab.appCore.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;

import java.util.List;

public class RiseElementsListRVAdapter extends RecyclerView.Adapter<RiseElementsListRVAdapter.RiseElementsListViewHolder> {

    /**
     * May stay null, in which case card taps are ignored by the click handler.
     */
    private OnItemClickListener itemClickListener;

    private List<RiseElement> riseElements;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * The list reference is kept, not copied, so the caller's later changes show up here, but the
     * RecyclerView only learns of them after a notify call.
     */
    public RiseElementsListRVAdapter(List<RiseElement> riseElements) {
        this.riseElements = riseElements;
    }

    /**
     * notifyDataSetChanged rebinds every visible item because no finer change information is
     * given.
     */
    public void setRiseElements(List<RiseElement> riseElements) {
        this.riseElements.clear();
        this.riseElements.addAll(riseElements);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RiseElementsListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v2_rise_elements_list_item, viewGroup, false);
        return new RiseElementsListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RiseElementsListViewHolder riseElementsListViewHolder, int i) {
        final RiseElement riseElement = riseElements.get(i);
        riseElementsListViewHolder.riseElementName.setText(riseElement.name);
        // If price holds a fraction, the int cast drops it, for example 12.7 is passed as 12.
        String price = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) riseElement.price);
        riseElementsListViewHolder.riseElementPercent.setText(price);
        riseElementsListViewHolder.cardView.setOnClickListener(v -> {
            // The position is read at tap time instead of using i, because items may move after
            // binding; NO_POSITION means the holder no longer maps to an item, so the tap is
            // dropped.
            int pos = riseElementsListViewHolder.getAdapterPosition();
            if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClicked(riseElements.get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return riseElements.size();
    }

    /**
     * Looks up the card and its two TextViews once per inflated item, so binding only sets text
     * and the click handler.
     */
    static class RiseElementsListViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView riseElementName;
        TextView riseElementPercent;

        RiseElementsListViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.v2_riseElements_list_item_cv);
            riseElementName = itemView.findViewById(R.id.v2_riseElements_list_item_name);
            riseElementPercent = itemView.findViewById(R.id.v2_riseElements_list_item_percent);
        }
    }

    /**
     * Receives the RiseElement at the tapped card's current position.
     */
    public interface OnItemClickListener {
        void onItemClicked(RiseElement riseElement);
    }
}
