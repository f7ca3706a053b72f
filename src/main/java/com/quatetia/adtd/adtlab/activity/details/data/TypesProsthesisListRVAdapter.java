/*
 * Shows prosthesis types as cards, each name coloured with the type's own colour, and reports the
 * tapped type to one listener. getItemViewType maps the position equal to the list size to a
 * placeholder type and every other position to content. onCreateViewHolder inflates the matching
 * layout for each type. onBindViewHolder fills only positions inside the list. setData replaces
 * the list and triggers a full rebind.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.List;

public class TypesProsthesisListRVAdapter extends RecyclerView.Adapter {
    private static final int VIEW_TYPE_CONTENT = 1;
    private static final int VIEW_TYPE_NONE = 2;
    /**
     * Held by reference; changes made to it outside the adapter need setData or a notify call.
     */
    private List<TypeProsthesis> typeProsthesisList;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClicked(TypeProsthesis typeProsthesis);
    }

    public TypesProsthesisListRVAdapter(List<TypeProsthesis> typeProsthesisList) {
        this.typeProsthesisList = typeProsthesisList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The placeholder type gets a scrolling layout with no bound content; an unknown type
        // throws IllegalArgumentException.
        switch (viewType) {
            case VIEW_TYPE_CONTENT:
                viewHolder = new TypesProsthesisListViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.simple_type_prosthesis_item, parent, false));
                break;
            case VIEW_TYPE_NONE:
                viewHolder = new ScrollingItemListViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.v2list_item_scrolling, parent, false));
                break;
            default:
                throw new IllegalArgumentException("unknown type view");
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The guard keeps the cast and the lookup to content rows; a placeholder row is left
        // unbound.
        if (position < typeProsthesisList.size()) {
            final TypeProsthesis typeProsthesis = typeProsthesisList.get(position);
            TypesProsthesisListViewHolder tempHolder = (TypesProsthesisListViewHolder) holder;
            tempHolder.typeProsthesisName.setText(typeProsthesis.name);
            int nameColor = typeProsthesis.colorTypeProsthesis;
            // A stored colour of 0 counts as unset and falls back to the gray resource, so fully
            // transparent black can't be chosen as a name colour.
            if (typeProsthesis.colorTypeProsthesis == 0) {
                nameColor = AppDTLab.Companion.getContext().getResources().getColor(R.color.background_gray);
            }
            tempHolder.typeProsthesisName.setTextColor(nameColor);
            tempHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so the reported type matches the current
                    // data; NO_POSITION is ignored.
                    int adapterPosition = holder.getAdapterPosition();
                    if (itemClickListener != null && adapterPosition != RecyclerView.NO_POSITION)
                        itemClickListener.onItemClicked(typeProsthesisList.get(adapterPosition));
                }
            });
        }
    }

    private static class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView typeProsthesisName;

        TypesProsthesisListViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.typesProsthesis_list_item_cv);
            typeProsthesisName = itemView.findViewById(R.id.typesProsthesis_list_item_name);
            // The typeface is set once when the holder is created; recycled holders keep it.
            typeProsthesisName.setTypeface(AppDTLab.Companion.getTypeFace());
        }
    }

    private static class ScrollingItemListViewHolder extends RecyclerView.ViewHolder {
        ScrollingItemListViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder type is returned only for the position equal to the list size.
        if (position == typeProsthesisList.size()) {
            return VIEW_TYPE_NONE;
        } else return VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // Counts only the types themselves, with no extra placeholder row.
        return typeProsthesisList.size();
    }

    /**
     * Replaces the reference and rebinds every row, because any item may have changed.
     */
    public void setData(List<TypeProsthesis> typeProsthesisList) {
        this.typeProsthesisList = typeProsthesisList;
        notifyDataSetChanged();
    }
}
