/*
 * Applies a password change sent as id;password by writing the password onto the stored technician
 * and saving it. gsmSyncChangePassword Base64-decodes its message and passes the plain text to
 * syncChangePassword, so both paths share the same parsing and update.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Base64;
import android.util.Log;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class ChangePasswordHelper {

    public static void syncChangePassword(String message) {
        // Example: "12;abc" gives id 12 and password abc; only the second field is used, so a
        // semicolon inside the password cuts it short.
        String[] pas = message.split(";");
        String id = pas[0];
        Log.d("ChangePasswordHelper", "Technician ID =" + id);
        String pass = pas[1];
        TechniciansDataSource technicians = TechniciansDataSource.getInstance();
        Technician technician = technicians.getTechnicianById(id);
        technician.password = pass;
        technicians.updateTechnician(technician);
    }

    public static void gsmSyncChangePassword(String message) {
        Log.d("ChangePasswordHelper", "smsBody received");
        Log.d("ChangePasswordHelper", "smsBody received");
        syncChangePassword(decode(message));
    }

    private static String decode(String encoded) {
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        return new String(data);
    }
}
