/*
 * Builds, once at class load, a static list of three price categories, each pairing an id of 1, 2
 * or 3 with a label read from string resources through AppDTLab.Companion.getResString; the
 * category adapter uses this list for its row count, each row's label and the id it reports on
 * click.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;

import java.util.ArrayList;
import java.util.List;

class PricesCategoryItemsData {

    static List<PricesCategoryItem> ITEMS = new ArrayList<>();

    static {
        addItem(new PricesCategoryItem(1, AppDTLab.Companion.getResString(R.string.price_for_doctor_elementProsthesisAdminText)));
        addItem(new PricesCategoryItem(2, AppDTLab.Companion.getResString(R.string.price_for_doctor_riseElementAdminText)));
        addItem(new PricesCategoryItem(3, AppDTLab.Companion.getResString(R.string.price_for_doctor_typeProsthesisAdminText)));
    }

    private static void addItem(PricesCategoryItem item) {
        ITEMS.add(item);
    }


    static class PricesCategoryItem {
        public int id;
        public String content;

        PricesCategoryItem(int id, String content) {
            this.id = id;
            this.content = content;
        }

        @Override
        public String toString() {
            // Returns the label, so the item reads as its label wherever it is turned into text.
            return content;
        }
    }
}
