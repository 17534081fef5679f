/*
 * Stand-in for Firebase's StorageMetadata, used under Robolectric in place of the unserved Storage
 * client: where an uploaded file was stored in the bucket.
 */
package com.google.firebase.storage;

public class StorageMetadata {

    private final String path;

    StorageMetadata(String path) {
        this.path = path;
    }

    /** The path of the stored file in the bucket, e.g. "community/Comic1500000000000". */
    public String getPath() {
        return path;
    }
}
