/*
 * Extends Serializable and receives the file path as a String.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces;

import java.io.Serializable;

public interface OnGetMediaListener extends Serializable {
    void onGetMediaSuccessful(String pathToSaveFile);
}
