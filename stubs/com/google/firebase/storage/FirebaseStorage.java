// Stand-in for Firebase Storage (not served), for this project's runs and tests: objects are plain
// files under <data folder>/storage/<path>, where the data folder is the system property
// "app.data" (unset or empty: <java.io.tmpdir>/app-data), the folder of the other stand-ins.
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The folder holding the objects, read from the system property at each call. */
    static File root() {
        String folder = System.getProperty("app.data");
        File dir = folder != null && !folder.isEmpty() ? new File(folder) : new File(System.getProperty("java.io.tmpdir"), "app-data");
        return new File(dir, "storage");
    }
}
