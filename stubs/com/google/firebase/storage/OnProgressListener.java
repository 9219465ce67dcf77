// Stand-in for Firebase Storage (not served), for this project's runs and tests: receives the
// progress of an UploadTask.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
