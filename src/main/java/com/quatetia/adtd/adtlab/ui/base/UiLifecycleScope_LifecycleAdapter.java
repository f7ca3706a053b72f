/*
 * Forwards lifecycle events from an observed owner to one UiLifecycleScope: ON_START calls its
 * onCreate and ON_PAUSE calls destroy. When a MethodCallsLogger is supplied, each call is gated by
 * its approveCall. All other events do nothing.
 */
package com.quatetia.adtd.adtlab.ui.base;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class UiLifecycleScope_LifecycleAdapter implements GeneratedAdapter {

    final UiLifecycleScope mReceiver;

    UiLifecycleScope_LifecycleAdapter(UiLifecycleScope receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The ON_ANY pass returns at once, because no method here handles every event.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onCreate", 1)) {
                mReceiver.onCreate();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("destroy", 1)) {
                mReceiver.destroy();
            }
            return;
        }
    }
}
