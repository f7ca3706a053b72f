package com.quatetia.adtd.adtlab.appCore.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shows short messages at the bottom of a screen.
 */
public class SnackbarUtils {

    /**
     * Shows text in a long Snackbar anchored to view. A null view or an empty text shows nothing,
     * so an observable that is reset to null or "" does not pop an empty bar.
     */
    public static void showSnackbar(View view, String text) {
        if (view == null || text == null || text.isEmpty()) return;
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }
}
