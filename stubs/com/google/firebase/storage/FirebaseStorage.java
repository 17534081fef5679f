/*
 * Stand-in for Firebase's FirebaseStorage, used under Robolectric in place of the unserved Storage
 * client and bucket: the bucket is the local folder that system property "firebase.storage.dir"
 * names (default: java.io.tmpdir/firebase-storage), read at each upload.
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static File bucketDir() {
        String dir = System.getProperty("firebase.storage.dir");
        if (dir == null) dir = new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath();
        return new File(dir);
    }
}
