/*
 * Groups the display text for an order (date type, date text, teeth text, credit text) with the
 * Detail it describes and a flag about configuring the date view. hashCode ties the object to the
 * numeric id of that Detail.
 */
package com.quatetia.adtd.adtlab.appCore.models;

public class CacheOrder {
    public String typeDate;
    public String textDate;
    public String teethText;
    public String creditText;
    public boolean configTextViewDate;
    public Detail detail;

    @Override
    public String toString() {
        return "CacheOrder{" +
                "typeDate='" + typeDate + '\'' +
                ", textDate='" + textDate + '\'' +
                ", teethText='" + teethText + '\'' +
                ", creditText='" + creditText + '\'' +
                ", configTextViewDate=" + configTextViewDate +
                ", detail=" + detail +
                '}';
    }

    /**
     * With a detail, its _id must be a decimal int string. "42" hashes to 42, and any other text
     * throws NumberFormatException. Without a detail, the Object hash is used.
     */
    @Override
    public int hashCode() {
        if (detail != null) {
            return Integer.parseInt(detail._id);
        }

        return super.hashCode();
    }
}
