/*
 * Stand-in for Firebase's StorageReference, used under Robolectric in place of the unserved Storage
 * client: a path in the bucket folder. putFile copies a local file (file: Uri or plain path) to
 * that path on the main thread after the call returns; a missing file fails the task.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null) throw new IllegalArgumentException("childName cannot be null or empty");
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(segment);
        }
        return new StorageReference(childPath.toString());
    }

    public UploadTask putFile(final Uri uri) {
        if (uri == null) throw new IllegalArgumentException("uri cannot be null");
        final UploadTask task = new UploadTask();
        final String source = uri.getPath();
        final File target = new File(FirebaseStorage.bucketDir(), path);
        task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (source == null || !new File(source).isFile()) {
                        throw new IOException("Object does not exist at location: " + uri);
                    }
                    Files.createDirectories(target.getAbsoluteFile().getParentFile().toPath());
                    Files.copy(new File(source).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    task.succeed(new UploadTask.TaskSnapshot(Uri.fromFile(target), new StorageMetadata(path)));
                } catch (IOException e) {
                    task.fail(e);
                }
            }
        });
        return task;
    }

    @Override
    public String toString() {
        return "gs://localhost/" + path;
    }
}
