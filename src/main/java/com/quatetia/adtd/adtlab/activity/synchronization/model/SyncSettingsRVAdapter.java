/*
 * Binds each SyncSettingsItemsData.ITEMS entry to a card with its title in the app typeface and
 * its icon. The item count always follows ITEMS.size(). A tap on a card looks up the item at the
 * holder's current position and reports that item's id, not its position, to the registered
 * OnItemClickListener.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.model;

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

public class SyncSettingsRVAdapter extends RecyclerView.Adapter<SyncSettingsRVAdapter.SettingsViewHolder> {

    /**
     * May be null; taps are ignored until a listener is set.
     */
    private OnItemClickListener itemClickListener;

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public SettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sinch_menu_list_item, parent, false);
        return new SettingsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SettingsViewHolder holder, final int position) {
        holder.textData.setTypeface(AppDTLab.Companion.getTypeFace());
        holder.textData.setText(SyncSettingsItemsData.ITEMS.get(position).content);
        holder.icon.setImageResource(SyncSettingsItemsData.ITEMS.get(position).icon);
        // The position is read again at click time with getAdapterPosition, so a holder that was
        // rebound or moved reports its current item; NO_POSITION, seen while a holder is being
        // removed, is skipped.
        holder.cardView.setOnClickListener(view -> {
            int pos = holder.getAdapterPosition();
            if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClicked(SyncSettingsItemsData.ITEMS.get(pos).id);
            }
        });
    }

    /**
     * reference receives SettingsItem.id; for example, tapping the third card passes 3.
     */
    public interface OnItemClickListener {
        void onItemClicked(int reference);
    }

    @Override
    public int getItemCount() {
        return SyncSettingsItemsData.ITEMS.size();
    }

    public static class SettingsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView textData;
        ImageView icon;

        /**
         * These ids must exist in sinch_menu_list_item; otherwise findViewById returns null and
         * onBindViewHolder fails on the first bind.
         */
        SettingsViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.sync_menu_list_item_cardView);
            textData = itemView.findViewById(R.id.sync_menu_list_item_text);
            icon = itemView.findViewById(R.id.sync_menu_list_item_icon);
        }
    }
}
