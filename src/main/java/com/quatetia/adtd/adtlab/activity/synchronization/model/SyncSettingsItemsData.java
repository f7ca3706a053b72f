/*
 * Builds a fixed, static menu of three sync options when the class is first loaded. Each option
 * has an id from 1 to 3, a localized title from AppDTLab and a drawable icon.
 * SyncSettingsRVAdapter reads ITEMS by position, so the order here is the order on screen.
 */
package com.quatetia.adtd.adtlab.activity.synchronization.model;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;

import java.util.ArrayList;
import java.util.List;

public class SyncSettingsItemsData {

    public static List<SettingsItem> ITEMS = new ArrayList<>();

    static {
            // The ids, not list positions, are what the adapter hands to its click listener.
            SyncSettingsItemsData.addItem(new SettingsItem( 1,
                    AppDTLab.Companion.getResString(R.string.settings_sms_synchronization_title), R.drawable.sim));
            SyncSettingsItemsData.addItem(new SettingsItem( 2,
                    AppDTLab.Companion.getResString(R.string.settings_nearby_synchronization_item), R.drawable.nearby));
            SyncSettingsItemsData.addItem(new SettingsItem(  3,
                    AppDTLab.Companion.getResString(R.string.send_receive_db), R.drawable.send_db));

    }

    private static void addItem(SettingsItem item) {
        ITEMS.add(item);
    }

    /**
     * toString returns content, so the item shows as its title wherever a string is needed.
     */
    public static class SettingsItem {
        public int id;
        public String content;
        public int icon;

        public SettingsItem(int id, String content, int iconResID) {
            this.id = id;
            this.content = content;
            this.icon = iconResID;
        }

        @Override
        public String toString() {
            return content;
        }
    }
}
