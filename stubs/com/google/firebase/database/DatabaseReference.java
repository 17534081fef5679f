/*
 * Stand-in for Firebase's DatabaseReference, used under Robolectric in place of the unserved
 * Realtime Database client: a location in the one JSON tree that FirebaseDatabase keeps. Writes
 * change the tree at once, notify listeners on the main thread and complete their task after that.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    /** A child under a new key made of the current time and random characters, so keys sort in creation order. */
    public DatabaseReference push() {
        return child(database.nextPushKey());
    }

    /** Writes value (null removes); objects are mapped to the tree as Firebase does. */
    public Task<Void> setValue(Object value) {
        return database.write(path, value);
    }

    public Task<Void> removeValue() {
        return database.write(path, null);
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
