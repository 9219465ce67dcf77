// Stand-in for firebase-ml-common (not served), for this project's runs and tests: failure of an
// ML Kit request, with its code (INVALID_ARGUMENT for an image that cannot be read).
package com.google.firebase.ml.common;

import com.google.firebase.FirebaseException;

public class FirebaseMLException extends FirebaseException {

    public static final int INVALID_ARGUMENT = 3;

    private final int code;

    public FirebaseMLException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
