// Stand-in for com.google.android.gms.nearby.connection.AdvertisingOptions (play-services-nearby
// is not served): options passed to ConnectionsClient.startAdvertising.
package com.google.android.gms.nearby.connection;

/**
 * Keeps only a strategy, whereas the real options also offer settings such as low power.
 */
public final class AdvertisingOptions {
    private final Strategy strategy;

    private AdvertisingOptions(Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public String toString() {
        return "AdvertisingOptions{strategy=" + strategy + "}";
    }

    public static final class Builder {
        private Strategy strategy;

        public Builder() {
        }

        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        public AdvertisingOptions build() {
            return new AdvertisingOptions(strategy);
        }
    }
}
