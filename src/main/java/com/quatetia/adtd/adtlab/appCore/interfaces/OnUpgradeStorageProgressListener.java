/*
 * Three callbacks: start, integer progress values with no range fixed here, and finish.
 */
package com.quatetia.adtd.adtlab.appCore.interfaces;

public interface OnUpgradeStorageProgressListener {
    void onJobStarted();
    void onProgress(int progress);
    void onFinish();

}
