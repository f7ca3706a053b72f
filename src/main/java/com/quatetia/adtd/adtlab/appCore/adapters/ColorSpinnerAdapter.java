/*
 * Supplies spinner rows for Color items, each shown by its color_name. The list given to the
 * constructor goes to ArrayAdapter, which reports the count, and is copied into colors, which
 * getView and getDropDownView read by position. Both methods inflate one layout and reuse recycled
 * rows through a ViewHolder stored in the row's tag, so the closed spinner and its open list look
 * alike.
 */
package com.quatetia.adtd.adtlab.appCore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.models.Color;

import java.util.ArrayList;
import java.util.List;

public class ColorSpinnerAdapter extends ArrayAdapter<Color> {

    /**
     * final fixes only the reference; the constructor fills the list once from its argument.
     */
    private final List<Color> colors = new ArrayList<Color>();

    public ColorSpinnerAdapter(@NonNull Context context, int resource, List<Color> objects) {
        super(context, resource, objects);
        this.colors.clear();
        this.colors.addAll(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        // convertView is null when no row is free for reuse, so a new row and holder are built.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.v2_details_spinner_list_item_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // position runs from 0 to getCount() minus one, where getCount comes from the list given
        // to super; a shorter colors list would make get throw IndexOutOfBoundsException.
        String colorName = colors.get(position).color_name;
        mViewHolder.textView.setText(colorName);

        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.v2_details_spinner_list_item_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String name = colors.get(position).color_name;
        mViewHolder.textView.setText(name);
        return convertView;
    }

    /**
     * Holds the row's TextView so rebinding avoids another findViewById.
     */
    class ViewHolder{
        TextView textView;
    }
}
