// Stand-in for com.google.android.gms.nearby.connection.ConnectionsStatusCodes
// (play-services-nearby is not served): readable names for connection status codes.
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class ConnectionsStatusCodes {
    private ConnectionsStatusCodes() {
    }

    /**
     * Name of a status code. This stand-in only ever produces common status codes, so it defers
     * to CommonStatusCodes.
     */
    public static String getStatusCodeString(int statusCode) {
        return CommonStatusCodes.getStatusCodeString(statusCode);
    }
}
