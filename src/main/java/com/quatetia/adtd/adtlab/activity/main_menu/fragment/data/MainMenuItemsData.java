/*
 * Builds two fixed, ordered lists of main menu entries once, when the class is first loaded. The
 * regular list has seven entries. The admin list has nine, adding Technicians and Work Statistics.
 * Each entry pairs a numeric id with a label read through the app's string resource lookup and a
 * drawable resource id. Its toString returns the label, so anything that renders an entry through
 * toString shows the text.
 */
package com.quatetia.adtd.adtlab.activity.main_menu.fragment.data;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;

import java.util.ArrayList;
import java.util.List;

/**
 * Labels are read from resources only during static initialization, and the stored strings are not
 * re-read later.
 */
class MainMenuItemsData {

    /**
     * Regular menu in display order, ids 1 through 7, filled by the static block below.
     */
    public static List<MainMenuItem> ITEMS = new ArrayList<>();
    /**
     * Admin menu, ids 1 through 9. The ids are numbered separately from ITEMS, so one id can name
     * different entries: 5 is Technicians here but AccountingMoney in ITEMS. The Calendar icon
     * also differs between the two lists.
     */
    public static List<MainMenuItem> ITEMS_ADMIN = new ArrayList<>();

    static {
        // Works
        addItem(new MainMenuItem(1, AppDTLab.Companion.getResString(R.string.mainMenu_Works), R.drawable.ic_assignment_black_24dp));
        // Calendar
        addItem(new MainMenuItem(2, AppDTLab.Companion.getResString(R.string.mainMenu_Calendar), R.drawable.iconmonstr_calendar_5_24));
        // Notes
        addItem(new MainMenuItem(3, AppDTLab.Companion.getResString(R.string.mainMenu_Notes), R.drawable.ic_note_black));
        // Doctors
        addItem(new MainMenuItem(4, AppDTLab.Companion.getResString(R.string.mainMenu_Doctors), R.drawable.doctor_24_24));
        // AccountingMoney
        addItem(new MainMenuItem(5, AppDTLab.Companion.getResString(R.string.mainMenu_AccountMoney), R.drawable.ic_monetization_on_black_24dp));
        // Settings
        addItem(new MainMenuItem(6, AppDTLab.Companion.getResString(R.string.mainMenu_Settings), R.drawable.ic_settings_applications_black_24dp));
        // Urls
        addItem(new MainMenuItem(7, AppDTLab.Companion.getResString(R.string.mainMenu_Urls), R.drawable.ic_link_black_24dp));


        // Works
        addAdminsItem(new MainMenuItem(1, AppDTLab.Companion.getResString(R.string.mainMenu_Works), R.drawable.ic_assignment_black_24dp));
        // Calendar
        addAdminsItem(new MainMenuItem(2, AppDTLab.Companion.getResString(R.string.mainMenu_Calendar), R.drawable.ic_calendar));
        // Notes
        addAdminsItem(new MainMenuItem(3, AppDTLab.Companion.getResString(R.string.mainMenu_Notes), R.drawable.ic_note_black));
        // Doctors
        addAdminsItem(new MainMenuItem(4, AppDTLab.Companion.getResString(R.string.mainMenu_Doctors), R.drawable.doctor_24_24));
        // Technicians
        addAdminsItem(new MainMenuItem(5, AppDTLab.Companion.getResString(R.string.mainMenu_Technicians), R.drawable.ic_technicians));
        // AccountingMoney
        addAdminsItem(new MainMenuItem(6, AppDTLab.Companion.getResString(R.string.mainMenu_AccountMoney), R.drawable.ic_monetization_on_black_24dp));
        // Statistic
        addAdminsItem(new MainMenuItem(7, AppDTLab.Companion.getResString(R.string.mainMenu_WorkStatistic), R.drawable.ic_equalizer_black_24dp));
        // Settings
        addAdminsItem(new MainMenuItem(8, AppDTLab.Companion.getResString(R.string.mainMenu_Settings), R.drawable.ic_settings_applications_black_24dp));
        // Urls
        addAdminsItem(new MainMenuItem(9, AppDTLab.Companion.getResString(R.string.mainMenu_Urls), R.drawable.ic_link_black_24dp));
    }

    /**
     * Appends to the end of the list, so the call order in the static block sets the menu order.
     */
    private static void addItem(MainMenuItem item) {
        ITEMS.add(item);
    }

    /**
     * Same as addItem, but for the admin list.
     */
    private static void addAdminsItem(MainMenuItem item) {
        ITEMS_ADMIN.add(item);
    }

    public static class MainMenuItem {
        public int id;
        public String content;
        public int icon;

        /**
         * Package-private, so only code in this package can create entries.
         */
        MainMenuItem(int id, String content, int icon) {
            this.id = id;
            this.content = content;
            this.icon = icon;
        }

        @Override
        public String toString() {
            // Returns the label alone, without the id or the icon.
            return content;
        }
    }
}
