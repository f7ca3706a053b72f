package com.quatetia.adtd.adtlab.activity.statistic;

import com.quatetia.adtd.adtlab.appCore.models.Detail;
import com.quatetia.adtd.adtlab.appCore.models.Doctor;

/**
 * Navigation out of the statistic lists. StatisticViewModel passes the clicks of its order and
 * doctor lists on to the activity that implements this (StatisticActivity).
 */
public interface StatisticOrdersNavigator {

    /**
     * Opens the order.
     */
    void onOrderItemClicked(Detail order);

    /**
     * Opens the orders of the doctor.
     */
    void onDoctorItemClicked(Doctor doctor);

    /**
     * A long click on a doctor, e.g. to call them.
     */
    void onDoctorLongClicked(Doctor doctor);
}
