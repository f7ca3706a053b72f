package com.quatetia.adtd.adtlab.appCore.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ресивер изменения часового пояса, событие не обрабатывается
 */
public class TimeZone_changed_Receiver extends BroadcastReceiver {
    /**
     * The body is empty, so the broadcast changes nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
