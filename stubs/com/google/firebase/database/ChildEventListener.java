/*
 * Stand-in for Firebase's ChildEventListener, used under Robolectric in place of the unserved
 * Realtime Database client. previousChildName is the key of the child just before this one in the
 * query's order, or null for the first.
 */
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
