// Stand-in for Firebase Storage (not served), for this project's runs and tests: failure of an
// upload, delete or download-URL request (missing object, file error).
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
