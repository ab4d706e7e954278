// Stand-in for the Firebase Realtime Database client (in-memory tree), used because the real
// client isn't available here. The in-memory tree never fails, so nothing creates these.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}
