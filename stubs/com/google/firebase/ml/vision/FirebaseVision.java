// Stand-in for firebase-ml-vision (not served), for this project's runs and tests: entry point of
// ML Kit's vision APIs; only on-device text recognition is used (plate reading).
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {

    private static FirebaseVision instance;
    private FirebaseVisionTextRecognizer onDeviceTextRecognizer;

    private FirebaseVision() {
    }

    public static synchronized FirebaseVision getInstance() {
        if (instance == null) {
            instance = new FirebaseVision();
        }
        return instance;
    }

    /** One recognizer, kept for later calls. */
    public synchronized FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        if (onDeviceTextRecognizer == null) {
            onDeviceTextRecognizer = new FirebaseVisionTextRecognizer();
        }
        return onDeviceTextRecognizer;
    }
}
