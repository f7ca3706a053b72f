/*
 * Shows a modal list of actions, each with an icon and a title, in an AlertDialog, and reports the
 * user's choice to a listener. Each ListMenuItem becomes a map under the three attribute keys. The
 * adapter binds only the image and text entries to the row views, while the item entry keeps the
 * original object so the listener can read it back from the clicked row's map. The Cancel button
 * calls the listener's negative callback instead of an item callback.
 */
package com.quatetia.adtd.adtlab.activity.dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.details.data.ListActionAdapter;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChooseOrdersActionDialog {
    private static final String ATTRIBUTE_NAME_IMAGE = "image";
    /**
     * Public so that listeners can read the title and the original item out of the map they
     * receive.
     */
    public static final String ATTRIBUTE_NAME_TEXT = "text";
    public static final String ATTRIBUTE_ITEM = "item";

    public static void showActionsList(Context context, ArrayList<ListMenuItem> items, final ChooseOrdersActionListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_action);

        // One map per menu item, kept in the same order as the list, so a row position is also the
        // index into items.
        ArrayList<Map<String, Object>> data = new ArrayList<>(items.size());

        for (ListMenuItem item : items) {
            Map<String, Object> m = new HashMap<>();
            m.put(ATTRIBUTE_NAME_TEXT, item.getText());
            m.put(ATTRIBUTE_NAME_IMAGE, item.getIcon());
            // The item itself is stored but not bound to any view; it is only there for the
            // listener.
            m.put(ATTRIBUTE_ITEM, item);
            data.add(m);
        }

        // from and to are paired by index: the icon goes to the image view and the title to the
        // text view.
        String[] from = { ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_TEXT };
        int[] to = { R.id.imageView_item_icon, R.id.tv_item_title };

        final ListActionAdapter sAdapter = new ListActionAdapter(context, data, R.layout.list_action_layout_item, from, to);

        builder.setNegativeButton(AppDTLab.Companion.getContext().getString(R.string.cancel), (dialog, which) -> {
            listener.onNegativeButtonClicked();
        });

        // which is the clicked row position, and getItem returns that row's map, so the listener
        // gets both the index and the matching item.
        builder.setAdapter(sAdapter, (dialog, which) -> {
            listener.onItemClicked(which,sAdapter.getItem(which));
        });

        builder.show();
    }


    public interface ChooseOrdersActionListener {
        void onItemClicked(int index, Map<String, Object> item);
        void onNegativeButtonClicked();
    }
}
