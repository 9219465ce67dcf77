// Stand-in for firebase-ml-vision (not served), for this project's runs and tests: the on-device
// text recognizer. There is no recognition engine here, so a readable image gives an empty result
// (no text); an image under 32 pixels on a side fails with INVALID_ARGUMENT, as ML Kit does.
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

public class FirebaseVisionTextRecognizer {

    public FirebaseVisionTextRecognizer() {
    }

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        Bitmap bitmap = image.getBitmap();
        if (bitmap.getWidth() < 32 || bitmap.getHeight() < 32) {
            return Tasks.forException(new FirebaseMLException(
                    "Image width and height should be at least 32!", FirebaseMLException.INVALID_ARGUMENT));
        }
        return Tasks.forResult(new FirebaseVisionText(""));
    }
}
