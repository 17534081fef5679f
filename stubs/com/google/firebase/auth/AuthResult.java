/*
 * Stand-in for Firebase's AuthResult, used under Robolectric in place of the unserved Auth client:
 * the outcome of a successful sign-in.
 */
package com.google.firebase.auth;

public interface AuthResult {
}
