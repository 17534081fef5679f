/*
 * Stand-in for Firebase's DatabaseError, used under Robolectric in place of the unserved Realtime
 * Database client: the reason a write failed (the tree could not be written to its file).
 */
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
