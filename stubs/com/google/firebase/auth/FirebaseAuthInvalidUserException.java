// Stand-in for Firebase Auth (not served), for this project's runs and tests: failure when no account with that e-mail / uid.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
