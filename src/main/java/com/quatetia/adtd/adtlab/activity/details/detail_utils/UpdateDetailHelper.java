/*
 * Saves edits to an order in the store that matches its type and writes an action log entry. For a
 * regular order, updateDetail compares it with its stored copy to decide whether the full-payment
 * flag must be cleared when the order moves between technicians; temporary orders are saved
 * directly. updateOrders copies the patient surname, sex and age from one order onto every order
 * with the same combined id and saves each one through updateDetail.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.database.datasource.TempDetailsForConfirmingDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.Util;

import java.util.ArrayList;

public class UpdateDetailHelper {

    private static final String TAG = "UpdateDetailHelper";


    public static Detail updateDetail(Detail detail) {
        // An empty Detail is returned unchanged when typeDetail is neither 0 nor 1.
        Detail newDetail = new Detail();
        if (detail.typeDetail == 0) {

            DetailsDataSource detailsDataSource = DetailsDataSource.getInstance();
            // The stored copy is read before saving, so the check below sees the technician the
            // order had before this edit.
            Detail oldDetail = detailsDataSource.getDetailById(detail._id);


            String oldTechnicianId = oldDetail.technician;
            String newTechnicianId = detail.technician;

            TechniciansDataSource techniciansDataSource = TechniciansDataSource.getInstance();
            Technician newTechnician = techniciansDataSource.getTechnicianById(newTechnicianId);
            Technician oldTechnician = techniciansDataSource.getTechnicianById(oldTechnicianId);

            //order in default status moved from an admin technician to a non-admin one:
            //reset full payment flag
            if (oldDetail.fullPayment == 1 && oldDetail.isStatusDefault() && oldTechnician.isAdmin == 1 && newTechnician.isAdmin == 0) {
                detail.fullPayment = 0;
            }

            newDetail = detailsDataSource.updateDetail(detail);
            // The log entry uses the saved order's id, and Integer.valueOf throws if that id is
            // not numeric.
            Util.newActionLog("Order was updated", Integer.valueOf(newDetail._id), "Default order", -1, -1);
        } else if (detail.typeDetail == 1) {
            Log.d(TAG, "detailsDataSource.updateDetail");
            TempDetailsForConfirmingDataSource tempDetailsForConfirmingDataSource = TempDetailsForConfirmingDataSource.getInstance();
            newDetail = tempDetailsForConfirmingDataSource.updateDetail(detail);
            Util.newActionLog("Order was updated", Integer.valueOf(newDetail._id), "Temp order", -1, -1);
        }
        return newDetail;
    }

    public static ArrayList<Detail> updateOrders(Detail detail) {
        DetailsDataSource dataSource = DetailsDataSource.getInstance();
        // The passed order is among the results whenever it shares this combined id, so it is
        // saved along with the others.
        ArrayList<Detail> detailsList = dataSource.getDetailsByCombinedId(String.valueOf(detail.combinedDetailId));
        ArrayList<Detail> newDetailList = new ArrayList<>();
        for (Detail d : detailsList) {
            d.patientSoname = detail.patientSoname;
            d.patientGander = detail.patientGander;
            d.patientAge = detail.patientAge;
            // Each order is saved separately through updateDetail, so each one gets its own
            // technician check and log entry.
            newDetailList.add(updateDetail(d));
        }
        return newDetailList;
    }

}
