/*
 * Supplies spinner rows for ColorTheme items, each shown by its name field. The constructor hands
 * the list to ArrayAdapter, which sets the item count, and copies it into colorThemes for the row
 * methods to index by position. getView fills the closed spinner and getDropDownView fills each
 * open-list row; both inflate the same layout and reuse recycled rows via a ViewHolder kept in the
 * view's tag.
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
import com.quatetia.adtd.adtlab.appCore.models.ColorTheme;

import java.util.ArrayList;
import java.util.List;

public class ColorThemeSpinnerAdapter extends ArrayAdapter<ColorTheme> {

    private final List<ColorTheme> colorThemes = new ArrayList<>();

    public ColorThemeSpinnerAdapter(Context context, int resource, List<ColorTheme> objects) {
        super(context, resource, objects);
        // clear finds nothing in a new list; addAll copies the element references, so later adds
        // or removals on the caller's list do not appear here.
        this.colorThemes.clear();
        this.colorThemes.addAll(objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder mViewHolder;
        // A new row is inflated only when there is none to recycle; otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
            convertView = mInflater.inflate(R.layout.v2_details_spinner_list_item, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.textView = (TextView) convertView.findViewById(R.id.v2_details_spinner_list_item_name);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Any position must be valid for colorThemes as well, since the count comes from the list
        // held by super.
        String themeName = colorThemes.get(position).name;
        mViewHolder.textView.setText(themeName);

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
        String name = colorThemes.get(position).name;
        mViewHolder.textView.setText(name);

        return convertView;
    }

    /**
     * Caches the TextView so recycled rows are rebound without a lookup.
     */
    class ViewHolder{
        TextView textView;
    }
}
