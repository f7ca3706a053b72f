/*
 * Formats Calendar values as day.month.year text and turns month and weekday numbers into
 * upper-cased names from string resources. It also answers month and year questions against the
 * clock in a fixed "UTC+2" zone. Out-of-range month or weekday numbers return the "N/A" text
 * rather than throwing.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.Context;

import com.quatetia.adtd.adtlab.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarUtils {

    private final static String NA = "N/A";
    private final static String TIME_ZONE_UTC_2 = "UTC+2";

    /**
     * Day and month are zero-padded to two digits, and the month is shifted from Calendar's
     * 0-based value. Day 5 of Calendar.MARCH (2) gives "05.03." followed by the unpadded year. A
     * null calendar gives an empty string.
     */
    public static String toString(Calendar calendar) {
        String date;
        if (calendar == null) date = "";
        else {
            date = "" + String.format(Locale.getDefault(), "%02d",
                    calendar.get(Calendar.DATE)) + "." +
                    String.format(Locale.getDefault(), "%02d",
                            calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR);
        }
        return date;
    }


    /**
     * Mutates the passed calendar in place before formatting it, so callers that reuse the
     * instance see the shifted date. Calendar.add rolls over years: month 10 plus 3 lands in month
     * 1 of the next year.
     */
    public static String addMonthsToDate(Calendar calendar, int months) {
        calendar.add(Calendar.MONTH, months);
        return toString(calendar);
    }

    public static String parseMonth(Context context, int month) {
        // месяца устанавливаются от 0 до 11
        switch (month) {
            case Calendar.JANUARY:
                return getString(context, R.string.month_jan);
            case Calendar.FEBRUARY:
                return getString(context, R.string.month_feb);
            case Calendar.MARCH:
                return getString(context, R.string.month_mar);
            case Calendar.APRIL:
                return getString(context, R.string.month_apr);
            case Calendar.MAY:
                return getString(context, R.string.month_may);
            case Calendar.JUNE:
                return getString(context, R.string.month_jun);
            case Calendar.JULY:
                return getString(context, R.string.month_jul);
            case Calendar.AUGUST:
                return getString(context, R.string.month_aug);
            case Calendar.SEPTEMBER:
                return getString(context, R.string.month_sep);
            case Calendar.OCTOBER:
                return getString(context, R.string.month_oct);
            case Calendar.NOVEMBER:
                return getString(context, R.string.month_nov);
            case Calendar.DECEMBER:
                return getString(context, R.string.month_dec);
            default:
                return NA;
        }
    }

    /**
     * Unlike parseMonth, this uses Monday-first numbering from 1 to 7, not the
     * Calendar.DAY_OF_WEEK constants, where 1 is Sunday. A value of 0 or 8 returns "N/A".
     */
    public static String parseDayOfWeek(Context context, int day) {
        // дни недели от понедельника 1
        switch (day) {
            case 1:
                return getString(context,R.string.week_mon);
            case 2:
                return getString(context, R.string.week_tue);
            case 3:
                return getString(context, R.string.week_wen);
            case 4:
                return getString(context, R.string.week_thu);
            case 5:
                return getString(context, R.string.week_fri);
            case 6:
                return getString(context, R.string.week_sat);
            case 7:
                return getString(context, R.string.week_sun);
            default:
                return NA;
        }
    }

    private static String getString(Context context, int id) {
        return context.getResources().getString(id).toUpperCase();
    }

    /**
     * Counts the days of the given 0-based month in the device's current year. The day is set to 1
     * first so that switching the month from, say, day 31 cannot roll into the following month.
     * getActualMaximum then reports 28 or 29 for Calendar.FEBRUARY, depending on that year.
     */
    public static int getLastDayOfMonth(int month) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.DAY_OF_MONTH, 1);
        today.set(Calendar.MONTH, month);
        return today.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Both calendars come from getCurrentMonthGMT, so they share the UTC+2 zone. The first is then
     * overwritten with the given instant, and only year and month are compared.
     */
    public static boolean isMonthCurrent(long timeInMillis) {
        Calendar selectedCalendar = getCurrentMonthGMT();
        selectedCalendar.setTimeInMillis(timeInMillis);
        Calendar calendar = getCurrentMonthGMT();
        return calendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH);
    }

    public static Calendar getCurrentMonthGMT() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_UTC_2));
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * A four-digit year gives its final two digits as text. The year is read in UTC+2.
     */
    public static String getCurrentYear() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_UTC_2));
        int year = calendar.get(Calendar.YEAR);
        return String.valueOf(year).substring(2,4);
    }

    /**
     * Expects a 1-based month and a four-digit year, both as numeric strings. If the current month
     * is 6, then "5" in the current year gives false, while "5" in any later year gives true.
     * Non-numeric input throws NumberFormatException.
     */
    public static boolean compareDate(String month, String year) {

        int anInt = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_UTC_2)).get(Calendar.YEAR);
        int anInt2 = Calendar.getInstance(TimeZone.getTimeZone(TIME_ZONE_UTC_2)).get(Calendar.MONTH) + 1;

        // false if the year is previous, or the year is the same but the month is previous
        return !(Integer.parseInt(year) == anInt && Integer.parseInt(month) < anInt2
                || Integer.parseInt(year) < anInt);
    }
}
