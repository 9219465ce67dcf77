// Stand-in for Firebase Storage (not served), for this project's runs and tests: the upload that
// StorageReference.putBytes starts, a real gms Task. The bytes are written to the object's file at
// once; then, on the main looper, the progress listeners get one snapshot (all bytes sent) and the
// task completes with it, or fails with a StorageException when the file could not be written.
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Wraps a TaskCompletionSource task and forwards each Task method to it, returning this from the
 * listener methods so calls chain. The constructor writes the file before it returns and posts
 * finish to the main looper. Listeners added in the same main-thread turn therefore still see the
 * outcome.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /** State of an upload handed to its listeners. */
    public class TaskSnapshot {

        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }

    private final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
    private final Task<TaskSnapshot> task = source.getTask();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
    private final List<Activity> progressActivities = new ArrayList<>();
    private final long totalByteCount;

    UploadTask(StorageReference reference, byte[] bytes) {
        totalByteCount = bytes.length;
        Exception error = null;
        try {
            File file = reference.file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            error = new StorageException("Could not store " + reference.getPath(), e);
        }
        Exception failure = error;
        new Handler(Looper.getMainLooper()).post(() -> finish(failure));
    }

    private void finish(Exception failure) {
        if (failure != null) {
            source.setException(failure);
        } else {
            TaskSnapshot snapshot = new TaskSnapshot(totalByteCount);
            for (int i = 0; i < progressListeners.size(); i++) {
                Activity activity = progressActivities.get(i);
                // A progress listener tied to an activity is skipped only once that activity is
                // destroyed. Firebase removes such a listener as soon as the activity stops.
                if (activity == null || !activity.isDestroyed()) {
                    progressListeners.get(i).onProgress(snapshot);
                }
            }
            source.setResult(snapshot);
        }
        progressListeners.clear();
        progressActivities.clear();
    }

    /** Called on the main thread while the upload runs; a finished upload reports no progress. */
    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        return addOnProgressListener(null, listener);
    }

    /** As above; skipped once activity is destroyed. */
    public UploadTask addOnProgressListener(Activity activity, OnProgressListener<? super TaskSnapshot> listener) {
        if (!task.isComplete()) {
            progressListeners.add(listener);
            progressActivities.add(activity);
        }
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) {
        task.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(OnCanceledListener listener) {
        task.addOnCanceledListener(listener);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        task.addOnCanceledListener(activity, listener);
        return this;
    }

    @Override
    public UploadTask addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        task.addOnCanceledListener(executor, listener);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> continuation) {
        return task.continueWith(continuation);
    }

    @Override
    public <R> Task<R> continueWith(Executor executor, Continuation<TaskSnapshot, R> continuation) {
        return task.continueWith(executor, continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) {
        return task.continueWithTask(continuation);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor executor, Continuation<TaskSnapshot, Task<R>> continuation) {
        return task.continueWithTask(executor, continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> continuation) {
        return task.onSuccessTask(continuation);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<TaskSnapshot, R> continuation) {
        return task.onSuccessTask(executor, continuation);
    }

    @Override
    public Exception getException() {
        return task.getException();
    }

    @Override
    public TaskSnapshot getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
