// Stand-in for Cloud Storage for Firebase's file reference (the storage service is not served
// here): a bucket and a "/"-separated path into the in-memory files of FirebaseStorage.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class StorageReference {

    private final String bucket;
    private final String path; // no leading or trailing '/', "" for the bucket's root

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = normalise(path);
    }

    static String normalise(String path) {
        return path == null ? "" : path.replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path + "/" + pathString);
    }

    /** Copies the file's bytes at once; only local files (file: URIs or plain paths) can be read. */
    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        try {
            if (path.isEmpty()) throw new IOException("a file needs a path below the bucket");
            if (uri.getScheme() != null && !"file".equals(uri.getScheme())) throw new IOException("not a local file");
            File file = new File(uri.getPath());
            byte[] bytes = new byte[(int) file.length()];
            try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
                in.readFully(bytes);
            }
            FirebaseStorage.FILES.put(key(), bytes);
            source.setResult(new UploadTask.TaskSnapshot(new StorageMetadata(this)));
        } catch (IOException e) {
            source.setException(new FirebaseException("Cannot upload " + uri + " to " + this + ": " + e.getMessage(), e));
        }
        return new UploadTask(source.getTask());
    }

    /** An http URL on 127.0.0.1 that FirebaseStorage serves. */
    public Task<Uri> getDownloadUrl() {
        return FirebaseStorage.FILES.containsKey(key())
                ? Tasks.forResult(FirebaseStorage.downloadUrl(bucket, path)) : notFound();
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        byte[] bytes = FirebaseStorage.FILES.get(key());
        if (bytes == null) return notFound();
        if (bytes.length > maxDownloadSizeBytes) {
            return Tasks.forException(new FirebaseException(this + " has " + bytes.length
                    + " bytes, more than the " + maxDownloadSizeBytes + " allowed."));
        }
        return Tasks.forResult(bytes.clone());
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }

    private String key() {
        return bucket + "/" + path;
    }

    private <T> Task<T> notFound() {
        return Tasks.forException(new FirebaseException("Object does not exist at location " + this + "."));
    }
}
