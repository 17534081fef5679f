/*
 * Stand-in for Firebase's UserInfo, used under Robolectric in place of the unserved Auth client:
 * the profile that one sign-in provider ("firebase", "google.com", "facebook.com") holds for a user.
 */
package com.google.firebase.auth;

public interface UserInfo {

    String getUid();

    String getProviderId();

    String getDisplayName();

    String getEmail();
}
