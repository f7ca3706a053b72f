package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder;

import android.content.DialogInterface;

/**
 * Click on the positive button of a colour picker dialog.
 */
public interface ColorPickerClickListener {
    /**
     * @param d                 The dialog.
     * @param lastSelectedColor The colour chosen when the button was pressed, as ARGB.
     * @param allColors         All chosen colours; this picker has one, the same as
     *                          lastSelectedColor.
     */
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
