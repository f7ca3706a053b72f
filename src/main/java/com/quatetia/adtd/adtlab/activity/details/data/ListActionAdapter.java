/*
 * Wraps SimpleAdapter and keeps the data list so callers can read a row's map by position.
 */
package com.quatetia.adtd.adtlab.activity.details.data;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class ListActionAdapter extends SimpleAdapter {
    List<Map<String, Object>> data;

    public ListActionAdapter(Context context,
                             List<Map<String, Object>> data,
                             int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return data.get(position);
    }

}
