/*
 * Supplies spinner rows for Technician items, each shown as soname, name and patronymic joined by
 * single spaces. The constructor gives the list to ArrayAdapter, which sets the count, and copies
 * it into techniciansList, which both row methods index by position. getView draws the closed
 * spinner's selected row and getDropDownView each open-list row; both inflate one layout and reuse
 * recycled rows through a ViewHolder kept in the view's tag.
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
import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.ArrayList;
import java.util.List;

public class TechnicianSpinnerAdapter extends ArrayAdapter<Technician> {

    private List<Technician> techniciansList = new ArrayList<Technician>();

    /**
     * super holds the passed list for getCount and techniciansList is a copy made here; the row
     * methods read the copy, so both must keep the same items in the same order.
     */
    public TechnicianSpinnerAdapter(@NonNull Context context, int resource, List<Technician> objects) {
        super(context, resource, objects);
        this.techniciansList.clear();
        this.techniciansList.addAll(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        // Only a row that is not being recycled is inflated and given a holder; a reused row
        // brings its holder in its tag.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            // attachToRoot false gives the row the parent's layout params while leaving the
            // spinner to add the returned view.
            convertView = mInflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.v2_details_spinner_list_item_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: soname A, name B, patronymic C become "A B C"; a null part appears as the text
        // null, since concatenation converts it.
        String technicianFullName = techniciansList.get(position).soname + " "
                + techniciansList.get(position).name + " "
                + techniciansList.get(position).patronymic;
        mViewHolder.textView.setText(technicianFullName);
        return convertView;
    }

    /**
     * Builds rows exactly as getView does, so the open list matches the closed spinner.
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
        String name = techniciansList.get(position).soname + " " +
                techniciansList.get(position).name + " " +
                techniciansList.get(position).patronymic;
        mViewHolder.textView.setText(name);

        return convertView;
    }

    class ViewHolder{
        TextView textView;
    }
}
