/*
 * Stand-in for Firebase's ValueEventListener, used under Robolectric in place of the unserved
 * Realtime Database client.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
