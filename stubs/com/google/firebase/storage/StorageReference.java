// Stand-in for Firebase Storage (not served), for this project's runs and tests: a path in the
// bucket, backed by the file <data folder>/storage/<path> (see FirebaseStorage).
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class StorageReference {

    /** Segments joined by "/", without leading or trailing slash; "" for the root. */
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** A reference below this one; pathString may hold several segments ("a/b/c"). */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() > 0 ? "/" : "").append(segment);
            }
        }
        return new StorageReference(joined.toString());
    }

    /** The full path, starting with "/". */
    public String getPath() {
        return "/" + path;
    }

    File file() {
        return new File(FirebaseStorage.root(), path);
    }

    /** Stores bytes as this object, replacing any earlier one. */
    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes);
    }

    /** Removes the object; fails when there is none. */
    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile() && file.delete()) {
            source.setResult(null);
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    /** A file:// Uri of the stored object; fails when there is none. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: " + getPath(), null);
    }

    @Override
    public String toString() {
        return "gs://app-data/" + path;
    }
}
