/*
 * Notified by FingerprintHandler only after a fingerprint authentication succeeds.
 */
package com.quatetia.adtd.adtlab.activity.auth.utils;

public interface FingerprintCallback {
    void onFingerprintSuccess();
}
