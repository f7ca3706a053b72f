/*
 * Marks every order listed in a semicolon-separated id message as fully paid, logs the action with
 * the message and the number of orders, and saves the orders in one batch.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.util.ArrayList;

public class MultTechPaymentHelper {

    public static void payment(String message) {
        String[] detailIds = message.split(";");

        DetailsDataSource dataSource = DetailsDataSource.getInstance();

        ArrayList<Detail> details = new ArrayList<>();

        for (String detailId : detailIds) {
            Detail detail = dataSource.getDetailById(detailId);
            // Only the fullPayment flag changes; the status and the paid amount are left as they
            // are.
            detail.fullPayment = 1;
            details.add(detail);
        }

        Util.newActionLog("Nearby MULTIPLE PAYMENT TASK for TECHNICIAN", -1, "message = " + message + " details.size() = " + details.size() , -1,-1);

        if (details.size() > 0) {
            dataSource.updateDetails(details);

        }
    }
}
