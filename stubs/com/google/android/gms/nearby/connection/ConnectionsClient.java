// Stand-in for com.google.android.gms.nearby.connection.ConnectionsClient (play-services-nearby is
// not served): the calls the app makes to advertise, discover, connect and send. Obtained from
// Nearby.getConnectionsClient.
package com.google.android.gms.nearby.connection;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface ConnectionsClient {
    Task<Void> startAdvertising(String name, String serviceId, ConnectionLifecycleCallback connectionLifecycleCallback,
            AdvertisingOptions options);

    void stopAdvertising();

    Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback endpointDiscoveryCallback,
            DiscoveryOptions options);

    void stopDiscovery();

    Task<Void> requestConnection(String name, String endpointId, ConnectionLifecycleCallback connectionLifecycleCallback);

    Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback);

    Task<Void> rejectConnection(String endpointId);

    Task<Void> sendPayload(List<String> endpointIds, Payload payload);

    void disconnectFromEndpoint(String endpointId);

    void stopAllEndpoints();
}
