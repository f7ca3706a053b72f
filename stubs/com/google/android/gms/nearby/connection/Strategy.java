// Stand-in for com.google.android.gms.nearby.connection.Strategy (play-services-nearby is not
// served): the connection topology named in advertising and discovery options.
package com.google.android.gms.nearby.connection;

public final class Strategy {
    /** One hub, many spokes. */
    public static final Strategy P2P_STAR = new Strategy("P2P_STAR");

    private final String name;

    private Strategy(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Strategy{" + name + "}";
    }
}
