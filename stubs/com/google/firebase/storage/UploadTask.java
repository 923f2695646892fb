// Stand-in for Cloud Storage for Firebase's upload (the storage service is not served here): a Task
// that hands every call to the play-services Task of a TaskCompletionSource.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * This stub's upload is already finished when putFile returns it. Unlike the library's UploadTask,
 * it has no pause, resume or cancel, and no progress or pause listeners, so only the plain Task
 * calls below are there.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /**
     * This stub's snapshot carries only the metadata. The library's snapshot also reports the
     * bytes transferred and the total byte count.
     */
    public static class TaskSnapshot {

        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }

    @Override public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) { task.addOnSuccessListener(listener); return this; }
    @Override public UploadTask addOnSuccessListener(Executor executor, OnSuccessListener<? super TaskSnapshot> listener) { task.addOnSuccessListener(executor, listener); return this; }
    @Override public UploadTask addOnSuccessListener(Activity activity, OnSuccessListener<? super TaskSnapshot> listener) { task.addOnSuccessListener(activity, listener); return this; }
    @Override public UploadTask addOnFailureListener(OnFailureListener listener) { task.addOnFailureListener(listener); return this; }
    @Override public UploadTask addOnFailureListener(Executor executor, OnFailureListener listener) { task.addOnFailureListener(executor, listener); return this; }
    @Override public UploadTask addOnFailureListener(Activity activity, OnFailureListener listener) { task.addOnFailureListener(activity, listener); return this; }
    @Override public UploadTask addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) { task.addOnCompleteListener(listener); return this; }
    @Override public UploadTask addOnCompleteListener(Executor executor, OnCompleteListener<TaskSnapshot> listener) { task.addOnCompleteListener(executor, listener); return this; }
    @Override public UploadTask addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) { task.addOnCompleteListener(activity, listener); return this; }
    @Override public UploadTask addOnCanceledListener(OnCanceledListener listener) { task.addOnCanceledListener(listener); return this; }
    @Override public UploadTask addOnCanceledListener(Executor executor, OnCanceledListener listener) { task.addOnCanceledListener(executor, listener); return this; }
    @Override public UploadTask addOnCanceledListener(Activity activity, OnCanceledListener listener) { task.addOnCanceledListener(activity, listener); return this; }

    @Override public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> continuation) { return task.continueWith(continuation); }
    @Override public <R> Task<R> continueWith(Executor executor, Continuation<TaskSnapshot, R> continuation) { return task.continueWith(executor, continuation); }
    @Override public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) { return task.continueWithTask(continuation); }
    @Override public <R> Task<R> continueWithTask(Executor executor, Continuation<TaskSnapshot, Task<R>> continuation) { return task.continueWithTask(executor, continuation); }
    @Override public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> continuation) { return task.onSuccessTask(continuation); }
    @Override public <R> Task<R> onSuccessTask(Executor executor, SuccessContinuation<TaskSnapshot, R> continuation) { return task.onSuccessTask(executor, continuation); }
}
