/*
 * Formats millisecond timestamps as text with Android's DateFormat. The pattern is either one of
 * two read from string resources or one supplied by the caller.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.text.format.DateFormat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;

public class NotesUtil {
    public static String getDateString (long timeInMillis) {
        return getDateString(timeInMillis, AppDTLab.Companion.getResString(R.string.note_date_attached_format));
    }
    public static String getDateStringShort (long timeInMillis) {
        return getDateString(timeInMillis, AppDTLab.Companion.getResString(R.string.note_date_created_format));
    }

    /**
     * The timestamp is interpreted in the device's default time zone.
     */
    public static String getDateString (long timeInMillis, String template){
        return DateFormat.format(template,timeInMillis).toString();
    }

}
