// Stand-in for firebase-ml-vision (not served), for this project's runs and tests: the text a
// recognizer read from an image.
package com.google.firebase.ml.vision.text;

public class FirebaseVisionText {

    private final String text;

    FirebaseVisionText(String text) {
        this.text = text;
    }

    /** All recognised text, lines separated by "\n"; "" when nothing was read. */
    public String getText() {
        return text;
    }
}
