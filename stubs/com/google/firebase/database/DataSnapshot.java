/*
 * Stand-in for Firebase's DataSnapshot, used under Robolectric in place of the unserved Realtime
 * Database client: an unchanging copy of the data at a location (or of a query's result, whose
 * children come in query order) as it was when the event was raised.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        return new DataSnapshot(childRef, FirebaseDatabase.nodeAt(node, Query.segments(path)));
    }

    public boolean exists() {
        return node != null;
    }

    /** Maps are Map, array-like nodes List, whole numbers Long, other numbers Double; null when absent. */
    public Object getValue() {
        return FirebaseDatabase.toValue(node, Object.class);
    }

    /** The data mapped to valueType the way Firebase maps beans: getters/setters and public fields. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toValue(node, valueType);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            String key = (String) entry.getKey();
            children.add(new DataSnapshot(ref.child(key), entry.getValue()));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }
}
