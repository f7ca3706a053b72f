package com.quatetia.adtd.adtlab.appCore.interfaces;

/**
 * A single callback with no arguments, carrying no result to the implementer.
 */
public interface OnActionDoneListener {
    void onActionDone();
}
