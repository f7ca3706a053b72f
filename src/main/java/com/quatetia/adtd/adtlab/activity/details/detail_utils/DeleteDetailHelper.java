/*
 * Deletes an order from the store that matches its type. For typeDetail 0 it removes a regular
 * order, first lowering the technician's rating when the order is in default status, and then
 * cancels the order's alarm. For typeDetail 1 it removes a pending temporary order by id, and any
 * other type does nothing.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.utils.alarm.AlarmDetailHelper;

public class DeleteDetailHelper {

    public void deleteDetail(Detail detail) {
        if (detail.typeDetail == 0) {
            if (detail.isStatusDefault()) {
                TechniciansDataSource.getInstance().setMinus1Rating(detail.technician, false);
            }
            DetailsDataSource.getInstance().deleteDetail(detail);

            AlarmDetailHelper.deleteAlarm(detail);
        } else if (detail.typeDetail == 1) {
            TempDetailsForConfirmingDataSource.getInstance().deleteDetail(detail._id);
        }
    }
}
