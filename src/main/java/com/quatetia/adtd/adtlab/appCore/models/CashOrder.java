/*
 * Carries the same display fields as CacheOrder: date type and text, teeth text, credit text, a
 * date-view flag and the Detail they describe. hashCode is keyed on that Detail's id.
 */
package com.quatetia.adtd.adtlab.appCore.models;

public class CashOrder {
    public String typeDate;
    public String textDate;
    public String teethText;
    public String creditText;
    public boolean configTextViewDate;
    public Detail detail;

    @Override
    public String toString() {
        return "CashOrder{" +
                "typeDate='" + typeDate + '\'' +
                ", textDate='" + textDate + '\'' +
                ", teethText='" + teethText + '\'' +
                ", creditText='" + creditText + '\'' +
                ", configTextViewDate=" + configTextViewDate +
                ", detail=" + detail +
                '}';
    }

    /**
     * There is no null check, so detail must be set and its _id must parse as an int. For example,
     * _id "42" gives 42. A null detail throws NullPointerException, and a non-numeric _id throws
     * NumberFormatException.
     */
    @Override
    public int hashCode() {
        return Integer.parseInt(detail._id);
    }

}
