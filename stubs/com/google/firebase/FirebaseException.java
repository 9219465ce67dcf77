// Stand-in for firebase-common's FirebaseException (not served), for this project's runs and
// tests: the base of the Auth, Storage and ML stand-ins' exceptions.
package com.google.firebase;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
