/*
 * Connects the platform fingerprint authenticator to a FingerprintCallback. startAuth begins
 * authentication with this object as the listener. Only a successful result is forwarded, through
 * login, to the callback. Errors, help messages and failed attempts do nothing.
 */
package com.quatetia.adtd.adtlab.activity.auth.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private Context context;
    private FingerprintCallback callback;

    // Constructor
    FingerprintHandler(Context mContext, FingerprintCallback fcallback) {
        context = mContext;
        callback = fcallback;
    }

    void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is local and not stored, so nothing in this class can cancel the request.
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Without the USE_FINGERPRINT permission it returns silently, and the callback is never
        // reached.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, final CharSequence helpString) {

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.login();
    }

    @Override
    public void onAuthenticationFailed() {

    }

    /**
     * A null callback makes success a no-op.
     */
    public void login() {
        if (callback != null) {
            callback.onFingerprintSuccess();
        }
    }
}
