/*
 * Stand-in for Firebase's GoogleAuthProvider, used under Robolectric in place of the unserved Auth
 * client: turns the Google sign-in stand-in's id token ("google-id-token:" + account id) into a
 * credential for FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class GoogleAuthProvider {

    static final String PROVIDER = "google.com";
    static final String TOKEN_PREFIX = "google-id-token:";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if (idToken == null && accessToken == null) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential(PROVIDER, idToken != null ? idToken : accessToken);
    }
}
