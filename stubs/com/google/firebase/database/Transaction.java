// Stand-in for Firebase Realtime Database: the transaction types used by
// DatabaseReference.runTransaction on the in-process JSON tree.
package com.google.firebase.database;

public class Transaction {

    private Transaction() {
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }
    }

    /** Commits the value held by data. */
    public static Result success(MutableData data) {
        return new Result(true, data.node());
    }
}
