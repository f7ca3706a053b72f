package com.quatetia.adtd.adtlab.appCore.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers for code that has a View at hand rather than an Activity.
 */
public class KeyboardUtil {

    /**
     * Hides the soft keyboard shown for the window of view. A null view, or one that is not
     * attached to a window, does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null || view.getWindowToken() == null) return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
