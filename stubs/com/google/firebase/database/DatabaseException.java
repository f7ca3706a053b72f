// Stand-in for Firebase Realtime Database: thrown when a value cannot be written to or read from
// the in-process JSON tree (unsupported type, failed conversion to a class).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
