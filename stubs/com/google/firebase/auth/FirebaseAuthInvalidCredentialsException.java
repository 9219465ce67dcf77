// Stand-in for Firebase Auth (not served), for this project's runs and tests: failure when wrong password, badly formatted e-mail or weak password.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {

    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
