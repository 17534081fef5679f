/*
 * Stand-in for Firebase's DatabaseException, used under Robolectric in place of the unserved
 * Realtime Database client: thrown for invalid paths or data and for values that cannot be
 * converted to the asked class.
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(String message) {
        super(message);
    }

    DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
