/*
 * Stand-in for Firebase's FacebookAuthProvider, used under Robolectric in place of the unserved
 * Auth client: turns the Facebook stand-in's access token ("facebook-token:" + user id) into a
 * credential for FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {

    static final String PROVIDER = "facebook.com";
    static final String TOKEN_PREFIX = "facebook-token:";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null) throw new IllegalArgumentException("accessToken cannot be null");
        return new AuthCredential(PROVIDER, accessToken);
    }
}
