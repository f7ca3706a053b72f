package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.slider;

/**
 * Listener for listen changes progress on SliderView.
 */
public interface OnValueChangedListener {
    /**
     * Called when the progress value has changed.
     *
     * @param value The current progress level.
     */
    void onValueChanged(float value);
}
