package com.quatetia.adtd.adtlab.appCore.log;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;

/**
 * The app's log: writes through android.util.Log only while the app is debuggable
 * (AppDTLab.isDebuggable(), set from the loggable mode in the preferences).
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (AppDTLab.Companion.isDebuggable()) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (AppDTLab.Companion.isDebuggable()) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (AppDTLab.Companion.isDebuggable()) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (AppDTLab.Companion.isDebuggable()) android.util.Log.v(tag, String.valueOf(msg));
    }
}
