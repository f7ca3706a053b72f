// Stand-in for com.google.android.gms.nearby.connection.DiscoveryOptions (play-services-nearby
// is not served): options passed to ConnectionsClient.startDiscovery.
package com.google.android.gms.nearby.connection;

/**
 * Keeps only a strategy; the real options also offer settings such as low power.
 */
public final class DiscoveryOptions {
    private final Strategy strategy;

    private DiscoveryOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public String toString() {
        return "DiscoveryOptions{strategy=" + strategy + "}";
    }

    public static final class Builder {
        private Strategy strategy;

        public Builder() {
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public DiscoveryOptions build() {
            return new DiscoveryOptions(strategy);
        }
    }
}
