/*
 * Handles a price-change message of the form id;price by setting the order's endPrice to the
 * parsed number and saving the order. A non-numeric price throws NumberFormatException before any
 * write.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class SyncChangePriceHelper {
    public static void syncChangePrice(String message) {
        String[] info = message.split(";");
        String id = info[0];
        double price = Double.valueOf(info[1]);
        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        Detail detail = dataSource.getDetailById(id);
        detail.endPrice = price;
        dataSource.updateDetail(detail);
    }
}
