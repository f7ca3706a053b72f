/*
 * Shows prosthesis types in a RecyclerView, one row per type with its name, a count and a colour
 * swatch tinted with the type's own colour. The owner supplies data through setTypeProsthesesList,
 * which replaces the list and redraws all rows. Each holder looks up its three views once when it
 * is created, and onBindViewHolder fills them for the type at that position.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment.data;

import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.customViews.customImageView.VolkovImageView;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

import java.util.ArrayList;
import java.util.List;

public class StatisticTypesProsthesisListRVAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so no rows appear until a list is set; getItemCount reads its size directly.
     */
    private List<TypeProsthesis> typeProsthesisList = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_types_prosthesis_list_item, parent, false);
        return new TypesProsthesisListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast has no type check, so this adapter expects only holders made by its own
        // onCreateViewHolder.
        TypesProsthesisListViewHolder typesProsthesisListViewHolder = (TypesProsthesisListViewHolder) holder;
        if (typeProsthesisList.size() > 0) {
            TypeProsthesis typeProsthesis = typeProsthesisList.get(position);
            typesProsthesisListViewHolder.typeProsthesisName.setText(typeProsthesis.name);
            // price -> count
            typesProsthesisListViewHolder.typeProsthesisCount.setText(String.format(AppDTLab.Companion.getResString(R.string.countFormat),
                    typeProsthesis.needSync));
            // LightingColorFilter multiplies each RGB channel of the image by the matching channel
            // of colorTypeProsthesis and then adds the second argument, so a plain light image
            // takes on the type's colour.
            LightingColorFilter lightingColorFilter = new LightingColorFilter(typeProsthesis.colorTypeProsthesis, 1);
            typesProsthesisListViewHolder.color.setColorFilter(lightingColorFilter);

            // Count and colour views are made visible again because a recycled row may have been
            // hidden by the empty-list branch.
            typesProsthesisListViewHolder.typeProsthesisCount.setVisibility(View.VISIBLE);
            typesProsthesisListViewHolder.color.setVisibility(View.VISIBLE);
        } else {
            // In this branch only the name view keeps content, showing list_empty, while the count
            // and swatch are removed from layout with GONE.
            typesProsthesisListViewHolder.typeProsthesisName.setText(AppDTLab.Companion.getResString(R.string.list_empty));
            typesProsthesisListViewHolder.typeProsthesisCount.setVisibility(View.GONE);
            typesProsthesisListViewHolder.color.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the caller's list object, not a copy, and redraws every row with
     * notifyDataSetChanged.
     */
    public void setTypeProsthesesList(List<TypeProsthesis> typeProsthesisList) {
        this.typeProsthesisList = typeProsthesisList;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return typeProsthesisList.size();
    }

    private class TypesProsthesisListViewHolder extends RecyclerView.ViewHolder {

        TextView typeProsthesisName;
        TextView typeProsthesisCount;
        VolkovImageView color;

        TypesProsthesisListViewHolder(View v) {
            super(v);
            typeProsthesisName = v.findViewById(R.id.v2_typesProsthesis_list_item_name);
            typeProsthesisName.setTypeface(AppDTLab.Companion.getTypeFace());

            // The count is shown in the view whose id ends in _price, and it starts at the format
            // applied to 0 until the row is bound.
            typeProsthesisCount = v.findViewById(R.id.v2_typesProsthesis_list_item_price);
            typeProsthesisCount.setTypeface(AppDTLab.Companion.getTypeFace());
            typeProsthesisCount.setText(String.format(AppDTLab.Companion.getResString(R.string.countFormat),
                    0));

            color = v.findViewById(R.id.v2_typesProsthesis_list_item_color);
        }
    }
}
