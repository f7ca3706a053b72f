// Stand-in for com.google.android.gms.nearby.Nearby (play-services-nearby is not served). The
// client it returns is a device link with no peers: advertising and discovery start successfully
// but no endpoint is ever found or connects, so anything aimed at an endpoint fails.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.nearby.connection.AdvertisingOptions;
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback;
import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.DiscoveryOptions;
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback;
import com.google.android.gms.nearby.connection.Payload;
import com.google.android.gms.nearby.connection.PayloadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public final class Nearby {
    private Nearby() {
    }

    /**
     * Ignores context and returns a new peerless client on every call, whereas the real method
     * returns a client backed by Google Play services.
     */
    public static ConnectionsClient getConnectionsClient(Context context) {
        return new NoPeerConnectionsClient();
    }

    /** Succeeds at starting and stopping; fails every call that needs a peer. */
    private static final class NoPeerConnectionsClient implements ConnectionsClient {
        /**
         * Succeeds without advertising, and the lifecycle callback is never invoked; a real client
         * calls it when a peer asks to connect.
         */
        @Override
        public Task<Void> startAdvertising(String name, String serviceId,
                ConnectionLifecycleCallback connectionLifecycleCallback, AdvertisingOptions options) {
            return Tasks.forResult(null);
        }

        @Override
        public void stopAdvertising() {
        }

        /**
         * Likewise, the discovery callback's onEndpointFound is never invoked here.
         */
        @Override
        public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback endpointDiscoveryCallback,
                DiscoveryOptions options) {
            return Tasks.forResult(null);
        }

        @Override
        public void stopDiscovery() {
        }

        @Override
        public Task<Void> requestConnection(String name, String endpointId,
                ConnectionLifecycleCallback connectionLifecycleCallback) {
            return noPeer("requestConnection", endpointId);
        }

        @Override
        public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
            return noPeer("acceptConnection", endpointId);
        }

        @Override
        public Task<Void> rejectConnection(String endpointId) {
            return noPeer("rejectConnection", endpointId);
        }

        @Override
        public Task<Void> sendPayload(List<String> endpointIds, Payload payload) {
            return noPeer("sendPayload", String.valueOf(endpointIds));
        }

        @Override
        public void disconnectFromEndpoint(String endpointId) {
        }

        @Override
        public void stopAllEndpoints() {
        }

        private static Task<Void> noPeer(String call, String endpoint) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                    call + ": no nearby peer " + endpoint + " (stand-in device link has no peers)")));
        }
    }
}
