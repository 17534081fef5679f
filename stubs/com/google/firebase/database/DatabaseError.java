/*
 * Stand-in for Firebase's DatabaseError, used under Robolectric in place of the unserved Realtime
 * Database client: the reason a write failed (the tree could not be written to its file) or a
 * read or write was refused by the denied-paths rule.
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
