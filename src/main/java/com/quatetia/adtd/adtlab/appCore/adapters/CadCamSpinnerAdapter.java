/*
 * Supplies the rows of a spinner of CAD_CAM items, each shown by its name field in one TextView.
 * The list goes to ArrayAdapter, which sets the item count, and is also copied into cadCamList,
 * which both row methods index by position. getView draws the closed spinner's selected row and
 * getDropDownView draws each row of the open list; both inflate the same layout and reuse recycled
 * rows through a ViewHolder kept in the view's tag.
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
import com.quatetia.adtd.adtlab.appCore.models.CAD_CAM;

import java.util.ArrayList;
import java.util.List;

public class CadCamSpinnerAdapter extends ArrayAdapter<CAD_CAM> {

    /**
     * Positions come from the count of the list given to super, so this copy must hold the same
     * items in the same order.
     */
    private List<CAD_CAM> cadCamList = new ArrayList<CAD_CAM>();

    public CadCamSpinnerAdapter(@NonNull Context context, int resource, List<CAD_CAM> objects) {
        super(context, resource, objects);
        this.cadCamList.clear();
        this.cadCamList.addAll(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only once
        // per inflated row.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it; the spinner adds the returned view itself.
            convertView = mInflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.v2_details_spinner_list_item_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        String cadCamName = cadCamList.get(position).name;
        mViewHolder.textView.setText(cadCamName);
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
        String name = cadCamList.get(position).name;
        mViewHolder.textView.setText(name);

        return convertView;
    }

    /**
     * Caches the row's TextView so rebinding a recycled row skips the lookup.
     */
    class ViewHolder{
        TextView textView;
    }
}
