// Stand-in for Firebase Realtime Database (not served): for this project's runs and tests, thrown for
// an invalid key or path, a value that cannot be stored, or stored data that cannot be converted to
// the requested type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
