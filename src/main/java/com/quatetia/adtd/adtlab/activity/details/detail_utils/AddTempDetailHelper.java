/*
 * Stores a new order in the temporary store of orders awaiting confirmation, first raising the
 * rating of the order's doctor through setPlus1Rating.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DoctorsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.Detail;

public class AddTempDetailHelper {

    public final static String TAG = "AddTempDetailHelper";

    /**
     * add temporary order
     *
     * @param detail order to add
     * @return created order
     */
    public static Detail addTempDetail(Detail detail) {
        Log.d(TAG, "addTempDetail");
        DoctorsDataSource doctorsDataSource = DoctorsDataSource.getInstance();
        doctorsDataSource.setPlus1Rating(detail.doctor, false);
        TempDetailsForConfirmingDataSource tempDetailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
        // Returns the object that createOrder hands back, not the argument, so callers should keep
        // using the returned order.
        return tempDetailsForConfirmingDataSource.createOrder(detail);
    }
}
