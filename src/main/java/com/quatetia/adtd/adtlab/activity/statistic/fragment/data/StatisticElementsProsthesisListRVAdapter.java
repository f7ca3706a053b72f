/*
 * Shows a list of prosthesis elements in a RecyclerView, one row per element with its name and a
 * count. The owner hands over a list through setElementsProsthesisList, which replaces the stored
 * list and redraws every row. onCreateViewHolder inflates a row and the holder finds its two text
 * views once. onBindViewHolder then fills them from the element at that position, so each text
 * view is looked up only once per row.
 */
package com.quatetia.adtd.adtlab.activity.statistic.fragment.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built only by onCreateViewHolder, so every holder it binds is an
 * ElementsProsthesisListViewHolder.
 */
public class StatisticElementsProsthesisListRVAdapter extends RecyclerView.Adapter {

    /**
     * Starts as an empty list, so the adapter reports zero rows until a list is set.
     */
    private List<ElementProsthesis> elementsProsthesisList = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself; the parent is
        // still used to resolve the row's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_statistic_elements_prosthesis_list_item, parent, false);
        return new ElementsProsthesisListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The instanceof check leaves any other holder type untouched instead of failing on the
        // cast.
        if (holder instanceof ElementsProsthesisListViewHolder) {
            ElementsProsthesisListViewHolder elementsProsthesisListViewHolder = (ElementsProsthesisListViewHolder) holder;
            if (elementsProsthesisList.size() > 0) {
                ElementProsthesis elementProsthesis = elementsProsthesisList.get(position);
                elementsProsthesisListViewHolder.elementProsthesisName.setText(elementProsthesis.name);

                elementsProsthesisListViewHolder.elementProsthesisCount.setVisibility(View.VISIBLE);
                // The count text comes from the element's needSync value, formatted through the
                // countFormat string. The view is made visible again because a recycled row may
                // have hidden it in the empty-list branch.
                elementsProsthesisListViewHolder.elementProsthesisCount.setText(String.format(AppDTLab.Companion.getResString(R.string.countFormat),
                                elementProsthesis.needSync));

            } else {
                // In this branch the name view shows the list_empty string and the count view is
                // removed from layout with GONE.
                elementsProsthesisListViewHolder.elementProsthesisName.setText(AppDTLab.Companion.getResString(R.string.list_empty));
                elementsProsthesisListViewHolder.elementProsthesisCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than throwing.
        if (elementsProsthesisList != null) return elementsProsthesisList.size();
        return 0;
    }

    /**
     * Keeps the passed list object itself, so later changes to that list show up only after
     * another notify call. notifyDataSetChanged rebinds all rows because no finer change
     * information is available.
     */
    public void setElementsProsthesisList(List<ElementProsthesis> elementsProsthesisList) {
        this.elementsProsthesisList = elementsProsthesisList;
        this.notifyDataSetChanged();
    }

    private class ElementsProsthesisListViewHolder extends RecyclerView.ViewHolder {
        TextView elementProsthesisName;
        TextView elementProsthesisCount;

        ElementsProsthesisListViewHolder(View v) {
            super(v);
            elementProsthesisName = v.findViewById(R.id.v2_statistic_elementsProsthesis_list_item_name);
            elementProsthesisName.setTypeface(AppDTLab.Companion.getTypeFace());

            elementProsthesisCount = v.findViewById(R.id.v2_statistic_elementsProsthesis_list_item_count);
            elementProsthesisCount.setTypeface(AppDTLab.Companion.getTypeFace());
            // Presets the count to the format applied to 0, so a row shows a count before its
            // first bind.
            elementProsthesisCount.setText(String.format(AppDTLab.Companion.getResString(R.string.countFormat),
                    0));
        }
    }
}
