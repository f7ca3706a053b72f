/*
 * Supplies spinner rows for Doctor items, each shown as soname, name and patronymic separated by
 * single spaces. The list goes to ArrayAdapter for the item count and is copied into doctorList,
 * which both row methods read by position. getView renders the closed spinner's selected row and
 * getDropDownView the open list; both inflate the same layout and reuse recycled rows through a
 * ViewHolder stored in the row's tag.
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
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

import java.util.ArrayList;
import java.util.List;

public class DoctorSpinnerAdapter extends ArrayAdapter<Doctor> {

    private List<Doctor> doctorList = new ArrayList<Doctor>();

    /**
     * super keeps the passed list to report getCount, while doctorList is a separate copy made
     * here that the row methods read; the two must hold the same items in the same order.
     */
    public DoctorSpinnerAdapter(@NonNull Context context, int resource, List<Doctor> objects) {
        super(context, resource, objects);
        this.doctorList.clear();
        this.doctorList.addAll(objects);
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
            // The cast assumes every recycled view came from this adapter and carries a ViewHolder
            // tag.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Example: soname A, name B, patronymic C show as "A B C"; a null part shows as the text
        // null through string concatenation.
        String doctorFullName = doctorList.get(position).soname + " "
                + doctorList.get(position).name + " "
                + doctorList.get(position).patronymic;
        mViewHolder.textView.setText(doctorFullName);
        return convertView;
    }

    /**
     * Mirrors getView so the open list's rows match the closed spinner.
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
        String name = doctorList.get(position).soname +" "+
                doctorList.get(position).name+" "+
                doctorList.get(position).patronymic;
        mViewHolder.textView.setText(name);

        return convertView;
    }

    class ViewHolder{
        TextView textView;
    }
}
