/*
 * Receives the technician list that LoadTechniciansListData delivers on the UI thread.
 */
package com.quatetia.adtd.adtlab.activity.auth.utils;

import com.quatetia.adtd.adtlab.appCore.models.Technician;

import java.util.List;

public interface AsyncResponse {
    void processFinish(List<Technician> output);
}
