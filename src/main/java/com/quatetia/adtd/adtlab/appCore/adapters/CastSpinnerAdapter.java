/*
 * Supplies spinner rows for Cast items, each shown as soname, name and patronymic joined by single
 * spaces. The constructor passes the list to ArrayAdapter for the item count and copies it into
 * castList, which the row methods read by position. getView renders the closed spinner's selection
 * and getDropDownView the open list's rows; both inflate one layout and reuse recycled rows by
 * storing a ViewHolder in each row's tag.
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
import com.quatetia.adtd.adtlab.appCore.models.Cast;

import java.util.ArrayList;
import java.util.List;

public class CastSpinnerAdapter extends ArrayAdapter<Cast> {

    private List<Cast> castList = new ArrayList<Cast>();

    /**
     * super keeps the given list for getCount while castList holds a copy taken here; the row
     * methods read castList, so both must list the same items in the same order.
     */
    public CastSpinnerAdapter(@NonNull Context context, int resource, List<Cast> objects) {
        super(context, resource, objects);
        this.castList.clear();
        this.castList.addAll(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.v2_details_spinner_list_item_name);
            convertView.setTag(mViewHolder);
        } else {
            // The cast relies on every recycled view having been built by this adapter and tagged
            // with a ViewHolder.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: soname A, name B, patronymic C give "A B C"; a null part appears as the text
        // null, since string concatenation converts it that way.
        String castFullName = castList.get(position).soname + " "
                + castList.get(position).name + " "
                + castList.get(position).patronymic;
        mViewHolder.textView.setText(castFullName);
        return convertView;
    }

    /**
     * Uses the same layout and text as getView, so open-list rows match the closed spinner.
     */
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
        String name = castList.get(position).soname + " " +
                castList.get(position).name + " " +
                castList.get(position).patronymic;
        mViewHolder.textView.setText(name);

        return convertView;
    }

    class ViewHolder{
        TextView textView;
    }
}
