/*
 * Groups orders into one combined order and splits them apart again, driven by semicolon-separated
 * sync messages. syncCombine parses a combined id, a list of order ids and three trailing patient
 * fields, then combineDetails copies the patient data and combined id onto each order and saves
 * them all in one updateDetails call. syncDecompose treats every field as an order id, and
 * decomposeDetails points each order's combinedDetailId back at its own id and clears the combined
 * flag.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.DetailsDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Patient;

import java.util.ArrayList;
import java.util.List;

public class CombineDetailsHelper {

    public static final String TAG = "CombineDetailsHelper";

    public static void syncCombine(String message) {
        String[] messageParts = message.split(";");

        String combinedDetailId = messageParts[0];

        // The layout is combinedId;id1;...;idN;surname;sex;age, so the id count is the part count
        // minus 4. Example: "7;3;5;Name;M;40" splits into 6 parts, giving the ids 3 and 5.
        int[] detailsIdsArray = new int[messageParts.length - 4];
        for (int i = 0; i < detailsIdsArray.length; i++) {
            detailsIdsArray[i] = Integer.valueOf(messageParts[i + 1]);
        }

        String patientSoname = messageParts[messageParts.length - 3];
        String sex = messageParts[messageParts.length - 2];
        // Integer.valueOf throws NumberFormatException on a non-numeric age or id, which stops the
        // combine before anything is written.
        int age = Integer.valueOf(messageParts[messageParts.length - 1]);

        Patient patient = new Patient(patientSoname, sex, age);

        combineDetails(combinedDetailId, detailsIdsArray, patient);
    }

    /**
     * Combine details: every detail gets the patient data and the combined detail id
     */
    public static void combineDetails(final String combinedDetailId, int[] detailsIds, Patient patient) {
        // Updates are collected and written in one batch after the loop, so if the loop throws,
        // none of the orders are saved.
        List<Detail> detailsToUpdate = new ArrayList<>();

        DetailsDataSource dataSource = DetailsDataSource.getInstance();

        for (int i = 0; i < detailsIds.length; i++) {
            Log.e(TAG, "i = " + i + " detailsIdsArray[i] = " + detailsIds[i]);
            Detail detail = dataSource.getDetailById(String.valueOf(detailsIds[i]));
            detail.patientSoname = patient.getName();
            detail.patientGander = patient.getSex();
            detail.patientAge = patient.getAge();
            detail.combinedDetailId = combinedDetailId;
            detail.isCombined = 1;

            detailsToUpdate.add(detail);
        }

        dataSource.updateDetails(detailsToUpdate);
    }

    public static void syncDecompose(String message) {
        String[] messageParts = message.split(";");

        decomposeDetails(messageParts);
    }

    public static void decomposeDetails(String[] detailsIds) {
        List<Detail> detailsToUpdate = new ArrayList<>();

        DetailsDataSource dataSource = DetailsDataSource.getInstance();

        for (int i = 0; i < detailsIds.length; i++) {
            Detail detail = dataSource.getDetailById(detailsIds[i]);
            // The combined id is reset to the order's own id rather than cleared, which leaves the
            // order as a group of one.
            detail.combinedDetailId = detail._id;
            detail.isCombined = 0;

            detailsToUpdate.add(detail);
        }

        dataSource.updateDetails(detailsToUpdate);
    }
}
