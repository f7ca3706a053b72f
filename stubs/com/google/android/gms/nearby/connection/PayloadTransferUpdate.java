// Stand-in for com.google.android.gms.nearby.connection.PayloadTransferUpdate
// (play-services-nearby is not served): progress of one payload transfer.
package com.google.android.gms.nearby.connection;

public final class PayloadTransferUpdate {
    private final long payloadId;
    private final int status;

    public PayloadTransferUpdate(long payloadId, int status) {
        this.payloadId = payloadId;
        this.status = status;
    }

    public long getPayloadId() {
        return payloadId;
    }

    /** One of the Status constants. */
    public int getStatus() {
        return status;
    }

    /** Transfer states; compile-time constants so callers can switch on them. */
    public static final class Status {
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
        public static final int IN_PROGRESS = 3;

        private Status() {
        }
    }
}
