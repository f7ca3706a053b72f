/*
 * Applies a login change sent as a message of the form id;login by overwriting the stored
 * technician's email field with the login and saving the technician. changeLogin reads the message
 * as plain text, while gsmChangeLogin first Base64-decodes it and then follows the same steps.
 */
package com.quatetia.adtd.adtlab.activity.details.detail_utils;

import android.util.Base64;

import com.quatetia.adtd.adtlab.appCore.database.datasource.TechniciansDataSource;
import com.quatetia.adtd.adtlab.appCore.models.Technician;

public class ChangeLoginHelper {
    public static void changeLogin(String message) {
        // Only the first two fields are read, so anything after a second semicolon is ignored; a
        // message with fewer than two fields throws ArrayIndexOutOfBoundsException before any
        // write.
        String[] loginInfo = message.split(";");
        String id = loginInfo[0];
        String login = loginInfo[1];

        TechniciansDataSource technicians = TechniciansDataSource.getInstance();
        Technician technician = technicians.getTechnicianById(id);
        technician.email = login;
        technicians.updateTechnician(technician);
    }

    public static void gsmChangeLogin(String message) {
        String[] loginInfo = decode(message).split(";");
        String id = loginInfo[0];
        String login = loginInfo[1];

        TechniciansDataSource technicians = TechniciansDataSource.getInstance();
        Technician technician = technicians.getTechnicianById(id);
        technician.email = login;
        technicians.updateTechnician(technician);
    }

    private static String decode(String encoded) {
        // Base64.DEFAULT uses the standard alphabet, and the decoded bytes become a String in the
        // platform default charset.
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        return new String(data);
    }
}
