/*
 * Deletes the orders listed in a message whose first field says who made the deletion, with 0
 * meaning the admin and any other value a technician; the remaining fields are order ids. Each
 * order is hidden and then removed through DeleteDetailHelper. Any exception is caught and logged,
 * which stops the loop at the failing id.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class SyncDeleteOrdersHelper {

    public static void syncDelete(String message) {
        try {
            String[] ids = message.split(";");
            DetailsDataSource dataSource = DetailsDataSource.getInstance();
            String delByTechOrAdmin = "";

            for (String s : ids) {
                // An empty value means the first field has not been read yet; once it is read the
                // value is never empty, so every later field is handled as an order id.
                if (delByTechOrAdmin.isEmpty()) {
                    delByTechOrAdmin = (s.equals("0")) ? "Delete made Admin" : "Delete made Technician";
                    Log.d("SyncDelOrdersHelper", delByTechOrAdmin);
                } else {
                    Detail detail = dataSource.getDetailById(s);
                    detail.visible = 0;
                    new DeleteDetailHelper().deleteDetail(detail);
                }

            }

        } catch (Exception e) {
            Log.d("SyncDelOrdersHelper", "error Delete Detail" + e);
        }

    }
}
