/*
 * Converts strings to and from Base64 text using the platform default charset. Base64.DEFAULT
 * inserts line breaks into the encoded output.
 */
package com.quatetia.adtd.adtlab.appCore.utils;

import android.util.Base64;

public class Coder {
    public static String encode(String string) {
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    public static String decode(String string) {
        byte[] data = Base64.decode(string, Base64.DEFAULT);
        return new String(data);
    }

}
