/*
 * Stand-in for Firebase's AuthCredential, used under Robolectric in place of the unserved Auth
 * client: a provider id and the token that the Google or Facebook sign-in stand-in issued.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
