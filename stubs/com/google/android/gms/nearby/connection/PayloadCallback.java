// Stand-in for com.google.android.gms.nearby.connection.PayloadCallback (play-services-nearby is
// not served): the app's hooks for incoming payloads and transfer progress.
package com.google.android.gms.nearby.connection;

public abstract class PayloadCallback {
    public abstract void onPayloadReceived(String endpointId, Payload payload);

    public abstract void onPayloadTransferUpdate(String endpointId, PayloadTransferUpdate update);
}
