// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, the
// reason a listener was cancelled. The local database has no access rules and never cancels a
// listener, so onCancelled is not called.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message + " (" + code + ")";
    }
}
