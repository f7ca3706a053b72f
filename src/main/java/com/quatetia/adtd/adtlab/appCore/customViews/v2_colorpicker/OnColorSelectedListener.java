package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker;

/**
 * Listener for the colour the user picks on a {@link ColorPickerView}.
 */
public interface OnColorSelectedListener {
    /**
     * Called when the user has picked a colour.
     *
     * @param selectedColor The picked colour as ARGB.
     */
    void onColorSelected(int selectedColor);
}
